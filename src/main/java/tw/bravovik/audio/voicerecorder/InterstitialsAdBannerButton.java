/*
 * Shows one interstitial ad in an activity without a title bar, then closes itself. onCreate
 * creates the ad, starts loading it and attaches a listener. A successful load shows the ad, while
 * a failed load or the user closing the ad calls finish.
 */
package tw.bravovik.audio.voicerecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialsAdBannerButton extends Activity {
    private InterstitialAd interstitialAd;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interstitials);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AUParam.APP4U_BANNERBUTTON_INS);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // If the ad is not reported as loaded at this point, the activity ends instead of
                // staying on an empty screen.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
            }

            public void onAdFailedToLoad(int error) {
                finish();
            }

            public void onAdClosed() {
                finish();
            }

            public void onAdOpened() {

            }

            public void onAdLeftApplication() {

            }
        });
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    // the back key is swallowed while the interstitial is shown
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed whenever this activity is in front, including while the ad is still
        // loading, so only the ad callbacks end it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
