/*
 * Tests the path from the launcher to the main screen. MainActivity counts launches in the
 * RATINGDATA preferences and stamps the first launch in BANNERFREEDATA, then opens
 * PermissionActivity unless its checked permissions are granted. PermissionActivity asks only for
 * what is missing. A grant, or a denial that may not be asked again, leads on, either through a
 * native ad dialog or through an interstitial screen. The interstitial screens swallow Back and
 * finish once their ad closes or fails to load, and across them only one main screen is opened.
 * Served ads are reset after each test.
 */
package tw.bravovik.audio.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String DISK = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @After
    public void tearDown() {
        MobileAds.serveForTest(null);
    }

    /**
     * The intent is popped, so each call checks the next screen started; the screen that started
     * it must be finishing.
     */
    private static void assertOpened(Class<?> screen, Activity from) {
        assertEquals(screen.getName(), Device.nextStarted().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return Device.app().getSharedPreferences(name, 0);
    }

    @Test
    public void launcherCountsLaunchesAndStampsTheFirst() {
        // A marker value that the launcher must leave untouched.
        prefs("BANNERFREEDATA").edit().putLong("NODIALOGTIMESTAMP", 42).commit();
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        long first = prefs("BANNERFREEDATA").getLong("NOADSTIMESTAMP", 0);
        // The first launch counts 1, leaves the flag false and stamps the current time.
        assertEquals(1, prefs("RATINGDATA").getInt("APPCOUNT", 0));
        assertFalse(prefs("RATINGDATA").getBoolean("SHOWFLAG", true));
        assertTrue(first >= before && first <= System.currentTimeMillis());
        assertEquals(42, prefs("BANNERFREEDATA").getLong("NODIALOGTIMESTAMP", 0));

        // A minute later, a second launch counts 2 and sets the flag, but keeps the first stamp.
        SystemClock.setCurrentTimeMillis(first + 60000);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, prefs("RATINGDATA").getInt("APPCOUNT", 0));
        assertTrue(prefs("RATINGDATA").getBoolean("SHOWFLAG", false));
        assertEquals(first, prefs("BANNERFREEDATA").getLong("NOADSTIMESTAMP", 0));

        // A flag cleared after the second launch is not set again by the third.
        prefs("RATINGDATA").edit().putBoolean("SHOWFLAG", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, prefs("RATINGDATA").getInt("APPCOUNT", 0));
        assertFalse(prefs("RATINGDATA").getBoolean("SHOWFLAG", true));
    }

    @Test
    public void launcherOpensPermissionsUntilItsCheckedPermissionsAreGranted() {
        // With nothing granted, the launcher hands over to the permission screen.
        assertOpened(PermissionActivity.class, Robolectric.buildActivity(MainActivity.class).setup().get());
        // MainActivity checks CAMERA and storage; those are what it needs granted to skip ahead.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA, DISK);
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = Device.nextStarted();
        assertEquals(MainFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // Masking checks only that NEW_TASK is among the flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void permissionScreenAsksOnlyForWhatIsMissing() {
        ActivityController<PermissionActivity> both = Robolectric.buildActivity(PermissionActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(both.get()).getLastRequestedPermission();
        assertEquals(6000, request.requestCode);
        // A fresh screen asks for both permissions in one request, audio first.
        assertArrayEquals(new String[]{AUDIO, DISK}, request.requestedPermissions);

        // A denial that may be asked again opens nothing; coming back asks again.
        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        Device.answerPermissions(both.get(), false);
        assertNull(Device.nextStarted());
        both.pause().resume();
        // A new request object shows that resuming asked again rather than keeping the old
        // request.
        assertNotSame(request, shadowOf(both.get()).getLastRequestedPermission());
        assertArrayEquals(new String[]{AUDIO, DISK}, shadowOf(both.get()).getLastRequestedPermission().requestedPermissions);

        shadowOf(Device.app()).grantPermissions(DISK);
        both.pause().resume();
        // With storage granted, the next request holds audio alone.
        assertArrayEquals(new String[]{AUDIO}, shadowOf(both.get()).getLastRequestedPermission().requestedPermissions);

        shadowOf(Device.app()).denyPermissions(DISK);
        shadowOf(Device.app()).grantPermissions(AUDIO);
        PermissionActivity disk = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The reverse case, on a new screen: only storage is asked for.
        assertArrayEquals(new String[]{DISK}, shadowOf(disk).getLastRequestedPermission().requestedPermissions);

        shadowOf(Device.app()).grantPermissions(DISK);
        // With both granted, the screen opens the main one at once.
        assertOpened(MainFragmentActivity.class, Robolectric.buildActivity(PermissionActivity.class).setup().get());
    }

    @Test
    public void aDenialNotToBeAskedAgainGoesOnToTheMainScreen() {
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        // Denied with "don't ask again": the system offers no rationale for either permission.
        Device.answerPermissions(controller.get(), false);
        // No rationale was set, so after the denial a resume goes on instead of asking again.
        controller.pause().resume();
        assertOpened(MainFragmentActivity.class, controller.get());
    }

    @Test
    public void grantWithAnAdShowsItThenCloseOpensTheMainScreen() throws Exception {
        // A marker first-launch stamp that a grant must not change.
        prefs("BANNERFREEDATA").edit().putLong("NOADSTIMESTAMP", 7).commit();
        // The ad is served before the screen is built, so it is ready when the grant arrives; a
        // null icon is accepted.
        MobileAds.serveForTest(new UnifiedNativeAd("Ad", "Body", "Get", null, "Free", "Store", 4.5));
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Device.idle();
        long before = System.currentTimeMillis();
        // A grant stamps NODIALOGTIMESTAMP with the current time.
        Device.answerPermissions(activity, true);
        long stamp = prefs("BANNERFREEDATA").getLong("NODIALOGTIMESTAMP", 0);
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
        assertEquals(7, prefs("BANNERFREEDATA").getLong("NOADSTIMESTAMP", 0));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The served ad is bound into the dialog's adLayout.
        View ad = ((FrameLayout) dialog.findViewById(R.id.adLayout)).getChildAt(0);
        assertEquals("Ad", ((android.widget.TextView) ad.findViewById(R.id.appinstall_headline)).getText());
        final View close = dialog.findViewById(R.id.closeBtn);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // The close button is hidden at first and shown only later, so the main looper is run in
        // turns until it appears.
        Device.idleUntil(() -> close.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Nothing opens while the dialog is up; only close leads on.
        assertNull(Device.nextStarted());
        close.performClick();
        assertFalse(dialog.isShowing());
        assertOpened(MainFragmentActivity.class, activity);
    }

    @Test
    public void grantWithoutAnAdOpensTheStartInterstitial() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Device.idle();
        // With nothing served, the grant is expected to open the start interstitial instead of a
        // dialog.
        Device.answerPermissions(activity, true);
        assertOpened(InterstitialsAdStart.class, activity);
    }

    @Test
    public void interstitialsSwallowBackAndFinishWhenTheLoadFails() {
        for (Class<? extends Activity> screen : Arrays.asList(InterstitialsAdStart.class,
                InterstitialsAdBannerButton.class, InterstitialsAdBannerFree.class)) {
            // Resumed, with the failed load still queued: visible() would deliver it.
            Activity activity = Robolectric.buildActivity(screen).create().start().resume().get();
            // Back is swallowed: the screen stays open until idling delivers the failed load.
            Device.pressBack(activity);
            assertFalse(activity.isFinishing());
            Device.idle();
            assertTrue(activity.isFinishing());
        }
        // Across the three screens only one start is left, and it is the main screen.
        assertEquals(MainFragmentActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
        assertNull(Device.nextStarted());
    }

    @Test
    public void interstitialsFinishWhenTheShownAdCloses() {
        // With an ad served, setup and one idle are enough for each screen to finish.
        MobileAds.serveForTest(new UnifiedNativeAd("Ad", null, null, null, null, null, null));
        for (Class<? extends Activity> screen : Arrays.asList(InterstitialsAdBannerButton.class,
                InterstitialsAdBannerFree.class, InterstitialsAdStart.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            Device.idle();
            assertTrue(activity.isFinishing());
        }
        assertEquals(MainFragmentActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
        assertNull(Device.nextStarted());
    }
}
