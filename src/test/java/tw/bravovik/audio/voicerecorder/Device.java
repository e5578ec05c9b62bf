package tw.bravovik.audio.voicerecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the host does for a user: storage laid out as on a device, taps on Allow, the launcher. */
final class Device {
    /**
     * Only static helpers; never instantiated.
     */
    private Device() {
    }

    /**
     * One external storage for the whole run, with the public folders (Music) inside it, as on a
     * device: the app's recordings folder and FileProvider's root, both read once, then agree.
     */
    static void alignStorage() {
        Path storage = Paths.get("target", "sdcard").toAbsolutePath();
        // Both get the same path, so the public Music folder lies inside external storage as on a
        // device.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity started last that nobody has followed yet, or null. */
    static Intent nextStarted() {
        // Removes the intent from the queue, so a second call returns the next one or null.
        return shadowOf(app()).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for work that another thread posts. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms cap the wait at about 5 s. On timeout it returns silently, so the
        // caller must still assert the condition.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Answers the host's permission screen that the activity opened last, as a user allowing or
     * denying all it asks; the result reaches the activity as the framework delivers it.
     */
    static boolean answerPermissions(Activity activity, boolean allow) {
        // Only peeks, so a start that is not a permission screen stays queued for the caller.
        Intent screen = shadowOf(app()).peekNextStartedActivity();
        if (screen == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(screen.getAction())) {
            return false;
        }
        // Consumed only once it is known to be the permission screen.
        nextStarted();
        String[] names = screen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granted before the result is delivered, so permission checks made while handling it
        // already see them.
        if (allow) {
            shadowOf(app()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
        return true;
    }

    /**
     * The intent's component must name an Activity class on the test classpath. setup runs it
     * through resume, and idle flushes what it posted.
     */
    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Starts the launcher's activity on a fresh install and follows every activity that is
     * started, allowing each permission asked for, until no further screen opens.
     */
    static List<Activity> start() throws ClassNotFoundException {
        List<Activity> chain = new ArrayList<>();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Ends only when an opened screen starts nothing further.
        while (intent != null) {
            Activity activity = open(intent);
            chain.add(activity);
            // Screens that ask for nothing are unaffected; the call just returns false.
            answerPermissions(activity, true);
            intent = nextStarted();
        }
        return chain;
    }

    /** Back pressed and released, as the window hands the keys to the activity. */
    static void pressBack(Activity activity) {
        // One DispatcherState for both events lets the down event start tracking, so the up event
        // counts as a completed Back and reaches onBackPressed.
        KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
    }
}
