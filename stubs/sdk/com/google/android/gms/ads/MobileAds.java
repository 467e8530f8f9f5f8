// Stand-in for Mobile Ads' MobileAds: initialize starts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * Initializes nothing, unlike Mobile Ads.
     */
    public static void initialize(Context context) {
    }
}
