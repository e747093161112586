/*
 * Trims a song. MGS_Select_Audio starts it with ACTION_EDIT and the song's path as data. The slice
 * bar picks a start and an end (ms), play previews that part, and done saves it through FFmpeg as a
 * new mp3 in the app's audio folder; the saved file becomes MGS_Utill.trim_audio_path and RESULT_OK
 * is returned. Back returns RESULT_CANCELED without saving.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.pritafen.videocropper.view.MGS_VideoSliceSeekBarH;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MGS_RingdroidEditActivity extends AppCompatActivity implements MGS_VideoSliceSeekBarH.SeekBarChangeListener {
    ImageView img_back, img_play, img_done;
    TextView tv_start, tv_end;
    MGS_VideoSliceSeekBarH sb_slice;
    MediaPlayer player;
    /**
     * Path of the song, used by both the player and the FFmpeg command.
     */
    String inputPath;
    Handler handler = new Handler();
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_ringdroid_edit);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_play = (ImageView) findViewById(R.id.img_play);
        img_done = (ImageView) findViewById(R.id.img_done);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        sb_slice = (MGS_VideoSliceSeekBarH) findViewById(R.id.sb_slice);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        tv_start.setTypeface(tf);
        tv_end.setTypeface(tf);

        // A plain path parses to a Uri without scheme; its string is the path as given
        Uri uri = getIntent().getData();
        inputPath = uri.getScheme() == null ? uri.toString() : uri.getPath();
        player = new MediaPlayer();
        try {
            player.setDataSource(inputPath);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            player = null;
            Toast.makeText(this, "Can't open this song", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }
        // The duration is in milliseconds, so the bar's values and the FFmpeg times share that
        // unit.
        int duration = player.getDuration();
        sb_slice.setSeekBarChangeListener(this);
        sb_slice.setMaxValue(duration);
        // The listener is attached first, so these setters already update the start and end
        // labels.
        sb_slice.setLeftProgress(0);
        sb_slice.setRightProgress(duration);
        // A zero minimum gap lets the thumbs meet; saveTrim rejects the resulting empty selection.
        sb_slice.setProgressMinDiff(0);
        seekBarValueChanged(0, duration);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    stopPlaying();
                } else {
                    // The preview always restarts from the left thumb, not from where a pause left
                    // off.
                    player.seekTo((int) sb_slice.getLeftProgress());
                    player.start();
                    img_play.setImageResource(R.drawable.pause);
                    // Polling starts at once, and progressTick reschedules itself every 100 ms.
                    handler.post(progressTick);
                }
            }
        });
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTrim();
            }
        });
    }

    // Moves the bar's playhead and stops the preview at the right thumb
    Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            int pos = player.getCurrentPosition();
            sb_slice.videoPlayingProgress(pos);
            // Polling ends when the player stops by itself or reaches the right thumb; the 100 ms
            // step means playback can pass the right thumb by up to about one tick.
            if (player.isPlaying() && pos < sb_slice.getRightProgress()) {
                handler.postDelayed(this, 100);
            } else {
                stopPlaying();
            }
        }
    };

    private void stopPlaying() {
        // Removing callbacks first keeps a queued tick from running after the stop.
        handler.removeCallbacks(progressTick);
        // player is null after a failed open or after onDestroy.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        img_play.setImageResource(R.drawable.paly);
    }

    @Override
    public void seekBarValueChanged(long left, long right) {
        // The labels follow every change the bar reports, whether from a drag or a setter;
        // MGS_Utill.getDuration formats the milliseconds.
        tv_start.setText(MGS_Utill.getDuration((int) left));
        tv_end.setText(MGS_Utill.getDuration((int) right));
    }

    private void saveTrim() {
        stopPlaying();
        long start = sb_slice.getLeftProgress();
        // Both thumbs are in milliseconds, so length is the kept span, and with a zero minimum gap
        // it can be 0.
        long length = sb_slice.getRightProgress() - start;
        if (length <= 0) {
            Toast.makeText(this, "Select a part of the song", Toast.LENGTH_SHORT).show();
            return;
        }
        File audioFolder = new File(new File(Environment.getExternalStorageDirectory(),
                getString(R.string.app_folder)), getString(R.string.audio));
        audioFolder.mkdirs();
        // The timestamp gives each saved trim its own file name.
        final File output = new File(audioFolder, "Trim_" + System.currentTimeMillis() + ".mp3");
        // -ss and -t come after -i, in seconds with three decimals and a US locale so the decimal
        // mark is a dot. Thumbs at 12500 and 42000 ms give -ss 12.500 -t 29.500. -vn drops any
        // video stream so that only audio is encoded to mp3.
        String[] cmd = {"-y", "-i", inputPath, "-ss", String.format(Locale.US, "%.3f", start / 1000f),
                "-t", String.format(Locale.US, "%.3f", length / 1000f), "-vn", "-acodec", "libmp3lame",
                output.getAbsolutePath()};
        pd = new ProgressDialog(this);
        pd.setMessage("Saving Audio");
        // The dialog cannot be cancelled while FFmpeg writes the file; onFinish or the catch below
        // dismisses it.
        pd.setCancelable(false);
        pd.show();
        try {
            FFmpeg.getInstance(this).execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // The path goes back through this static field rather than in the result
                    // Intent.
                    MGS_Utill.trim_audio_path = output.getAbsolutePath();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(String s) {
                    Log.e("onFailure", "" + s);
                    Toast.makeText(MGS_RingdroidEditActivity.this, "Audio trim failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    pd.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            pd.dismiss();
            // The FFmpeg instance runs one command at a time and refuses a second with this
            // exception.
            Toast.makeText(this, "Please wait, another task is running", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always cancels; a successful trim calls finish itself after setting RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the screen stops the preview and its ticks but keeps the player for when the
        // screen returns.
        if (player != null) {
            stopPlaying();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ticks are removed before release so none can call into a released player.
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
