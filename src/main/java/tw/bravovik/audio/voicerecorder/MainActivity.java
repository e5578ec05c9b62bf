/*
 * Routes each launch. Every time this screen becomes visible, it raises a stored launch counter
 * and records a first-launch timestamp. It then sends the user to PermissionActivity if a runtime
 * permission is missing, or straight to MainFragmentActivity otherwise, finishing itself either
 * way. The counter and flags live in the RATINGDATA preferences: restoreAppData loads them and
 * saveAppData writes them, so onResume must restore before it changes anything.
 */
package tw.bravovik.audio.voicerecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class MainActivity extends Activity {
    /**
     * Number of times this screen has resumed, kept across launches, for example a stored 1
     * becomes 2 on the next resume.
     */
    private int appCount = 0;
    private boolean rateFlag = false;
    private boolean showFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }//onCreate();

    public void onDestroy() {
        super.onDestroy();
    }//onDestroy();

    @Override
    protected void onResume() { //visible
        super.onResume();
        restoreAppData();
        appCount++;
        // showFlag becomes true at the second launch and stays true, because later runs restore
        // it; rateFlag is only carried through unchanged.
        if (appCount==2) {showFlag = true;}
        saveAppData();
        // Only on the first launch (stored count 0, now 1): NOADSTIMESTAMP is set to now, and
        // NODIALOGTIMESTAMP is written back with its stored value, or 0 when absent.
        if(appCount==1) {
            SharedPreferences preferences = getSharedPreferences("BANNERFREEDATA", MODE_PRIVATE);
            long noDialogTimestamp = preferences.getLong("NODIALOGTIMESTAMP", 0);
            long currentTimestamp =  System.currentTimeMillis();
            preferences.edit().putLong("NOADSTIMESTAMP", currentTimestamp)
                    .putLong("NODIALOGTIMESTAMP", noDialogTimestamp).commit();
        }//if
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This check uses CAMERA, while PermissionActivity checks RECORD_AUDIO.
            if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(MainActivity.this, PermissionActivity.class));
                finish();
                return;
            }//if 1
        }//if 1
        // Reached below Android M or when both permissions checked above are granted.
        Intent intent = new Intent(MainActivity.this, MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }//onResume();

    /**
     * commit writes synchronously, so the new count is stored before onResume finishes this
     * screen.
     */
    public void saveAppData() {
        SharedPreferences sharedPreferences = getSharedPreferences("RATINGDATA", MODE_PRIVATE);
        sharedPreferences.edit().putInt("APPCOUNT", appCount).putBoolean("RATEFLAG", rateFlag)
                .putBoolean("SHOWFLAG", showFlag).commit();
    }//saveAppData();

    public void restoreAppData() {
        SharedPreferences sharedPreferences = getSharedPreferences("RATINGDATA", MODE_PRIVATE);
        appCount = sharedPreferences.getInt("APPCOUNT", 0);
        rateFlag = sharedPreferences.getBoolean("RATEFLAG", false);
        showFlag = sharedPreferences.getBoolean("SHOWFLAG", false);
    }//restoreAppData();

}//MainActivity
