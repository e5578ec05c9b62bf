/*
 * Records microphone audio into a timestamp-named file in a subfolder of the public Music
 * directory and shows the elapsed time while recording. A start click first checks the storage and
 * audio permissions and asks for any that are missing; the permission callback then clicks start
 * again, so recording resumes once each is granted. A Handler posts a one-second runnable that
 * counts seconds into a shared field and redraws the timer. The stop button or onPause stops and
 * releases the recorder; only the stop button then opens a file dialog for the new recording.
 */
package tw.bravovik.audio.voicerecorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.Date;

public class VoiceRecorderFragment extends Fragment {

    /**
     * Computed once when the class loads; each recording is written to the voicePath subfolder
     * under this directory.
     */
    public static final String voiceRootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    public static final String voicePath = "App4UAudio";

    /**
     * Non-null only while recording: start sets it, and the stop button, onPause and the start
     * failure path release it and set it back to null.
     */
    private MediaRecorder mediaRecorder;
    private FragmentActivity activity;
    private View view;
    /**
     * Full path of the latest recording, which the stop button hands to the file dialog.
     */
    private String outputFileName;

    private static final int REQUEST_WRITE_DISK = 10000;
    private static final int REQUEST_AUDIO = 10008;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is a FragmentActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers empty arrays
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Only the first entry is checked, because each request asks for a single permission.
        switch (requestCode) {
            case REQUEST_WRITE_DISK:
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Clicking start again rechecks both permissions, so a storage grant can lead
                    // straight into the audio request before recording begins.
                    view.findViewById(R.id.btnStart).performClick();
                }
                break;

            case REQUEST_AUDIO:
                if (permissions[0].equals(Manifest.permission.RECORD_AUDIO) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    view.findViewById(R.id.btnStart).performClick();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_voice_recorder, container, false);

        TextView textTimer = view.findViewById(R.id.textTimer);
        textTimer.setVisibility(View.GONE);

        ImageView btnStart = view.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(btnStartOnClickListener);

        ImageView btnStop = view.findViewById(R.id.btnStop);
        btnStop.setOnClickListener(btnStopOnClickListener);

        btnStart.setVisibility(View.VISIBLE);
        btnStop.setVisibility(View.GONE);
        mediaRecorder = null;
        return view;
    }

    private String getTimestampFileName() {
        String fileName;
        try {
            // "HH" is the 24-hour clock, so recordings made twelve hours apart get different names.
            fileName = DateFormat.format("yyyyMMddHHmmss", new Date(System.currentTimeMillis())).toString();
        } catch (Exception ex) {
            // Fallback name is the epoch time in milliseconds.
            fileName = String.valueOf(System.currentTimeMillis());
        }
        return fileName;
    }

    /**
     * Created with no Looper, so it binds to the thread that builds the fragment; the timer
     * runnable runs on that thread.
     */
    private Handler timeHandler = new Handler();
    /**
     * Elapsed seconds of the current recording; reset to 0 on each start and raised by
     * runnableTimer.
     */
    int time;
    View.OnClickListener btnStartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears any pending tick first so that a timer left over from an earlier run cannot
            // keep counting.
            timeHandler.removeCallbacks(runnableTimer);
            // Before Android M, permissions are granted at install time, so the checks only run on
            // M and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_DISK);
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
                    return;
                }
            }

            ImageView btnStart = view.findViewById(R.id.btnStart);
            ImageView btnStop = view.findViewById(R.id.btnStop);
            btnStart.setVisibility(View.GONE);
            btnStop.setVisibility(View.VISIBLE);
            try {
                File path = new File(voiceRootPath, voicePath);
                // The result of mkdirs is ignored; if the folder can't be created, prepare or
                // start throws and the catch resets the buttons.
                if (!path.exists())
                    path.mkdirs();

                final String fileName = getTimestampFileName() + ".gp3";
                outputFileName = path.getAbsolutePath() + "/" + fileName;

                // MediaRecorder needs this order (source, format, encoder, file, prepare, start);
                // a call out of order throws IllegalStateException, which the catch handles.
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(outputFileName);
                mediaRecorder.prepare();
                mediaRecorder.start();

                time = 0;
                TextView textTimer = view.findViewById(R.id.textTimer);
                // The first tick comes one second after start, so the display starts at the 00:00
                // set below.
                timeHandler.postDelayed(runnableTimer, 1000);
                textTimer.setText("00:00");
                textTimer.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                Log.v("VOICE", String.valueOf(ex.getMessage()));
                // On failure the recorder is released and the buttons go back to idle, with no
                // toast, as nothing is recording.
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                btnStart.setVisibility(View.VISIBLE);
                btnStop.setVisibility(View.GONE);
                return;
            }
            // Reached only when start succeeded, because the catch returns early.
            Toast.makeText(activity, "開始錄音", Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener btnStopOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textTimer = view.findViewById(R.id.textTimer);
            textTimer.setVisibility(View.GONE);

            ImageView btnStart = view.findViewById(R.id.btnStart);
            ImageView btnStop = view.findViewById(R.id.btnStop);
            btnStart.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.GONE);

            // The tick is removed before the recorder stops so the display stops counting at once.
            timeHandler.removeCallbacks(runnableTimer);
            // A failed start leaves no recorder, so one is always recording here; stop() still
            // throws when no audio has been recorded yet, and the recorder is released all the same.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException ex) {
                Log.v("VOICE", String.valueOf(ex.getMessage()));
            }
            mediaRecorder.release();
            mediaRecorder = null;
            Toast.makeText(activity, "結束錄音", Toast.LENGTH_SHORT).show();
            // Opened with the path of the file just finished and the value 0.
            new VoiceFileManagementDialog(activity, outputFileName, 0).show();
        }
    };

    private Runnable runnableTimer = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy before reposting keeps only one tick queued.
            timeHandler.removeCallbacks(runnableTimer);
            time++;
            TextView txtTime = view.findViewById(R.id.textTimer);
            // Example: time 125 gives sec 5 and min 2, which formats as "02:05"; 6000 seconds
            // gives "100:00", as minutes are padded only below ten.
            int sec = time % 60;
            int min = time / 60;

            String timeString = "" + min;
            if (min < 10) {
                timeString = "0" + min;
            }
            if (sec < 10)
                timeString += ":0" + sec;
            else
                timeString += ":" + sec;
            txtTime.setText(timeString);

            // Reschedules itself every second until start, stop or onPause removes it.
            timeHandler.postDelayed(runnableTimer, 1000);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-recording stops and keeps the file and resets the buttons, but
        // shows no toast or dialog, unlike the stop button.
        if (mediaRecorder != null) {
            TextView textTimer = view.findViewById(R.id.textTimer);
            textTimer.setVisibility(View.GONE);

            ImageView btnStart = view.findViewById(R.id.btnStart);
            ImageView btnStop = view.findViewById(R.id.btnStop);
            btnStart.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.GONE);

            timeHandler.removeCallbacks(runnableTimer);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException ex) {
                Log.v("VOICE", String.valueOf(ex.getMessage()));
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
