/*
 * Turns the slideshow into a video. Once MGS_SlideShow_Service has rendered every frame, the
 * frames in MGS_PreferenceManager.videoImages (preview order, 30 per slide pair) are listed in a
 * concat file in MGS_SlideShow_Activity.imgDir and read at 30 frames per `seconds`, so each pair
 * lasts as long as in the preview. FFmpeg encodes them with the song (looped, cut to the video)
 * into MGS_SlideShow_Activity.outputPath, then MGS_AddThemeActivity opens with that video.
 */
package com.quabemex.photovideoeditorwithsong;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.pritafen.service.MGS_SlideShow_Service;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MGS_SlideShow_Creation extends AppCompatActivity {
    TextView tv_progress;
    FFmpeg ffmpeg;
    /**
     * The Application that holds the shared frame list.
     */
    MGS_PreferenceManager application;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_slideshow_creation);
        // Keeps the screen on while the frames render and the encode runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_progress.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font.otf"));

        application = MGS_PreferenceManager.getInstance();
        ffmpeg = FFmpeg.getInstance(this);
        // Runs the first check at once instead of after a delay.
        waitForFrames.run();
    }

    // Polls until the service has written all frames (or until a running command has ended)
    Runnable waitForFrames = new Runnable() {
        @Override
        public void run() {
            // isImageComplete and animprogress are statics written by the service; this poll reads
            // them every 500 ms on the main thread.
            if (MGS_SlideShow_Service.isImageComplete) {
                createVideo();
            } else {
                tv_progress.setText("Apply Theme Please Wait :- " + MGS_SlideShow_Service.animprogress + "/100");
                handler.postDelayed(this, 500);
            }
        }
    };

    private void createVideo() {
        // The copy gives the list file one fixed snapshot of the shared frame list.
        ArrayList<String> frames = new ArrayList<>(application.videoImages);
        File list = new File(MGS_SlideShow_Activity.imgDir, "frames.txt");
        try {
            if (frames.isEmpty()) {
                // An empty list takes the same failure path as a write error.
                throw new IOException("no frames");
            }
            FileWriter writer = new FileWriter(list);
            for (String frame : frames) {
                // Each path is written as a concat line in single quotes. An embedded quote is
                // closed, escaped and reopened, so it's becomes 'it'\''s'.
                writer.write("file '" + frame.replace("'", "'\\''") + "'\n");
            }
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            failed();
            return;
        }
        tv_progress.setText("Creating Video Please Wait");

        // -r before -i sets the input rate of the image list. With seconds = 2 it is 30/2 = 15
        // frames per second, so the 30 frames of a pair last 2 seconds. -safe 0 lets the list hold
        // absolute paths.
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList("-y", "-r", "30/" + MGS_SlideShow_Activity.seconds,
                "-f", "concat", "-safe", "0", "-i", list.getAbsolutePath()));
        String audio = MGS_SlideShow_Activity.audiopath;
        if (audio != null && new File(audio).exists()) {
            // -stream_loop -1 repeats the song without end and -shortest stops at the end of the
            // video, so the audio never outlasts the frames. Without an existing song file, the
            // video has no audio.
            cmd.addAll(Arrays.asList("-stream_loop", "-1", "-i", audio, "-c:a", "aac", "-shortest"));
        }
        // The scale filter rounds each dimension down to an even number, as libx264 with yuv420p
        // needs; 721 x 540 becomes 720 x 540.
        cmd.addAll(Arrays.asList("-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                MGS_SlideShow_Activity.outputPath));
        try {
            ffmpeg.execute(cmd.toArray(new String[cmd.size()]), new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // A screen that is already closing does not open the next one.
                    if (isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent(MGS_SlideShow_Creation.this, MGS_AddThemeActivity.class);
                    intent.putExtra("path", MGS_SlideShow_Activity.outputPath);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(String s) {
                    Log.e("onFailure", "" + s);
                    failed();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When another command is running, the step retries through waitForFrames in 500 ms,
            // which calls createVideo again because the frames are already complete.
            handler.postDelayed(waitForFrames, 500);
        }
    }

    private void failed() {
        Toast.makeText(this, "Video creation failed", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling once the screen is gone.
        handler.removeCallbacks(waitForFrames);
    }
}
