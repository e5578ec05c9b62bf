/*
 * Keeps one native exit ad, its inflated view and a load status string at application scope, so
 * any screen can fetch an ad that is already prepared. onCreate initializes the Mobile Ads SDK. It
 * then starts a worker thread that posts a message after one second, and the handler for that
 * message calls restartNativeExitAd. The status moves from NULL to RUNNING when a load starts,
 * then to SUCCESS or FAIL from the loader callbacks, and destroying the ad resets it to NULL. The
 * view getter hands back a view only once both the ad and the view exist.
 */
package tw.bravovik.audio.voicerecorder;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AUApplication extends Application {
    private UnifiedNativeAd exitAd = null;
    private UnifiedNativeAdView exitAdView = null;
    /**
     * Starts empty and is set to STATUS_NULL in onCreate. Every state test compares it with
     * equals, so a null status makes restart and load return without doing anything.
     */
    private String exitAdStatus = "";

    /**
     * Only stored and returned through its setter and getter, and it lives as long as the process.
     */
    private boolean showBannerFreeDialogFlag;

    @Override
    public void onCreate() {
        super.onCreate();

        exitAdStatus = AUParam.STATUS_NULL;
        MobileAds.initialize(this, AUParam.APP4U_APP_ID);
        // start loading the exit ad one second after launch
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt during the sleep lands in the empty catch, so no load is
                    // started from here.
                    Thread.sleep(1000);
                    if (mainApplicationHandler != null) {
                        // The message hands the work to mainApplicationHandler, so
                        // restartNativeExitAd runs on that handler's thread instead of on this
                        // short-lived one.
                        Message message = Message.obtain(mainApplicationHandler, MESSAGE_ADMOB_DELAY);
                        message.sendToTarget();
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Message code checked by the handler; it differs from the 88000 and 88001 codes in AUParam.
     */
    private static final int MESSAGE_ADMOB_DELAY = 88880;
    /**
     * Built with the no-argument Handler constructor, which binds it to the Looper of the thread
     * constructing the Application object.
     */
    private Handler mainApplicationHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ADMOB_DELAY) {
                restartNativeExitAd();
            }
        }
    };

    /**
     * Does nothing unless the status is already RUNNING, so it must be reached through
     * restartNativeExitAd, which sets RUNNING first. Calling it alone after a FAIL starts no
     * request.
     */
    private void loadNativeExitAd() {
        if (exitAdStatus == null)
            return;

        if (!exitAdStatus.equals(AUParam.STATUS_RUNNING))
            return;

        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), AUParam.APP4U_EXIT);

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        exitAd = unifiedNativeAd;

                        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated with a null parent, so the view carries no container layout
                        // params until a caller adds it somewhere.
                        exitAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.native_exit_content, null);
                        initialNativeExitAdView(unifiedNativeAd, exitAdView);
                        // SUCCESS is written only after the view is inflated and bound, so a
                        // caller that sees SUCCESS also finds both exitAd and exitAdView set.
                        exitAdStatus = AUParam.STATUS_SUCCESS;
                    }
                });

        AdListener adListener = new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                Log.v(AUParam.TAG, "ExAd load fail:" + errorCode);
                // FAIL is one of the two states restartNativeExitAd accepts, so a later restart or
                // refresh retries the load.
                exitAdStatus = AUParam.STATUS_FAIL;
            }

            @Override
            public void onAdLoaded() {

            }
        };

        builder.withAdListener(adListener);
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds each asset of the ad to its view inside adView. Each step has its own try, so a
     * missing view, a wrong view type or an absent asset (a null icon throws on getDrawable) skips
     * only that asset.
     */
    private void initialNativeExitAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        if (nativeAd == null || adView == null) {
            return;
        }

        try {
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));

            adView.setMediaView(adView.findViewById(R.id.ad_media));
        } catch (Exception e) {

        }


        try {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        } catch (Exception e) {

        }

        try {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        } catch (Exception e) {

        }

        try {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        } catch (Exception e) {

        }

        try {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        } catch (Exception e) {

        }

        // Price, store and rating share one try, so if the price view is missing, the store and
        // rating steps are skipped as well.
        try {
            if (nativeAd.getPrice() == null) {
                // INVISIBLE, not GONE, keeps the empty slot's space so the layout does not shift.
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                // For a rating such as 4.5, the Double becomes 4.5f for the RatingBar before the
                // bar is shown.
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

        try {
            // Registering the ad comes last, after every asset view has been set and filled.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {

        }
    }

    /**
     * True when either the ad or its view is missing, the same condition under which
     * getNativeExitAdView returns null.
     */
    public boolean isNativeExitAdNull() {
        if (exitAd == null || exitAdView == null) {
            return true;
        } else {
            return false;
        }
    }

    public UnifiedNativeAd getNativeExitAd() {
        return exitAd;
    }

    public UnifiedNativeAdView getNativeExitAdView() {
        if (exitAd != null && exitAdView != null) {
            return exitAdView;
        } else {
            return null;
        }
    }

    public String getExitAdStatus() {
        return exitAdStatus;
    }

    public void setExitAdStatus(String status) {
        exitAdStatus = status;
    }

    /**
     * Destroys the ad and view and resets the status to NULL even when nothing was loaded, which
     * lets restartNativeExitAd start a new load.
     */
    public void destoryNativeExitAd() {
        if (exitAd != null) {
            exitAd.destroy();
            exitAd = null;
        }

        if (exitAdView != null) {
            exitAdView.destroy();
            exitAdView = null;
        }

        exitAdStatus = AUParam.STATUS_NULL;
    }

    /**
     * Starts a load only from FAIL or NULL. While the status is RUNNING or SUCCESS, or any other
     * value set through setExitAdStatus, it returns without a request.
     */
    public void restartNativeExitAd() {
        if (exitAdStatus == null)
            return;

        if (exitAdStatus.equals(AUParam.STATUS_FAIL) || exitAdStatus.equals(AUParam.STATUS_NULL)) {
            exitAdStatus = AUParam.STATUS_RUNNING;
            loadNativeExitAd();
        }
    }

    public void refreshNativeExitAd() {
        // A load still RUNNING brings the fresh ad itself; a second one would replace its ad
        // without destroying it.
        if (AUParam.STATUS_RUNNING.equals(exitAdStatus))
            return;
        // Example: with status SUCCESS, destroy clears both objects and sets NULL, then restart
        // moves the status to RUNNING and requests a new ad. A null status is handled too, since
        // destroy replaces it with NULL first.
        destoryNativeExitAd();
        restartNativeExitAd();
    }

    public void setShowBannerFreeDialogFlag(boolean flag) {
        showBannerFreeDialogFlag = flag;
    }

    public boolean getShowBannerFreeDialogFlag() {
        return showBannerFreeDialogFlag;
    }
}
