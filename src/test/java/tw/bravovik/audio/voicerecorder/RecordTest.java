/*
 * Robolectric tests of the recording screen. Each test builds MainFragmentActivity, taps the
 * fragment's start button and reads the fragment's private mediaRecorder field by reflection to
 * check its shadow's source, format, encoder and state. They also check button visibility, the
 * timer text, and the dialog that opens on stop. Permissions are either granted up front through
 * the application's shadow or answered one request at a time through Device.answerPermissions. Two
 * nested shadows make MediaRecorder's start or stop throw; @Config selects them per test to check
 * that the fragment still ends idle with its recorder released.
 */
package tw.bravovik.audio.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String DISK = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private ActivityController<MainFragmentActivity> controller;
    private View recorder;

    @Before
    public void setUp() {
        Device.alignStorage();
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // Every id lookup in the helpers goes through this root view of the fragment shown once
        // setup has run.
        recorder = MainScreenTest.shownFragment(controller.get()).getView();
    }

    private int visibility(int id) {
        return recorder.findViewById(id).getVisibility();
    }

    /** Start tapped; the recorder the fragment made, as its shadow. */
    private ShadowMediaRecorder start() throws Exception {
        recorder.findViewById(R.id.btnStart).performClick();
        // The field is private, so reflection is the only way to reach the recorder the tap
        // created.
        Field field = VoiceRecorderFragment.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        Object mediaRecorder = field.get(MainScreenTest.shownFragment(controller.get()));
        // Null is passed through rather than given to shadowOf, because after a failed start the
        // fragment holds no recorder (see the busy-microphone test).
        return mediaRecorder == null ? null : shadowOf((MediaRecorder) mediaRecorder);
    }

    /**
     * The state expected after stop, after pause and after a failed start: timer hidden and only
     * the start button showing.
     */
    private void assertIdle() {
        assertEquals(View.GONE, visibility(R.id.textTimer));
        assertEquals(View.VISIBLE, visibility(R.id.btnStart));
        assertEquals(View.GONE, visibility(R.id.btnStop));
    }

    @Test
    public void startRecordsAmrWithATimerAndStopOpensTheRecording() throws Exception {
        // Granting both permissions first lets the tap record at once, skipping the request flow
        // that startAsksForStorageThenAudioThroughTheFragment covers.
        shadowOf(Device.app()).grantPermissions(AUDIO, DISK);
        ShadowMediaRecorder mediaRecorder = start();
        assertEquals(View.GONE, visibility(R.id.btnStart));
        assertEquals(View.VISIBLE, visibility(R.id.btnStop));
        assertEquals(MediaRecorder.AudioSource.MIC, mediaRecorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, mediaRecorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, mediaRecorder.getAudioEncoder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mediaRecorder.getState());
        File file = new File(mediaRecorder.getOutputPath());
        assertEquals(new File(VoiceRecorderFragment.voiceRootPath, "App4UAudio"), file.getParentFile());
        // Fourteen digits; recordingsTwelveHoursApartGetTwoNames reads characters 8 and 9 of this
        // name as the hour of day.
        assertTrue(file.getName().matches("\\d{14}\\.gp3"));

        TextView timer = recorder.findViewById(R.id.textTimer);
        assertEquals("00:00", timer.getText().toString());
        // Drawing a frame takes no time on the clock, as on a device.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // 65 s of main-looper time reads as minutes and seconds: 65 = 1 × 60 + 5, giving "01:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("01:05", timer.getText().toString());

        recorder.findViewById(R.id.btnStop).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mediaRecorder.getState());
        assertIdle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VoiceFileManagementDialog && dialog.isShowing());
        // The dialog's path field shows the folder, so it must equal the recording's parent, not
        // the file itself.
        assertEquals(file.getParent(), ((TextView) dialog.findViewById(R.id.textFilePath)).getText().toString());
    }

    @Test
    public void leavingTheScreenEndsTheRecording() throws Exception {
        shadowOf(Device.app()).grantPermissions(AUDIO, DISK);
        ShadowMediaRecorder mediaRecorder = start();
        // Pausing alone, with no stop tap, must release the recorder and restore the idle buttons.
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mediaRecorder.getState());
        assertIdle();
    }

    /** A device's recorder whose microphone another app holds: start fails, and stop too, as nothing started. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            throw new IllegalStateException("start failed");
        }

        @Implementation
        protected void stop() {
            throw new IllegalStateException("stop called in an invalid state");
        }
    }

    /** A device's recorder stopped before any audio reached it: stop fails. */
    @Implements(MediaRecorder.class)
    public static class ShadowNoAudioYet extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void aStartThatFailsLeavesNothingToStopWhenTheScreenIsLeft() throws Exception {
        shadowOf(Device.app()).grantPermissions(AUDIO, DISK);
        // Null here means the fragment kept no recorder after start threw.
        assertNull(start());
        assertIdle();
        // This shadow's stop also throws, so the test passes only if pausing calls no stop or
        // catches what stop throws.
        controller.pause();
        assertIdle();
    }

    @Test
    @Config(shadows = ShadowNoAudioYet.class)
    public void stopRightAfterStartStillReleasesTheRecorder() throws Exception {
        shadowOf(Device.app()).grantPermissions(AUDIO, DISK);
        ShadowMediaRecorder mediaRecorder = start();
        recorder.findViewById(R.id.btnStop).performClick();
        // Stop throws a RuntimeException in this shadow, yet the recorder must still reach the
        // released state.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mediaRecorder.getState());
        assertIdle();
    }

    @Test
    public void startAsksForStorageThenAudioThroughTheFragment() throws Exception {
        // No permissions are granted here, so the tap only starts the request flow; the returned
        // shadow is not used.
        start();
        ShadowActivity activity = shadowOf(controller.get());
        assertArrayEquals(new String[]{DISK}, activity.getLastRequestedPermission().requestedPermissions);
        // A request made through a fragment reaches the activity with the fragment's index in the
        // upper bits; the lower 16 bits hold the fragment's own code.
        assertEquals(10000, activity.getLastRequestedPermission().requestCode & 0xffff);
        // Granting storage must make the fragment ask next for audio, under its second code.
        Device.answerPermissions(controller.get(), true);
        assertArrayEquals(new String[]{AUDIO}, activity.getLastRequestedPermission().requestedPermissions);
        assertEquals(10008, activity.getLastRequestedPermission().requestCode & 0xffff);
        Device.answerPermissions(controller.get(), true);
        assertEquals(View.VISIBLE, visibility(R.id.btnStop));
    }

    @Test
    public void recordingsTwelveHoursApartGetTwoNames() throws Exception {
        shadowOf(Device.app()).grantPermissions(AUDIO, DISK);
        // The name reads the wall clock: twelve hours later it reads as twelve hours further east.
        TimeZone zone = TimeZone.getDefault();
        // east is chosen so that the local hour is 05. For example, at 09 UTC floorMod(8, 24) = 8
        // gives east = -4, and 09 - 4 = 05. Then east + 12 = +8 gives 17. The value always lies in
        // -12..11, so east + 12 lies in 0..23.
        int east = Math.floorMod(17 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24) - 12;
        try {
            // %+03d writes a sign and two digits, so -4 becomes "GMT-04:00".
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", east)));
            String first = new File(start().getOutputPath()).getName();
            // Stopping first makes the next tap create a new recording under a new name.
            recorder.findViewById(R.id.btnStop).performClick();
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", east + 12)));
            String second = new File(start().getOutputPath()).getName();
            assertEquals("05", first.substring(8, 10));
            assertEquals("17", second.substring(8, 10));
            assertNotEquals(first, second);
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
