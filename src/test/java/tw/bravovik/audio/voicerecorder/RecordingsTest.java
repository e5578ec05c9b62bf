/*
 * Robolectric tests of the recordings list and the per-file dialog. setUp empties the App4UAudio
 * folder, creates three files with chosen modification times and registers a 125 s duration for
 * each path with ShadowMediaPlayer. It then opens the list via btnFile and idles until the grid's
 * adapter holds the expected count. Helpers tap a view inside a dialog or a view and return the
 * latest dialog, or read the dialog's private mediaPlayer by reflection. Tests drive playback on
 * the main looper, then rename, share, delete, forward and rewind, and check the files on disk,
 * the grid and the dialogs.
 */
package tw.bravovik.audio.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private File folder;
    private MainFragmentActivity main;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Device.alignStorage();
        folder = new File(VoiceRecorderFragment.voiceRootPath, "App4UAudio");
        folder.mkdirs();
        // Leftovers from an earlier test are deleted so the list starts with exactly the three
        // files below.
        for (File old : folder.listFiles()) {
            old.delete();
        }
        // Creation order is b, notes, a, but the times 1000 < 2000 < 3000 put the list as b, a,
        // notes.txt; the order follows modification time, not creation or name.
        recording("b.gp3", 1000);
        recording("notes.txt", 3000);
        recording("a.gp3", 2000);
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        showList(3);
    }

    /** A playable recording of 125 s in the folder, last modified at the given time. */
    private File recording(String name, long modified) throws Exception {
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        // MediaInfo(125000, 0) is a 125000 ms duration with no preparation delay; a path without
        // such info, like broken.gp3 later, is what the player cannot open.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        return file;
    }

    private void showList(final int count) throws Exception {
        main.findViewById(R.id.btnFile).performClick();
        Device.idle();
        grid = main.findViewById(R.id.grid);
        // The adapter can arrive or be refilled after the first idle, so the wait ends only when
        // its count matches.
        Device.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        assertEquals(count, grid.getAdapter().getCount());
    }

    /** The grid's item as it shows it. */
    private View item(int position) {
        // No convertView is passed, so each call builds a fresh item view carrying whatever
        // listeners getView sets, without the grid laying it out.
        return grid.getAdapter().getView(position, null, grid);
    }

    private String name(int position) {
        return text(item(position), R.id.textAlias);
    }

    /** The view of the id inside a dialog or a view. */
    private static View find(Object from, int id) {
        // A Dialog is not a View, so each kind needs its own findViewById.
        return from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((View) from).findViewById(id);
    }

    private static String text(Object from, int id) {
        return ((TextView) find(from, id)).getText().toString();
    }

    private static Dialog click(Object from, int id) {
        find(from, id).performClick();
        Device.idle();
        // If the click opened no new dialog, this returns the same dialog as before; the
        // forward/rewind test relies on that.
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog's player, as its shadow. */
    private static ShadowMediaPlayer player(Dialog dialog) throws Exception {
        // The player is private to the dialog, so reflection is the only way to check its final
        // state.
        Field field = VoiceFileManagementDialog.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(dialog));
    }

    @Test
    public void listShowsEveryFileOldestFirstAndATapOpensIt() {
        assertEquals("b", name(0));
        assertEquals("a", name(1));
        // The .gp3 files lose their extension in the list, while other files keep theirs.
        assertEquals("notes.txt", name(2));
        Dialog dialog = click(item(1), R.id.textAlias);
        assertTrue(dialog instanceof VoiceFileManagementDialog && dialog.isShowing());
        assertEquals("a", text(dialog, R.id.textFileName));
        // Tapping the icon opens the same dialog as tapping the name.
        assertEquals("b", text(click(item(0), R.id.imageAlias), R.id.textFileName));
    }

    @Test
    public void playbackShowsAndFollowsThePosition() throws Exception {
        Dialog dialog = click(item(1), R.id.textAlias);
        ShadowMediaPlayer player = player(dialog);
        assertEquals(folder.getAbsolutePath(), text(dialog, R.id.textFilePath));
        // The registered 125000 ms reads as 2 × 60 + 5 seconds.
        assertEquals("2 min, 5 sec", text(dialog, R.id.textFinalTime));
        assertEquals("0 min, 0 sec", text(dialog, R.id.textStartTime));

        // The position is read every 100 ms; each wait ends between two whole seconds.
        click(dialog, R.id.imageButtonPlay);
        assertEquals(View.GONE, dialog.findViewById(R.id.imageButtonPlay).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageButtonPause).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("0 min, 3 sec", text(dialog, R.id.textStartTime));
        SeekBar seekBar = dialog.findViewById(R.id.seekBar1);
        // Progress is in milliseconds, so about 3500 divides down to 3 whole seconds.
        assertEquals(3, seekBar.getProgress() / 1000);

        click(dialog, R.id.imageButtonPause);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageButtonPlay).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.imageButtonPause).getVisibility());

        // Moved on by hand a twentieth (6.25 s): the player follows, and plays on from there.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("0 min, 9 sec", text(dialog, R.id.textStartTime));
        click(dialog, R.id.imageButtonPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second of play after the jump gives 10 s, so playback resumed from the moved
        // position.
        assertEquals("0 min, 10 sec", text(dialog, R.id.textStartTime));

        click(dialog, R.id.btnClose);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        // END is the shadow's state after release, so closing the dialog must free the player.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void aFileThatCannotBeOpenedSaysSoAndCloses() throws Exception {
        // This file gets no media info and a current modification time, so it lands last, at
        // position 3.
        new File(folder, "broken.gp3").createNewFile();
        showList(4);
        Dialog dialog = click(item(3), R.id.textAlias);
        ShadowMediaPlayer player = player(dialog);
        // The failure is reported only after 100 ms of looper time, not at the moment the dialog
        // opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.msg_open_audio_file_fail), shadowOf(alert).getMessage().toString());
        // Confirming the alert must close both dialogs and release the player.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertFalse(alert.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void renameNeedsANameAndTheListShareAndDeleteFollow() {
        Dialog dialog = click(item(1), R.id.textAlias);
        Dialog rename = click(dialog, R.id.textFileName);
        EditText name = rename.findViewById(R.id.etname);
        assertEquals("a", name.getText().toString());
        name.setText("");
        // An empty name is refused without closing the dialog or touching the file.
        click(rename, R.id.changeyes);
        assertTrue(rename.isShowing());
        assertTrue(new File(folder, "a.gp3").exists());

        // The name of another recording is refused, and neither file is lost.
        name.setText("b");
        click(rename, R.id.changeyes);
        assertFalse(rename.isShowing());
        assertTrue(new File(folder, "a.gp3").exists() && new File(folder, "b.gp3").exists());
        assertEquals("a", text(dialog, R.id.textFileName));
        // The refused rename closed its dialog, so a new one is opened for the next try.
        rename = click(dialog, R.id.textFileName);
        name = rename.findViewById(R.id.etname);

        name.setText("memo");
        click(rename, R.id.changeyes);
        assertFalse(rename.isShowing());
        assertFalse(new File(folder, "a.gp3").exists());
        assertTrue(new File(folder, "memo.gp3").exists());
        assertEquals("memo", text(dialog, R.id.textFileName));
        // The rename must reach the grid too, not only the dialog's title.
        assertEquals("memo", name(1));
        click(dialog, R.id.imageButtonShare);
        // The first started intent is a chooser that wraps the send intent holding the stream Uri.
        Uri shared = Device.nextStarted()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("memo.gp3", shared.getLastPathSegment());
        click(dialog, R.id.imageButtonDelete);
        assertFalse(new File(folder, "memo.gp3").exists());
    }

    @Test
    public void deleteRemovesTheFileFromFolderAndList() {
        Dialog dialog = click(item(0), R.id.textAlias);
        click(dialog, R.id.imageButtonDelete);
        assertFalse(new File(folder, "b.gp3").exists());
        assertFalse(dialog.isShowing());
        // The adapter must shrink to two items, with a moving up to the first position.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("a", name(0));
    }

    @Test
    public void shareSendsAContentUriOfTheFile() {
        click(click(item(1), R.id.textAlias), R.id.imageButtonShare);
        Intent chooser = Device.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // Without this flag the receiving app could not read the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority must match the app's file provider, or the Uri cannot be resolved.
        assertEquals("tw.bravovik.audio.voicerecorder.fileprovider", uri.getAuthority());
        assertEquals("a.gp3", uri.getLastPathSegment());
    }

    @Test
    public void forwardAndRewindOpenTheNeighboursButNonePastTheEnds() {
        Dialog first = click(item(0), R.id.textAlias);
        // Rewinding on the first item opens no dialog, so the latest dialog is still the first
        // one, which is closed.
        assertSame(first, click(first, R.id.imageButtonREW));
        assertFalse(first.isShowing());

        first = click(item(0), R.id.textAlias);
        Dialog next = click(first, R.id.imageButtonFF);
        assertFalse(first.isShowing());
        assertEquals("a", text(next, R.id.textFileName));
        Dialog back = click(next, R.id.imageButtonREW);
        assertFalse(next.isShowing());
        assertEquals("b", text(back, R.id.textFileName));

        Dialog last = click(item(2), R.id.textAlias);
        // Forward on the last item likewise opens nothing and closes the dialog.
        assertSame(last, click(last, R.id.imageButtonFF));
        assertFalse(last.isShowing());
        // Rewinding from a opened a new dialog for b rather than reshowing the first.
        assertNotSame(first, back);
    }
}
