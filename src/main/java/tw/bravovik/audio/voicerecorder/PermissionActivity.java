/*
 * Obtains the record-audio and external-storage permissions, then moves on to the main screen,
 * showing ads along the way. onCreate checks the permissions; if either is missing, it sets
 * requestPermissionFlag and starts loading a native ad. onResume then requests whatever is still
 * missing, or goes straight to MainFragmentActivity when the flag is clear. Once both are granted,
 * the native ad is shown in a full-screen dialog whose close button leads to the main screen. If
 * no ad is ready at that point, the interstitial screen is opened instead; the ad objects are
 * shared fields filled by the loader callback and released in onDestroy or before a reload.
 */
package tw.bravovik.audio.voicerecorder;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class PermissionActivity extends Activity {
    /**
     * True while this screen still has to ask for permissions; onResume uses it to choose between
     * requesting and leaving.
     */
    private boolean requestPermissionFlag;
    /**
     * Set together with buttonAdView by the loader callback; showButtonNativeAd needs both to be
     * non-null to show the dialog.
     */
    private UnifiedNativeAd buttonAd = null;
    private UnifiedNativeAdView buttonAdView = null;
    /**
     * Load state of the native ad: RUNNING while loading, then SUCCESS or FAIL.
     */
    private String buttonAdStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        requestPermissionFlag = false;
        // Below Android M, permissions are granted at install, so the flag stays false and
        // onResume goes directly to the main screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Loading starts before the permission prompt appears, so the ad can arrive while
                // the user answers it.
                loadButtonNativeAd();
                requestPermissionFlag = true;
            }//if 1
        }//if 1
    }//onCreate();

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The same request code as the requestPermissions calls in onResume.
        if (requestCode == AUParam.REQUEST_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The dialog is shown only when both permissions are granted; after a denial
                    // that may be asked again the activity stays, and the next onResume asks again.
                    showButtonNativeAd();
                    // NOADSTIMESTAMP is written back unchanged and NODIALOGTIMESTAMP is set to
                    // now, the reverse of the first-launch write in MainActivity.
                    SharedPreferences preferences = getSharedPreferences("BANNERFREEDATA", MODE_PRIVATE);
                    long noAdsTimestamp = preferences.getLong("NOADSTIMESTAMP", 0);
                    long noDialogTimestamp = preferences.getLong("NODIALOGTIMESTAMP", 0);
                    long currentTimestamp =  System.currentTimeMillis();

                    preferences.edit().putLong("NOADSTIMESTAMP", noAdsTimestamp)
                            .putLong("NODIALOGTIMESTAMP", currentTimestamp).commit();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) &&
                        !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Denied for good ("don't ask again"): a new request would be refused at once
                    // and resume this screen again, so the next onResume moves on instead.
                    requestPermissionFlag = false;
                }//if 1
            }//if 1
        }//if 1
    }//onRequestPermissionsResult();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both ad objects are destroyed and nulled; the null checks make this do nothing when no
        // ad was loaded.
        if (buttonAd != null) {
            buttonAd.destroy();
            buttonAd = null;
        }//if 1
        if (buttonAdView != null) {
            buttonAdView.destroy();
            buttonAdView = null;
        }//if 1
    }//onDestroy();

    @Override
    protected void onResume() { //visible
        super.onResume();
        // Branches on what is still missing: both, audio only, or storage only. For example, with
        // audio granted and storage missing, the first two tests fail and storage alone is
        // requested.
        if (requestPermissionFlag) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.v("APP4U", "requestPermissionFlag == true request  camera write storage permission");
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, AUParam.REQUEST_PERMISSION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Log.v("APP4U", "requestPermissionFlag == true request permission");
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, AUParam.REQUEST_PERMISSION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.v("APP4U", "requestPermissionFlag == true request permission");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AUParam.REQUEST_PERMISSION);
            } else {
                // Reached when both permissions are granted but the flag is still set; the screen
                // waits, and navigation comes from the ad dialog's close button or the
                // interstitial fallback.
                Log.v("APP4U", "requestPermissionFlag == true has permission");
            }//else 3
        } else {
            Log.v("APP4U", "requestPermissionFlag == false call main activity");
            // The flag is clear below Android M, when onCreate found both permissions granted, or
            // after a permanent denial.
            showMainFragmentActivity();
        }//else 1
    }//onResume();

    /**
     * Finishing after starting the main screen keeps back from returning to the permission step.
     */
    public void showMainFragmentActivity() {
        Intent intend = new Intent(PermissionActivity.this, MainFragmentActivity.class);
        startActivity(intend);
        finish();
    }//showMainFragmentActivity();

    /**
     * Fallback when the native ad is not ready; the interstitial screen then opens the main screen
     * itself.
     */
    public void showInterstitialAdStartActivity() {
        Intent intend = new Intent(PermissionActivity.this, InterstitialsAdStart.class);
        startActivity(intend);
        finish();
    }//showInterstitialAdStartActivity();

    private void showButtonNativeAd() {
        // Back and outside touches cannot dismiss this full-screen dialog, so the close button is
        // the only way on to the main screen.
        final Dialog menuDialog = new Dialog(this);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(R.layout.native_button);
        menuDialog.getWindow().setLayout(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        menuDialog.setCancelable(false);
        menuDialog.setCanceledOnTouchOutside(false);
        menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(PermissionActivity.this.isFinishing()) {

                }//if
            }//onDismiss();
        });
        FrameLayout frameLayout = menuDialog.findViewById(R.id.adLayout);
        final Button closeBtn;
        // All three must exist: the container from the dialog layout, and the ad with its view
        // from the loader callback. If the ad is still loading or has failed, the interstitial
        // screen is used instead.
        if (frameLayout != null && buttonAd != null && buttonAdView != null) {
            closeBtn = menuDialog.findViewById(R.id.closeBtn);
            if (closeBtn != null) {
                closeBtn.setVisibility(View.INVISIBLE);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuDialog.dismiss();
                        showMainFragmentActivity();
                    }//onClick();
                });
            }//if 1
            // A view can have only one parent, and addView throws if the ad view is still attached
            // elsewhere, for example to an earlier dialog.
            if (buttonAdView.getParent() != null) {
                ((ViewGroup)buttonAdView.getParent()).removeView(buttonAdView);
            }//if 1
            if (frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews();
            }//if 1
            frameLayout.addView(buttonAdView);
            // Reveal the close button after a short delay
            Thread theTread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The two-second wait runs on a background thread so the dialog can be
                        // shown and used meanwhile.
                        Thread.sleep(2000);
                        // Views may only be changed on the UI thread, so the visibility change is
                        // posted back with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(closeBtn != null) {
                                    closeBtn.setVisibility(View.VISIBLE);
                                }//if 2
                            }//run();
                        });
                    } catch (Exception e) {
                    }//catch 1
                }//run();
            });
            theTread.start();
            menuDialog.show();

        } else {
            showInterstitialAdStartActivity();
            finish();
        }//else 1
    }//showButtonNativeAd();

    private void loadButtonNativeAd() {
        // Any earlier ad is destroyed before the new load, so the fields only ever hold the newest
        // result.
        buttonAdStatus = "RUNNING";
        if (buttonAd != null) {
            buttonAd.destroy();
            buttonAd = null;
        }//if 1
        if (buttonAdView != null) {
            buttonAdView.destroy();
            buttonAdView = null;
        }//if 1
        try {
            // Success reaches the native-ad callback, and failure reaches the listener's
            // onAdFailedToLoad.
            AdLoader.Builder builder = new AdLoader.Builder(PermissionActivity.this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // Stored so showButtonNativeAd can display it and onDestroy can release it.
                    buttonAd = unifiedNativeAd;
                    LayoutInflater inflater = (LayoutInflater) PermissionActivity.this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent so showButtonNativeAd can later attach it to the
                    // dialog's frame.
                    buttonAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.native_button_content, null);
                    initialButtonNativeAdView(unifiedNativeAd, buttonAdView);
                    buttonAdStatus = "SUCCESS";
                }//onUnifiedNativeAdLoaded();
            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    Log.v("APP4U", "StartAd Fail:"+i);
                    // The ad fields stay null here, which makes showButtonNativeAd fall back to
                    // the interstitial screen.
                    buttonAdStatus = "FAIL";
                }//onAdFailedToLoad();

                @Override
                public void onAdClosed() {

                }//onAdClosed();

                @Override
                public void onAdLoaded() {

                }//onAdLoaded();
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {}//catch 1
    }//loadButtonNativeAd();

    /**
     * Binds each asset view in the inflated layout to the ad, then fills it from the ad's data.
     * Each step has its own try, so a missing view or null asset skips only that part. Price,
     * store and rating share one block, so a failure in price also skips store and rating.
     */
    private void initialButtonNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView nativeAdView) {
        if (nativeAd == null || nativeAdView == null) { return; }
        try {
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.appinstall_headline));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.appinstall_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.appinstall_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.appinstall_app_icon));
            nativeAdView.setPriceView(nativeAdView.findViewById(R.id.appinstall_price));
            nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.appinstall_stars));
            nativeAdView.setStoreView(nativeAdView.findViewById(R.id.appinstall_store));
            nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        } catch (Exception e) {}
        try {
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        } catch (Exception npe) { }
        try {
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        } catch (Exception npe) { }
        try {
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        } catch (Exception npe) { }
        try {
            // A missing icon is hidden with GONE, freeing its space, while missing price, store
            // and rating below use INVISIBLE and keep theirs.
            if (nativeAd.getIcon() == null) {
                nativeAdView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }//else 1
        } catch (Exception npe) { }
        try {
            if (nativeAd.getPrice() == null) {
                nativeAdView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }//else 1
            if (nativeAd.getStore() == null) {
                nativeAdView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
            }//else 1
            if (nativeAd.getStarRating() == null) {
                nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }//else 1
        } catch (Exception e) {}
        try {
            // Registering the ad with its view comes last, after every asset view has been set and
            // filled.
            nativeAdView.setNativeAd(nativeAd);
        } catch (Exception npe) { }
    }//initialButtonNativeAdView();
}//PermissionActivity
