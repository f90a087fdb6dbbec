// Stand-in for the AdMob SDK's reward item (com.google.android.gms.ads.reward.RewardItem): the ad
// service is not rebuilt and no stand-in grants a reward; the app reads nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
