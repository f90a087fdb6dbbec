/*
 * A dialog fragment that shows a premium intro page from the app's assets, with buttons to buy,
 * cancel or watch a rewarded ad. onCreateView builds the view and starts loading the ad. The
 * reward button stays disabled until onRewardedVideoAdLoaded enables it on the UI thread. A
 * finished ad grants minutes through the PremiumManager given to setRewardHandler, and closing the
 * ad dismisses the dialog.
 */
package video.tools.easysubtitles.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.helper.PremiumManager;

/**
 * Offers premium in two ways: rewardHandler.purchase(), or watching a rewarded video, which
 * grants 15 premium minutes.
 */
public class PremiumDialog extends DialogFragment implements
        RewardedVideoAdListener {

  private PremiumManager rewardHandler;
  private RewardedVideoAd rewardedVideoAd;

  public PremiumDialog() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View dv = inflater.inflate(R.layout.premium_intro, container);
    getDialog().setTitle(getString(R.string.PremiumAbout));

    WebView wvIntro = (WebView) dv.findViewById(R.id.webview);

    dv.findViewById(R.id.bPremiumGo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Buying does nothing until setRewardHandler has supplied a PremiumManager.
        if(rewardHandler != null)
          rewardHandler.purchase();
      }
    });
    dv.findViewById(R.id.bPremiumCancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getDialog().dismiss();
      }
    });
    // Disabled so that rewardedVideoAd.show() can only be reached after the ad has loaded.
    dv.findViewById(R.id.bPremiumTemporaryReward).setEnabled(false);
    dv.findViewById(R.id.bPremiumTemporaryReward).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rewardedVideoAd.show();
      }
    });

    // The intro page is read from assets, under the folder named by the help_path string resource.
    wvIntro.loadUrl("file:///android_asset/" + getActivity().getString(R.string.help_path) + "/premium_intro.html");

    // Setup ads
    MobileAds.initialize(getContext());
    String adUnit = getString(R.string.AdsUnitPremiumTemporary);
    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
    // This fragment is the ad listener, so the outcome of the load arrives through the callbacks
    // below.
    rewardedVideoAd.setRewardedVideoAdListener(this);
    rewardedVideoAd.loadAd(adUnit, new AdRequest.Builder().build());

    return dv;
  }

  public PremiumDialog setRewardHandler(PremiumManager rh) {
    rewardHandler = rh;
    return this;
  }

  // AdMob rewarded video callbacks
	@Override
	public void onRewardedVideoAdLoaded() {

	  // The callback may arrive after the fragment has left its activity, so the button is touched
	  // only while an activity is attached, and then on its UI thread.
	  if(getActivity() != null)
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          getView().findViewById(R.id.bPremiumTemporaryReward).setEnabled(true);
        }
      });
	}

	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {

	}

	@Override
	public void onRewardedVideoAdClosed() {

		// dismiss can throw IllegalStateException once the fragment's state is saved; that
		// exception is swallowed here.
		try {
			dismiss();
		} catch (IllegalStateException ex) {}
	}

	@Override
	public void onRewarded(final RewardItem item) {
		Log.d("ES_PREMIUM_DIALOG", "Reward Received");
		rewardHandler.addPremiumMinutes(15);
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {

	}

  @Override
  public void onRewardedVideoCompleted() {

  }
}
