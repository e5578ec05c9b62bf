package tw.bravovik.audio.voicerecorder;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Main screen: hosts the recorder or the recordings list, chosen with two buttons, above the
 * cross-promotion banner; Back asks before leaving and shows the exit ad meanwhile.
 */
public class MainFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_activity);
        findViewById(R.id.btnVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFunction(AUParam.FUNCTION_VOICE);
            }//onClick();
        });
        findViewById(R.id.btnFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFunction(AUParam.FUNCTION_FILE);
            }//onClick();
        });
        // With true the layout is emptied first, so the banner holds exactly one promotion even if
        // this runs again.
        new AUUtility(this).showCustomerBanner(findViewById(R.id.bannerLayout), true);
        // After a restart the fragment manager has already put back the fragment that was shown.
        if (savedInstanceState == null) {
            showFunction(AUParam.FUNCTION_VOICE);
        }//if
    }//onCreate();

    /**
     * FUNCTION_FILE shows the recordings list and any other value shows the recorder. The new
     * fragment replaces whatever is in fragmentLayout under TAG_FRAGMENT, which is the tag tests
     * use to find it.
     */
    public void showFunction(int function) {
        Fragment fragment;
        if (function == AUParam.FUNCTION_FILE) {
            fragment = new VoiceFileManagementFragment();
        } else {
            fragment = new VoiceRecorderFragment();
        }//else
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentLayout, fragment, AUParam.TAG_FRAGMENT).commit();
    }//showFunction();

    /**
     * Super is never called, so Back alone never finishes the activity; only the dialog's Exit
     * button does.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }//onBackPressed();

    /**
     * Shows the application's held exit ad if one is loaded, else a cross-promotion native in the
     * same frame.
     */
    private void showExitDialog() {
        final AUApplication application = (AUApplication) getApplication();
        final Dialog exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_dialog);
        FrameLayout frameLayout = exitDialog.findViewById(R.id.exitAdLayout);
        if (!application.isNativeExitAdNull()) {
            View exitAdView = application.getNativeExitAdView();
            // The application keeps one view for the whole process; an earlier dialog may still
            // hold it.
            if (exitAdView.getParent() != null) {
                ((ViewGroup) exitAdView.getParent()).removeView(exitAdView);
            }//if
            frameLayout.addView(exitAdView);
        } else {
            // True empties the frame first, so it holds this one promotion.
            new AUUtility(this).showCustomerNative(frameLayout, true);
        }//else
        exitDialog.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before its activity finishes, so its window is not left
                // attached to a finished activity.
                exitDialog.dismiss();
                finish();
                // The shown ad is used up; a new one is loaded for the next exit.
                application.refreshNativeExitAd();
            }//onClick();
        });
        exitDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }//onClick();
        });
        exitDialog.show();
    }//showExitDialog();
}//MainFragmentActivity
