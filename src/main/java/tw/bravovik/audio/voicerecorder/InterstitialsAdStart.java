/*
 * Shows an interstitial ad before the app's main screen, then opens MainFragmentActivity and
 * finishes itself. The ad is requested in onCreate and the listener shows it once it has loaded.
 * Closing the ad and a load failure both lead to the same hand-off. Back presses are swallowed, so
 * the listener is the only way forward.
 */
package tw.bravovik.audio.voicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialsAdStart extends Activity {
    private InterstitialAd interstitialAd = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interstitials);

        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The main screen starts first and this screen finishes after, so back from the
                // main screen does not return to the ad.
                Intent intend = new Intent(InterstitialsAdStart.this, MainFragmentActivity.class);
                startActivity(intend);
                finish();
            }//onAdClosed();

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code is logged, then the flow goes on to the main screen exactly as if
                // the ad had been closed.
                Log.v("APP4U", "Start InsAd fail:"+errorCode);
                Intent intend = new Intent(InterstitialsAdStart.this, MainFragmentActivity.class);
                startActivity(intend);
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
                // Showing happens only here, after the load has completed, because an interstitial
                // cannot be shown before it is loaded.
                if(interstitialAd!=null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }//if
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
        // Consuming back means the user waits for the ad to close or fail before reaching the main
        // screen.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            return true;
        }//if
        return super.onKeyDown(keyCode, event);
    }//onKeyDown();

}//InterstitialsAdStart
