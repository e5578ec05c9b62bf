/*
 * Tests the main screen. The full start reaches it with the recorder shown, and its two buttons
 * swap the fragment kept under AUParam.TAG_FRAGMENT. Back opens the exit dialog, which shows a
 * cross-promotion native when the application holds no exit ad, or moves the held ad view in. Exit
 * then finishes the screen and loads a new ad.
 */
package tw.bravovik.audio.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        // Every test opens the main screen, which shows the recorder on its first create.
        Device.alignStorage();
    }

    @After
    public void tearDown() {
        MobileAds.serveForTest(null);
    }

    static Fragment shownFragment(FragmentActivity activity) {
        // showFunction always replaces under this tag, so this finds whichever fragment is
        // current.
        return activity.getSupportFragmentManager().findFragmentByTag(AUParam.TAG_FRAGMENT);
    }

    @Test
    public void startReachesTheRecorderOnTheMainScreen() throws Exception {
        List<Class<?>> screens = new ArrayList<>();
        List<Activity> chain = Device.start();
        for (Activity activity : chain) {
            screens.add(activity.getClass());
        }
        // With each permission allowed and nothing served, the chain is expected to be exactly
        // these four screens.
        assertEquals(Arrays.asList(MainActivity.class, PermissionActivity.class,
                InterstitialsAdStart.class, MainFragmentActivity.class), screens);
        MainFragmentActivity main = (MainFragmentActivity) chain.get(3);
        assertTrue(shownFragment(main) instanceof VoiceRecorderFragment);
        LinearLayout banner = main.findViewById(R.id.bannerLayout);
        // The banner holds the promotion that onCreate put there.
        assertNotNull(banner.getChildAt(0).findViewById(R.id.app_headline));
    }

    @Test
    public void buttonsChooseTheFunction() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.btnFile).performClick();
        // commit() only schedules the replacement, so the looper is idled before the check.
        Device.idle();
        assertTrue(shownFragment(main) instanceof VoiceFileManagementFragment);
        main.findViewById(R.id.btnVoice).performClick();
        Device.idle();
        assertTrue(shownFragment(main) instanceof VoiceRecorderFragment);
    }

    @Test
    public void backWithoutExitAdShowsCrossPromotionAndCancelStays() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        Device.pressBack(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        FrameLayout frame = dialog.findViewById(R.id.exitAdLayout);
        // With no exit ad held, a single cross-promotion native fills the frame.
        assertEquals(1, frame.getChildCount());
        assertNotNull(frame.getChildAt(0).findViewById(R.id.app_image));
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only closes the dialog; the screen stays open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void backShowsTheHeldExitAdAndExitFinishesAndRefreshesIt() {
        AUApplication application = (AUApplication) Device.app();
        MobileAds.serveForTest(new UnifiedNativeAd("Ad", "Body", "Get", null, null, null, null));
        // The ad is loaded before the screen opens, so the application already holds its view when
        // Back is pressed.
        application.restartNativeExitAd();
        Device.idle();
        View held = application.getNativeExitAdView();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        Device.pressBack(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // The held view still sits in the first dialog: the second one must take it over.
        Device.pressBack(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The very same view is shown, taken over from the first dialog.
        assertSame(held, ((FrameLayout) dialog.findViewById(R.id.exitAdLayout)).getChildAt(0));
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        Device.idle();
        // Exit refreshes the ad; the still-served ad loads into a new view, and the status ends at
        // SUCCESS.
        assertNotSame(held, application.getNativeExitAdView());
        assertEquals(AUParam.STATUS_SUCCESS, application.getExitAdStatus());
    }
}
