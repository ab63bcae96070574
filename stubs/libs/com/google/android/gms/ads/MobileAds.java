// Stand-in for Google Mobile Ads' MobileAds (not served by any registry): an ad service that serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
