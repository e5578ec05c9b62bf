/*
 * Shows one full-screen interstitial ad on a blank screen with no title bar. It closes itself when
 * the ad is closed, when the ad fails to load, or when the ad is not ready as the load callback
 * fires. The ad is requested in onCreate and shown from the listener, so the screen lasts only as
 * long as the ad flow. Back presses are swallowed, so the user cannot leave before that.
 */
package tw.bravovik.audio.voicerecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialsAdBannerFree extends Activity {
    /**
     * Set in onCreate and read by the listener's onAdLoaded, whose null check guards this starting
     * value.
     */
    private InterstitialAd interstitialAd = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interstitials);

        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
        // Each finish call in this listener is the only way the screen ends, since the back key is
        // consumed below.
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }//onAdClosed();

            @Override
            public void onAdFailedToLoad(int errorCode) {
                finish();
            }//onAdFailedToLoad();

            @Override
            public void onAdLeftApplication() {
            }//onAdLeftApplication();

            @Override
            public void onAdOpened() {
            }//onAdOpened();

            @Override
            public void onAdLoaded() {
                if(interstitialAd!=null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }//if
                else {
                    finish();
                }//else
            }//onAdLoaded();
        });
    }//onCreate();

    @Override
    protected void onResume() { //visible
        super.onResume();
    }//onResume();

    @Override
    protected void onPause() {
        super.onPause();
    }//onPause();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }//onDestroy();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the ad listener alone decides when this screen goes
        // away.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            return true;
        }//if
        return super.onKeyDown(keyCode, event);
    }//onKeyDown();
}//InterstitialsAdBannerFree
