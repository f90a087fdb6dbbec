/*
 * Fragment that shows a banner ad unless the user is premium, as judged by the attached
 * BasePremiumManager. setAdsHelper has to be called before the view is created; without it no view
 * is inflated and no ad loads. onActivityCreated hides the close button and builds a banner AdView
 * from the subclass's unit id and keyword plus color extras. It inserts the banner at the top of
 * the ads layout, loads it and then calls onAdReady. Once an ad loads, AdListener2 is told and the
 * close button appears after refreshDelayMs.
 */
package com.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.app.AppResources;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public abstract class AdFragment extends Fragment {

    public interface AdListener2 {
        void onClose();

        void onAdLoaded2();
    }

    private AdListener2 listener;
    private BasePremiumManager adsHelper;

    private AdView adView;
    private boolean closeOnClick = false;
    /**
     * Default 15000 ms; used as the delay before the close button is shown after an ad loads.
     */
    private int refreshDelayMs = 15000;

    protected int getLayoutId(){
        return AppResources.LayoutRes.ads;
    }

    public AdFragment setOptions(boolean closeOnClick, int refreshDelayMs){
        this.closeOnClick = closeOnClick;
        this.refreshDelayMs = refreshDelayMs;
        return this;
    }

    abstract protected String getKeyword();

    abstract protected String getAdUnitId();

    abstract protected void onAdReady();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view; onActivityCreated then returns early
        // on the same checks before it touches getView().
        if (adsHelper == null) return null;
        if ( adsHelper.isPremium() ) return null;
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if ( adsHelper == null ) return;

        // Here adsHelper is non-null, so this is false only for premium users, who are reported as
        // closed straight away.
        if ( !shouldShowAds() ) {
            if ( listener != null) {
                listener.onClose();
            }
            return;
        }

        getView().findViewById(AppResources.IdRes.bAdsClose).setVisibility(View.GONE);
        getView().findViewById(AppResources.IdRes.bAdsClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With closeOnClick the button dismisses the ad directly; otherwise a non-premium
                // user is asked to go premium and the ad stays.
                if ( closeOnClick ) {
                    listener.onClose();
                } else {
                    if ( !adsHelper.isPremium() ) {
                        adsHelper.requirePremium();
                    } else {
                        listener.onClose();
                    }
                }
            }
        });

        // initialize ad view
        adView = new AdView(getActivity());
        adView.setAdUnitId(getAdUnitId());
        adView.setAdSize(AdSize.BANNER);

        // AdMob specific custom configuration
        Bundle extras = new Bundle();
        extras.putString("color_bg", getString(AppResources.StringRes.ColorBackgroundAdsTxt));
        extras.putString("color_bg_top", getString(AppResources.StringRes.ColorBackgroundAdsTxt));
        extras.putString("color_border",  getString(AppResources.StringRes.ColorBackgroundAdsTxt));
        extras.putString("color_link", getString(AppResources.StringRes.ColorTextLinkAds));
        extras.putString("color_text",  getString(AppResources.StringRes.ColorTextAds));
        extras.putString("color_url",  getString(AppResources.StringRes.ColorTextLinkAds));
        AdMobExtras networkExtras = new AdMobExtras(extras);

        // add the view
        LinearLayout adsLayout = (LinearLayout) getView().findViewById(AppResources.IdRes.AdsLayout);
        // Index 0 places the banner before any children already in the layout.
        adsLayout.addView(adView, 0);

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtras(networkExtras)
                .addKeyword(getKeyword())
                .build();

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                // The view check skips load callbacks that arrive after the view is gone.
                if (
                        listener != null &&
                                getView() != null
                        ) {

                    // show the close button only after a delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Checked again because the fragment's view may be destroyed during
                            // the delay.
                            if ( getView() != null ) {
                                getView().findViewById(AppResources.IdRes.bAdsClose).setVisibility(View.VISIBLE);
                            }

                        }
                    }, refreshDelayMs);


                    listener.onAdLoaded2();

                }
            }

        });

        adView.loadAd(adRequest);
        adView.refreshDrawableState();

        // inform inherited classes
        onAdReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // adView is only created when ads are shown, so it may still be null here.
        if ( adView != null ) {
            adView.destroy();
        }
    }

    public AdFragment setListener(AdListener2 listener) {
        this.listener = listener;
        return this;
    }

    public AdFragment setAdsHelper(BasePremiumManager helper ) {
        adsHelper = helper;
        return this;
    }

    public boolean shouldShowAds() {
        // A missing helper counts as showing ads, though onActivityCreated stops before that check
        // in that case.
        return adsHelper == null || !adsHelper.isPremium();
    }
}
