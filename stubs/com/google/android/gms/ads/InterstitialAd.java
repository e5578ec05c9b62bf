// Stand-in for the mobile ads SDK's interstitial ad, which is not served here. A load answers on
// the main thread after loadAd has returned; it succeeds only while a test has set an ad to serve.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean served = MobileAds.servedAd != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = served;
                if (adListener == null) {
                    return;
                }
                if (served) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The ad is shown once: it opens and, when the user closes it, reports that. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            // Closed follows opened at once, unlike the SDK, which waits for the user's dismissal.
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
