package video.tools.easysubtitles.helper;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.app.ui.AdFragment;
import com.app.ui.BaseActivity;

import video.tools.easysubtitles.fragments.AdBannerFragment;

/**
 * Shows the ad banner to a non-premium user in the given frame. A closed banner goes and comes back
 * after BANNER_RETURN_DELAY_MS, unless the user is premium by then.
 */
public class CyclicAdsHelper {

	public static final int BANNER_RETURN_DELAY_MS = 60000;

	private final Handler handler = new Handler();

	private BaseActivity activity;
	private PremiumManager premiumManager;
	private int frameId;

	private final Runnable showBannerTask = new Runnable() {
		@Override
		public void run() {
			showBanner();
		}
	};

	public void start(BaseActivity activity, PremiumManager premiumManager, int frameId) {
		this.activity = activity;
		this.premiumManager = premiumManager;
		this.frameId = frameId;
		showBanner();
	}

	private void showBanner() {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if (activity.isFinishing() || fragmentManager.isDestroyed() || premiumManager.isPremium())
			return;
		// No fragment transaction is allowed while the activity's state is saved: try again later.
		if (fragmentManager.isStateSaved()) {
			handler.postDelayed(showBannerTask, BANNER_RETURN_DELAY_MS);
			return;
		}

		final AdFragment banner = new AdBannerFragment();
		// The close button closes the banner instead of asking for premium, so it can come back.
		banner.setOptions(true, 15000).setAdsHelper(premiumManager).setListener(new AdFragment.AdListener2() {
			@Override
			public void onClose() {
				activity.removeFragment(banner, frameId, false);
				handler.postDelayed(showBannerTask, BANNER_RETURN_DELAY_MS);
			}

			@Override
			public void onAdLoaded2() {
			}
		});
		activity.replaceFragment(banner, frameId, false);
	}
}
