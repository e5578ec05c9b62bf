/*
 * Plays one recorded audio file in a dialog and lets the user seek, pause, delete, rename or share
 * it, or step to the neighbouring recording. onCreate shows the name and folder, wires delete and
 * close, then prepares a MediaPlayer synchronously. If loading fails, it posts an error alert and
 * returns with the playback controls unwired. Play starts the player and a 100 ms polling Runnable
 * that moves the seek bar and the time text until playback stops. Each action reports the
 * constructor's list index to the registered ButtonClickListener before closeDialog dismisses, and
 * onStop then releases the player.
 */
package tw.bravovik.audio.voicerecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VoiceFileManagementDialog extends Dialog {
    /**
     * Full path of the recording; the rename handler replaces it, so share, delete and later
     * renames use the new path.
     */
    private String fileName = "";
    private Context context;
    /**
     * Position of this recording in the caller's list, passed back unchanged with every callback.
     */
    private int index;
    /**
     * Set in onCreate by casting the constructor's context, which must therefore be a
     * FragmentActivity or the cast throws.
     */
    private FragmentActivity activity;
    private MediaPlayer mediaPlayer;

    public VoiceFileManagementDialog(Context context, String fileName, int index) {
        super(context);
        this.fileName = fileName;
        this.context = context;
        this.index = index;
    }

    /**
     * Playback positions in milliseconds, held as double and cast to long for the time text and to
     * int for the seek bar.
     */
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the dialog, so
     * UpdateSongTime runs on that thread.
     */
    private Handler myHandler = new Handler();
    /**
     * Posts only the load-failure alert.
     */
    private Handler errHandler = new Handler();


    // 監聽類
    public interface ButtonClickListener {
        public void  onDeleteButtonClickListener(int index);
        public void  onCloseButtonClickListener(int index);
        public void  onRenameButtonClickListener(int index, String newFileName);
        public void  onFFButtonClickListener(int index);
        public void  onREWButtonClickListener(int index);

    }
    private ButtonClickListener mListener = null;

    public void setListener(ButtonClickListener listener){
        mListener = listener;
    }

    /**
     * Tapping the file name opens the rename dialog; it is wired only when the file loaded.
     */
    View.OnClickListener changename = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            showChanageFileNameDialog();
        }
    };
    /**
     * Reposts itself every 100 ms while the player is playing. Once playback has stopped, by pause
     * or by reaching the end, one last run updates the time text but not the seek bar, swaps the
     * pause button back to play, and ends the chain. Example of the time text: 125000 ms gives 2
     * minutes and 125 - 120 = 5 seconds, shown as "2 min, 5 sec".
     */
    Runnable UpdateSongTime = new Runnable() {
        public void run() {
            Log.v("VOICE", "mediaPlayer.isPlaying():" + mediaPlayer.isPlaying());
            TextView textStartTime = findViewById(R.id.textStartTime);
            SeekBar seekbar = findViewById(R.id.seekBar1);
            if (mediaPlayer != null && textStartTime != null && seekbar !=null) {
                startTime = mediaPlayer.getCurrentPosition();

                textStartTime.setText(String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
                );
                if (mediaPlayer.isPlaying()) {
                    seekbar.setProgress((int) startTime);
                    myHandler.postDelayed(this, 100);
                } else {
                    ImageButton imageButtonPlay = findViewById(R.id.imageButtonPlay);
                    ImageButton imageButtonPause = findViewById(R.id.imageButtonPause);
                    imageButtonPlay.setVisibility(View.VISIBLE);
                    imageButtonPause.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Shows an alert whose close button also dismisses this dialog through closeDialog.
     */
    Runnable runnableShowLoadFileMessage = new Runnable() {
        @Override
        public void run() {
            showMessageClose(context.getString(R.string.msg_open_audio_file_fail));
        }
    };
    View.OnClickListener imageButtonPlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acting only when not already playing keeps a second tap from starting another 100 ms
            // polling chain.
            if (mediaPlayer!=null && !mediaPlayer.isPlaying()) {
                ImageButton imageButtonPlay = findViewById(R.id.imageButtonPlay);
                ImageButton imageButtonPause = findViewById(R.id.imageButtonPause);
                imageButtonPlay.setVisibility(View.GONE);
                imageButtonPause.setVisibility(View.VISIBLE);
                mediaPlayer.start();
                myHandler.postDelayed(UpdateSongTime, 100);
            }
        }
    };

    View.OnClickListener imageButtonPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The buttons are reset even when there is no player or it is already paused.
            ImageButton imageButtonPlay = findViewById(R.id.imageButtonPlay);
            ImageButton imageButtonPause = findViewById(R.id.imageButtonPause);

            if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            imageButtonPlay.setVisibility(View.VISIBLE);
            imageButtonPause.setVisibility(View.GONE);
        }
    };
    View.OnClickListener imageButtonFFOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is told before this dialog is dismissed, so it can open the next
            // recording's dialog.
            if (mListener != null) {
                mListener.onFFButtonClickListener(index);
            }
            closeDialog();
        }
    };
    View.OnClickListener imageButtonREWOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListener!=null) {
                mListener.onREWButtonClickListener(index);
            }
            closeDialog();
        }
    };

    View.OnClickListener imageButtonDeleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            File f = new File(fileName);
            // The listener is told and the dialog closes only when the path is an existing regular
            // file and deletion succeeds; otherwise the dialog stays open with nothing reported.
            if (f.exists() && f.isFile()) {
                if (f.delete()) {
                    if (mListener!=null) {
                        mListener.onDeleteButtonClickListener(index);
                    }
                    closeDialog();
                }
            }
        }
    };
    View.OnClickListener imageButtonShareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shares the current fileName, so a file renamed in this dialog is shared under its
            // new path.
            shareAudioFile(fileName,"VoiceRecorder", "");
        }
    };
    View.OnClickListener btnCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListener!=null) {
                mListener.onCloseButtonClickListener(index);
            }
            closeDialog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call in this method.
        setContentView(R.layout.dialog_voice_play);
        activity = (FragmentActivity) context;
        TextView textFilePath = findViewById(R.id.textFilePath);
        TextView textFileName = findViewById(R.id.textFileName);
        TextView textStartTime = findViewById(R.id.textStartTime);
        TextView textFinalTime = findViewById(R.id.textFinalTime);
        SeekBar seekbar = findViewById(R.id.seekBar1);
        textFileName.setText(fileName);

        seekbar.setOnSeekBarChangeListener(seekOnSeekBarChangeListener);
        File f = new File(fileName);
        // Folder text. For "/a/b/memo.gp3", idx is 4 and "/a/b" is shown; for "memo.gp3" (idx -1)
        // or "/memo.gp3" (idx 0), the whole string is shown.
        int idx = fileName.lastIndexOf("/");
        if (idx > 0) {
            textFilePath.setText(fileName.substring(0, idx));
        } else {
            textFilePath.setText(fileName);
        }
        // Only for an existing file is the bare name shown, with one trailing ".gp3" removed:
        // "memo.gp3" becomes "memo". Otherwise the full path set above stays.
        if (f.exists()) {
            textFileName.setText(f.getName());
            if (f.getName().endsWith(".gp3")) {
                int suffixLen = ".gp3".length();
                textFileName.setText(f.getName().substring(0, f.getName().length() - suffixLen));
            }
        }

        // Delete and close are wired before the player loads, so they still work when loading
        // fails and the method returns early.
        ImageButton imageButtonDelete = findViewById(R.id.imageButtonDelete);
        Button btnClose = findViewById(R.id.btnClose);

        imageButtonDelete.setOnClickListener(imageButtonDeleteOnClickListener);
        btnClose.setOnClickListener(btnCloseOnClickListener);

        // prepare() is synchronous; a failure in setDataSource or prepare ends in the catch below.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
            finalTime = mediaPlayer.getDuration();
            startTime = mediaPlayer.getCurrentPosition();

            // The seek bar counts milliseconds from 0 to the duration, so its progress is directly
            // a player position for seekTo.
            seekbar.setMax((int) finalTime);
            seekbar.setProgress((int) startTime);

            textFinalTime.setText(String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)))
            );
            textStartTime.setText(String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
            );
        } catch (Exception e) {
            // The alert is posted from the handler 100 ms later rather than shown here. Returning
            // leaves play, pause, FF, REW, share and rename without listeners.
            errHandler.postDelayed(runnableShowLoadFileMessage, 100);
            return;
        }



        TextView textFileNameClick = findViewById(R.id.textFileName);
        ImageButton imageButtonShare = findViewById(R.id.imageButtonShare);
        ImageButton imageButtonPlay = findViewById(R.id.imageButtonPlay);
        ImageButton imageButtonPause = findViewById(R.id.imageButtonPause);
        ImageButton imageButtonFF = findViewById(R.id.imageButtonFF);
        ImageButton imageButtonREW = findViewById(R.id.imageButtonREW);

        // Starts paused: play visible, pause hidden.
        imageButtonPlay.setVisibility(View.VISIBLE);
        imageButtonPause.setVisibility(View.GONE);

        imageButtonPlay.setOnClickListener(imageButtonPlayOnClickListener);
        imageButtonPause.setOnClickListener(imageButtonPauseOnClickListener);
        imageButtonFF.setOnClickListener(imageButtonFFOnClickListener);
        imageButtonREW.setOnClickListener(imageButtonREWOnClickListener);
        imageButtonShare.setOnClickListener(imageButtonShareOnClickListener);
        textFileNameClick.setOnClickListener(changename);
    }

    SeekBar.OnSeekBarChangeListener seekOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Tracking seekbar value.
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // UpdateSongTime's own setProgress calls also reach this method; without the fromUser
            // check, each 100 ms tick would seek the player to where it already is.
            if (fromUser)
            {
                TextView textStartTime = findViewById(R.id.textStartTime);
                seekBar.setProgress(progress);
                mediaPlayer.seekTo(progress);
                startTime = progress;
                textStartTime.setText(String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
                );

            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Stops playback when the dialog stops, and releases the player: a dialog stops only when it
     * is dismissed, and a closed one is never shown again.
     */
    @Override
    public void onStop() {
        Log.v("VOICE", "On dialog stop");
        if (mediaPlayer !=null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Removing the pending update means no queued UpdateSongTime runs against the released
        // player.
        myHandler.removeCallbacks(UpdateSongTime);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Builds a non-cancelable rename dialog, so only its two buttons close it; the text field
     * starts with the bare name, without .gp3.
     */
    private void showChanageFileNameDialog() {
        final Dialog dialog = new Dialog(context);
        //取消Dialog的標題
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //找到Layout
        dialog.setContentView(R.layout.activity_file_name);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        final EditText etname = dialog.findViewById(R.id.etname);
        Button nochange = dialog.findViewById(R.id.nochange);
        Button changeyes = dialog.findViewById(R.id.changeyes);

        etname.setText(fileName);
        File f = new File(fileName);
        if (f.exists()) {
            etname.setText(f.getName());
            if (f.getName().endsWith(".gp3")) {
                int suffixLen = ".gp3".length();
                etname.setText(f.getName().substring(0, f.getName().length() - suffixLen));
            }
        }
        //按nochange不改名，關閉Dialog
        nochange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //按changeyes依etname內容更改檔名，並關閉Dialog
        changeyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etname = dialog.findViewById(R.id.etname);
                TextView textFileName = findViewById(R.id.textFileName);
                // An empty name leaves the rename dialog open. A failed rename still closes it,
                // without telling the listener; the name of a file already there fails, so no
                // recording is replaced.
                if (etname.getText().toString()!=null && !etname.getText().toString().equals("")) {
                    File f = new File(fileName);
                    if (f.exists()) {
                        // The suffix is always appended: parent "/x/App4UAudio" and text "talk"
                        // give "/x/App4UAudio/talk.gp3". The endsWith check further down therefore
                        // always passes.
                        String newFileName = f.getParent() + "/" + etname.getText().toString() + ".gp3";
                        boolean res = !new File(newFileName).exists() && f.renameTo(new File(newFileName));
                        if (res) {
                            fileName = newFileName;
                            textFileName.setText(fileName);

                            if (fileName.endsWith(".gp3")) {
                                // The text from just after the last "/" up to the last four
                                // characters drops the ".gp3": "/x/App4UAudio/talk.gp3" shows
                                // "talk".
                                textFileName.setText(fileName.substring(fileName.lastIndexOf("/")+1, fileName.length()-4));
                                if (mListener!=null) {
                                    Log.v("VOICE", "new file :" );
                                    mListener.onRenameButtonClickListener(index, fileName);
                                }

                            }


                        }

                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    /**
     * Sends the file through a chooser for ACTION_SEND. The FileProvider authority, package name
     * plus ".fileprovider", must match a provider declared for the app, and getUriForFile throws
     * if the file lies outside its configured paths.
     */
    public void shareAudioFile(String audioPath, String subject,String body) {
        File file = new File(audioPath);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_SUBJECT, "" + subject);
        email.putExtra(Intent.EXTRA_TEXT, body);
        email.putExtra(Intent.EXTRA_STREAM, uri);
        email.setType("audio/*");
        // Lets the receiving app read the content URI without its own storage permission.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(email, "Application chooser");
        context.startActivity(chooser);
    }
    /**
     * The alert cannot be cancelled; its close button dismisses both the alert and this dialog.
     */
    public void showMessageClose(String msg) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        closeDialog();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Stops playback and dismisses; the player is released later, in onStop.
     */
    private void closeDialog() {
        if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        dismiss();
    }
}
