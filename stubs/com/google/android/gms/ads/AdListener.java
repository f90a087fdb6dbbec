// Stand-in for the AdMob SDK's ad listener (com.google.android.gms.ads.AdListener): the ad service is
// not rebuilt; the AdView stand-in calls onAdLoaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
