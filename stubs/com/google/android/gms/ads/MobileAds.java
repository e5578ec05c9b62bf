// Stand-in for the mobile ads SDK, which is not served here: no ad network is reachable, so every
// load fails unless a test hands in the ad to serve.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class MobileAds {
    static UnifiedNativeAd servedAd = null;

    /**
     * Does nothing here, unlike the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }

    /**
     * For tests only: while an ad is set, native loads deliver it and interstitial loads succeed;
     * null restores the default, where every load fails.
     */
    public static void serveForTest(UnifiedNativeAd ad) {
        servedAd = ad;
    }
}
