// Stand-in for the AdMob SDK's entry point (com.google.android.gms.ads.MobileAds): the ad service is not
// rebuilt; initialising does nothing and each rewarded video comes from the RewardedVideoAd stand-in.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
