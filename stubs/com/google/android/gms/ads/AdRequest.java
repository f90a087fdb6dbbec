// Stand-in for the AdMob SDK's ad request (com.google.android.gms.ads.AdRequest): the ad service is not
// rebuilt; the request only keeps what the app adds to it and is never sent anywhere.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    private final List<String> keywords;
    private final AdMobExtras networkExtras;

    private AdRequest(Builder builder) {
        keywords = builder.keywords;
        networkExtras = builder.networkExtras;
    }

    public static class Builder {

        private final List<String> keywords = new ArrayList<String>();
        private AdMobExtras networkExtras;

        public Builder addNetworkExtras(AdMobExtras extras) {
            networkExtras = extras;
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
