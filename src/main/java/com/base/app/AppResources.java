package com.base.app;

import video.tools.easysubtitles.R;

/**
 * The app's resources that the shared com.app.ui classes read: the ads layout and its views, the
 * ad colours (AdFragment) and the fragment transition animations (BaseActivity).
 */
public final class AppResources {

    public static final class LayoutRes {
        public static final int ads = R.layout.ads;
    }

    public static final class IdRes {
        public static final int bAdsClose = R.id.bAdsClose;
        public static final int AdsLayout = R.id.AdsLayout;
    }

    public static final class StringRes {
        public static final int ColorBackgroundAdsTxt = R.string.ColorBackgroundAdsTxt;
        public static final int ColorTextLinkAds = R.string.ColorTextLinkAds;
        public static final int ColorTextAds = R.string.ColorTextAds;
    }

    public static final class AnimRes {
        public static final int slide_in = R.anim.slide_in;
        public static final int slide_out = R.anim.slide_out;
        public static final int fade_in = R.anim.fade_in;
        public static final int fade_out = R.anim.fade_out;
    }
}
