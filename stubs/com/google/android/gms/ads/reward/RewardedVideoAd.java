// Stand-in for the AdMob SDK's rewarded video (com.google.android.gms.ads.reward.RewardedVideoAd): the
// ad service is not rebuilt and watching is not simulated. loadAd reports the ad loaded; show() opens
// and closes it WITHOUT onRewarded, so nothing is ever granted here. A test's own call to the
// listener's onRewarded stands for a watched video.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        // Reported on the main thread after the call returns, as an ad service answers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        // A shown ad is used up.
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdClosed();
        }
    }
}
