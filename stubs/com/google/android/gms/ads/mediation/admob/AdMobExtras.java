// Stand-in for the AdMob SDK's network extras (com.google.android.gms.ads.mediation.admob.AdMobExtras):
// the ad service is not rebuilt; this only keeps the extras bundle.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras;
    }
}
