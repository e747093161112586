/*
 * Lets the user pick a rectangle on a playing video and exports a copy in which everything outside
 * that rectangle is box-blurred, using an FFmpeg binary. onCreate sizes the views to the screen,
 * loads the FFmpeg binary and reads the video path from the "uri" extra. Once storage permission
 * is granted, initPlayer connects the player to the crop view and the slice seek bar, whose
 * callbacks keep playback inside the chosen range. The done button runs Video_Blur, which shows
 * the progress overlay and calls handleBlurCrop to build the filter command. executeBlurCommand
 * runs that command and, on success, opens the share screen with the output file.
 */
package com.quabemex.photovideoeditorwithsong;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.exoplayer2.util.Util;
import com.pritafen.videocropper.cropview.window.MGS_CropVideoView;
import com.pritafen.videocropper.player.MGS_VideoPlayer;
import com.pritafen.videocropper.view.MGS_VideoSliceSeekBarH;

import java.io.File;
import java.io.IOException;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the player's progress listener and the slice seek bar's change listener, so playback
 * position and the left/right thumbs stay linked in both directions.
 */
public class MGS_Video_Blur_Activity extends AppCompatActivity implements MGS_VideoPlayer.OnProgressUpdateListener, MGS_VideoSliceSeekBarH.SeekBarChangeListener {

    Button btn_free, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_10;

    ImageView img_back, img_play, img_done, img_free, img_ratio, img_progress;
    RelativeLayout relative_content, relative_top, relative_video, relative_ratio, relative_progress, relative_seek, relative_bottom, relative_text;

    /**
     * Subfolder of root that receives the exported videos; both folders are created in onCreate if
     * absent.
     */
    File blurFolder;
    File root;

    MGS_CropVideoView cropVideoView;
    MGS_VideoPlayer mVideoPlayer;

    DisplayMetrics metrics;
    int screenheight;
    int screenwidth;
    /**
     * Video path taken from the "uri" extra; while it is null, no player is created and the pause
     * calls in the handlers are skipped.
     */
    String path;

    private static final int STORAGE_REQUEST = 100;

    private TextView mTvEnd, mTvStart;
    private TextView tv_progress, tv_toolbar;
    private MGS_VideoSliceSeekBarH mTmbProgress;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    String[] cmd;
    /**
     * inputpath is set from path only when the extra is present; outputpath is fixed once per
     * activity instance in onCreate and reused by every export and delete.
     */
    String inputpath, outputpath;
    FFmpeg ffmpeg;

    /**
     * Trim range in milliseconds, read from the seek bar's thumbs inside handleBlurCrop.
     */
    long startCrop;
    long durationCrop;

    /**
     * Hold the last ratio pair chosen by a button, 0:0 until one is pressed; the free button
     * leaves them unchanged.
     */
    int aspect_x = 0, aspect_y = 0;
    boolean isVideoPlaying = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_video_blur);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Layout sizes below are scaled from a 1080x1920 design to these pixel sizes with integer
        // arithmetic.
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Creates the app folder and its blur subfolder on external storage before any export can
        // write into them.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!root.exists()) {
            root.mkdirs();
        }


        blurFolder = new File(root, getResources().getString(R.string.video_blur));
        if (!blurFolder.exists()) {
            blurFolder.mkdirs();
        }

        // The millisecond timestamp gives each activity instance its own output name, so the
        // delete below only runs when a file with that exact name already exists.
        File blurfile = new File(blurFolder, "Blur_" + System.currentTimeMillis() + ".mp4");
        if (blurfile.exists()) {
            blurfile.delete();
        }
        outputpath = blurfile.getAbsolutePath();


        // The binary has to load before executeBlurCommand can run a command; a load failure shows
        // a dialog that ends the activity.
        ffmpeg = FFmpeg.getInstance(MGS_Video_Blur_Activity.this);
        loadFFMpegBinary();

        cropVideoView = (MGS_CropVideoView) findViewById(R.id.cropVideoView);
        mTmbProgress = (MGS_VideoSliceSeekBarH) findViewById(R.id.tmbProgress);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_play = (ImageView) findViewById(R.id.img_play);
        img_done = (ImageView) findViewById(R.id.img_done);


        relative_video = (RelativeLayout) findViewById(R.id.relative_video);
        relative_ratio = (RelativeLayout) findViewById(R.id.layout_ratio);
        relative_progress = (RelativeLayout) findViewById(R.id.relative_progress);
        relative_seek = (RelativeLayout) findViewById(R.id.relative_seek);
        relative_bottom = (RelativeLayout) findViewById(R.id.relative_bottom);
        relative_text = (RelativeLayout) findViewById(R.id.relative_text);
        relative_top = (RelativeLayout) findViewById(R.id.relative_top);

        img_progress = (ImageView) findViewById(R.id.img_progress);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(img_progress);
        // Plays the animated drawable into img_progress through a Glide target, which is needed
        // for the animation to run.
        Glide.with(this).load(R.drawable.pro_1).into(imageViewTarget);

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) relative_text.getLayoutParams();
        // For a 720x1280 screen this gives 720*1000/1080 = 666 px wide (truncated) and
        // 1280*300/1920 = 200 px high.
        rl.width = screenwidth * 1000 / 1080;
        rl.height = screenheight * 300 / 1920;
        relative_text.setLayoutParams(rl);

        RelativeLayout.LayoutParams imgrl = (RelativeLayout.LayoutParams) img_progress.getLayoutParams();
        imgrl.width = screenwidth * 400 / 1080;
        imgrl.height = screenheight * 300 / 1920;
        img_progress.setLayoutParams(imgrl);

        RelativeLayout.LayoutParams tab = (RelativeLayout.LayoutParams) relative_top.getLayoutParams();
        tab.width = screenwidth * 1080 / 1080;
        tab.height = screenheight * 400 / 1920;
        tab.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relative_top.setLayoutParams(tab);


        btn_free = (Button) findViewById(R.id.btn_free);
        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_2 = (Button) findViewById(R.id.btn_2);
        btn_3 = (Button) findViewById(R.id.btn_3);
        btn_4 = (Button) findViewById(R.id.btn_4);
        btn_5 = (Button) findViewById(R.id.btn_5);
        btn_6 = (Button) findViewById(R.id.btn_6);
        btn_7 = (Button) findViewById(R.id.btn_7);
        btn_8 = (Button) findViewById(R.id.btn_8);
        btn_9 = (Button) findViewById(R.id.btn_9);
        btn_10 = (Button) findViewById(R.id.btn_10);


        tv_progress = (TextView) findViewById(R.id.tv_progress);
        mTvEnd = (TextView) findViewById(R.id.tv_end);
        mTmbProgress = (MGS_VideoSliceSeekBarH) findViewById(R.id.tmbProgress);
        mTvStart = (TextView) findViewById(R.id.tv_start);

        // The seek bar keeps its parent's width and gets 99/1920 of the screen height, e.g. 66 px
        // on a 1280 px screen.
        LinearLayout.LayoutParams seekBarParams = (LinearLayout.LayoutParams) mTmbProgress.getLayoutParams();
        seekBarParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        seekBarParams.height = screenheight * 99 / 1920;
        mTmbProgress.setLayoutParams(seekBarParams);


        RelativeLayout.LayoutParams videol = (RelativeLayout.LayoutParams) relative_video.getLayoutParams();
        // The video area is given the whole screen; the top and bottom bars below are pinned to
        // the parent's edges over it.
        videol.width = screenwidth;
        videol.height = screenheight;

        relative_video.setLayoutParams(videol);

        LinearLayout.LayoutParams back = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        back.width = screenwidth * 90 / 1080;
        back.height = screenheight * 90 / 1920;
        img_back.setLayoutParams(back);
        // img_done shares the same params object as img_back, so both icons always have the same
        // size.
        img_done.setLayoutParams(back);

        RelativeLayout.LayoutParams seekparam = (RelativeLayout.LayoutParams) relative_seek.getLayoutParams();
        seekparam.width = screenwidth * 1080 / 1080;
        seekparam.height = screenheight * 99 / 1920;
        relative_seek.setLayoutParams(seekparam);

        RelativeLayout.LayoutParams rlbottom = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        rlbottom.width = screenwidth * 1080 / 1080;
        rlbottom.height = screenheight * 180 / 1920;
        rlbottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relative_bottom.setLayoutParams(rlbottom);

        LinearLayout.LayoutParams playparam = (LinearLayout.LayoutParams) img_play.getLayoutParams();
        playparam.width = screenwidth * 49 / 1080;
        playparam.height = screenheight * 57 / 1920;
        playparam.gravity = Gravity.CENTER;
        img_play.setLayoutParams(playparam);


        Typeface tffont = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        tv_toolbar.setTypeface(tffont);
        mTvEnd.setTypeface(tffont);
        mTvStart.setTypeface(tffont);
        tv_progress.setTypeface(tffont);


        btn_1.setTypeface(tffont);
        btn_2.setTypeface(tffont);
        btn_3.setTypeface(tffont);
        btn_4.setTypeface(tffont);
        btn_5.setTypeface(tffont);
        btn_6.setTypeface(tffont);
        btn_7.setTypeface(tffont);
        btn_8.setTypeface(tffont);
        btn_9.setTypeface(tffont);
        btn_10.setTypeface(tffont);

        // One params object is shared by all eleven ratio buttons, so changing it later resizes
        // them all together.
        LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) btn_free.getLayoutParams();
        lparam.width = screenwidth * 155 / 1080;
        lparam.height = screenheight * 81 / 1920;
        lparam.gravity = Gravity.CENTER;
        btn_free.setLayoutParams(lparam);
        btn_1.setLayoutParams(lparam);
        btn_2.setLayoutParams(lparam);
        btn_3.setLayoutParams(lparam);
        btn_4.setLayoutParams(lparam);
        btn_5.setLayoutParams(lparam);
        btn_6.setLayoutParams(lparam);
        btn_7.setLayoutParams(lparam);
        btn_8.setLayoutParams(lparam);
        btn_9.setLayoutParams(lparam);
        btn_10.setLayoutParams(lparam);


        // Permission is requested only when a path arrives; without the extra, the player is never
        // created and play or done presses have no video to act on.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            path = bundle.getString("uri");
            Log.e("path", "" + path);
            if (path != null) {
                inputpath = path;
                requestStoragePermission();
            }
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses playback before either removing the overlay or leaving the screen.
                if (path != null && mVideoPlayer != null) {
                    mVideoPlayer.play(false);
                }

                // While an export shows the overlay, back stops it, deletes whatever part of the
                // output file exists and only hides the overlay; the activity stays open.
                if (relative_progress.getVisibility() == View.VISIBLE) {
                    ffmpeg.killRunningProcesses();
                    if (outputpath != null && new File(outputpath).exists()) {
                        new File(outputpath).delete();
                    }
                    relative_progress.setVisibility(View.GONE);
                } else {
                    // Otherwise it returns to the video list and finishes this activity instead of
                    // popping the back stack.
                    startActivity(new Intent(MGS_Video_Blur_Activity.this, MGS_Load_Videos_Activity.class));
                    finish();
                }
            }
        });

        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPlayer != null) {
                    playPause();
                }
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused first so the crop rectangle and the thumbs stop changing
                // while the command is built.
                if (path != null && mVideoPlayer != null) {
                    mVideoPlayer.play(false);
                }
                new Video_Blur().execute();
            }
        });


        btn_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each ratio button first resets every button to the unpressed look through
                // setImage, so exactly one appears selected afterwards.
                setImage();
                btn_free.setBackgroundResource(R.drawable.press_bg);
                btn_free.setTextColor(Color.WHITE);
                // Free mode lets the crop rectangle take any shape; the stored aspect pair is left
                // as it was.
                cropVideoView.setFixedAspectRatio(false);
            }
        });

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
                btn_1.setBackgroundResource(R.drawable.press_bg);
                btn_1.setTextColor(Color.WHITE);
                // Every fixed button turns ratio locking on before setting its pair; 4:6 and 6:4
                // give the same shapes as 2:3 and 3:2.
                cropVideoView.setFixedAspectRatio(true);
                aspect_x = 1;
                aspect_y = 1;
                cropVideoView.setAspectRatio(1, 1);
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
                btn_2.setBackgroundResource(R.drawable.press_bg);
                btn_2.setTextColor(Color.WHITE);
                cropVideoView.setFixedAspectRatio(true);
                aspect_x = 2;
                aspect_y = 3;
                cropVideoView.setAspectRatio(2, 3);
            }
        });

        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
                btn_3.setBackgroundResource(R.drawable.press_bg);
                btn_3.setTextColor(Color.WHITE);
                cropVideoView.setFixedAspectRatio(true);
                aspect_x = 3;
                aspect_y = 4;
                cropVideoView.setAspectRatio(3, 4);
            }
        });

        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
                btn_4.setBackgroundResource(R.drawable.press_bg);
                btn_4.setTextColor(Color.WHITE);
                cropVideoView.setFixedAspectRatio(true);
                aspect_x = 4;
                aspect_y = 3;
                cropVideoView.setAspectRatio(4, 3);
            }
        });

        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
                btn_5.setBackgroundResource(R.drawable.press_bg);
                btn_5.setTextColor(Color.WHITE);
                cropVideoView.setFixedAspectRatio(true);
                aspect_x = 4;
                aspect_y = 6;
                cropVideoView.setAspectRatio(4, 6);
            }
        });

        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
                btn_6.setBackgroundResource(R.drawable.press_bg);
                btn_6.setTextColor(Color.WHITE);
                cropVideoView.setFixedAspectRatio(true);

                aspect_x = 6;
                aspect_y = 4;
                cropVideoView.setAspectRatio(6, 4);
            }
        });

        btn_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
                btn_7.setBackgroundResource(R.drawable.press_bg);
                btn_7.setTextColor(Color.WHITE);
                cropVideoView.setFixedAspectRatio(true);
                aspect_x = 7;
                aspect_y = 8;
                cropVideoView.setAspectRatio(7, 8);
            }
        });

        btn_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
                btn_8.setBackgroundResource(R.drawable.press_bg);
                btn_8.setTextColor(Color.WHITE);
                cropVideoView.setFixedAspectRatio(true);
                aspect_x = 8;
                aspect_y = 7;
                cropVideoView.setAspectRatio(8, 7);
            }
        });

        btn_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
                btn_9.setBackgroundResource(R.drawable.press_bg);
                btn_9.setTextColor(Color.WHITE);
                cropVideoView.setFixedAspectRatio(true);
                aspect_x = 9;
                aspect_y = 16;
                cropVideoView.setAspectRatio(9, 16);
            }
        });

        btn_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
                btn_10.setBackgroundResource(R.drawable.press_bg);
                btn_10.setTextColor(Color.WHITE);
                cropVideoView.setFixedAspectRatio(true);
                aspect_x = 16;
                aspect_y = 9;
                cropVideoView.setAspectRatio(16, 9);
            }
        });


    }

    /**
     * Not cancelable, so the only way out is the ok button, which finishes the activity; used
     * whenever the FFmpeg binary cannot be loaded.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(MGS_Video_Blur_Activity.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Device Not Suppoted")
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Both failure paths lead to the same dialog: the handler's onFailure callback and an
     * FFmpegNotSupportedException thrown right away by loadBinary.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }


    /**
     * Builds an argument list that applies a single boxblur filter to the whole frame; for lumaRadius=5
     * and lumaPower=2 the result is ["-i", input, "-vf", "boxblur=5:2", output].
     */
    public static String[] cmdCreateVideo(String input, String output, int lumaRadius, int lumaPower) {
        List<String> cmd = new LinkedList<String>();
        cmd.add("-i");
        cmd.add(input);
        cmd.add("-vf");
        cmd.add("boxblur=" + lumaRadius + ":" + lumaPower);
        cmd.add(output);

        return cmd.toArray(new String[cmd.size()]);
    }


    /**
     * Runs the argument array through the shared FFmpeg instance; action 1 means a finished export
     * should open the share screen.
     */
    public void executeBlurCommand(String[] cmd, final int action) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String str) {
                    Log.e("onSuccess", "str" + str);
                    // Success only moves on when the output file exists; the path is passed to
                    // MGS_Share_Activity as the "path" extra and this activity finishes.
                    if (action == 1) {
                        if (new File(outputpath).exists()) {
                            relative_progress.setVisibility(View.GONE);
                            Intent i = new Intent(MGS_Video_Blur_Activity.this, MGS_Share_Activity.class);
                            i.putExtra("path", outputpath);
                            startActivity(i);
                            finish();

                        }
                    }
                }

                @Override
                public void onProgress(String str) {
                    Log.e("onProgress", "str" + str);
                }

                @Override
                public void onStart() {
                    Log.e("strt", "");
                }

                @Override
                public void onFinish() {
                    // Runs after both success and failure, so the progress overlay is hidden
                    // either way.
                    relative_progress.setVisibility(View.GONE);
                    Log.e("onFinish", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relative_progress.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here means playback does not continue while the activity is in the background.
        if (path != null && mVideoPlayer != null) {
            mVideoPlayer.play(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released with the screen, as onPause only pauses it.
        if (path != null && mVideoPlayer != null) {
            mVideoPlayer.getPlayer().release();
        }
    }

    @Override
    public void onBackPressed() {
        if (path != null && mVideoPlayer != null) {
            mVideoPlayer.play(false);
        }
        // Same rule as the back icon: during an export, back stops it, deletes the partial output
        // and hides the overlay rather than leaving.
        if (relative_progress.getVisibility() == View.VISIBLE) {
            ffmpeg.killRunningProcesses();
            if (outputpath != null && new File(outputpath).exists()) {
                new File(outputpath).delete();
            }
            relative_progress.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            startActivity(new Intent(this, MGS_Load_Videos_Activity.class));
            finish();
        }
    }


    @Override
    public void onProgressUpdate(long currentPosition, long duration, long bufferedPosition) {
        // Moves the seek bar's playing marker on every update from the player.
        mTmbProgress.videoPlayingProgress(currentPosition);
        // Stop playback once the right thumb of the slice is reached
        if (mVideoPlayer.isPlaying() && currentPosition >= mTmbProgress.getRightProgress()) {
            playPause();
        }
        // Clears the slice block and the status thumb on every update.
        mTmbProgress.setSliceBlocked(false);
        mTmbProgress.removeVideoStatusThumb();
    }

    /**
     * Called once the duration is known: registers this activity for thumb changes and spans the
     * thumbs over the whole video, from 0 to duration.
     */
    @Override
    public void onFirstTimeUpdate(long duration, long currentPosition) {
        mTmbProgress.setSeekBarChangeListener(this);
        mTmbProgress.setMaxValue(duration);
        mTmbProgress.setLeftProgress(0);
        mTmbProgress.setRightProgress(duration);
        // A minimum gap of 0 lets the two thumbs meet.
        mTmbProgress.setProgressMinDiff(0);
    }

    @Override
    public void seekBarValueChanged(long leftThumb, long rightThumb) {
        // Playback seeks only when the selected thumb is 1; dragging the other thumb just updates
        // its label.
        if (mTmbProgress.getSelectedThumb() == 1) {
            mVideoPlayer.seekTo(leftThumb);
        }
        // Both labels share formatBuilder and formatter, so each text is taken from
        // getStringForTime before the next call reuses the buffer.
        mTvEnd.setText(Util.getStringForTime(formatBuilder, formatter, rightThumb));
        mTvStart.setText(Util.getStringForTime(formatBuilder, formatter, leftThumb));
    }

    private void playPause() {
        // Records the state playback is about to enter: true when the video is about to start,
        // false when it is about to pause.
        isVideoPlaying = !mVideoPlayer.isPlaying();
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            mTmbProgress.setSliceBlocked(false);
            mTmbProgress.removeVideoStatusThumb();
            img_play.setImageResource(R.drawable.play_anim);
        } else {
            // Playback always restarts from the left thumb, so with thumbs at 2000 and 8000 ms
            // play runs from 2000 ms and onProgressUpdate stops it at 8000 ms.
            mVideoPlayer.seekTo(mTmbProgress.getLeftProgress());
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            mTmbProgress.videoPlayingProgress(mTmbProgress.getLeftProgress());
            img_play.setImageResource(R.drawable.pause_anim);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On a grant the player is built from path; on a denial only a toast is shown and no
        // player is created.
        if (requestCode == STORAGE_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initPlayer(path);
            } else {
                Toast.makeText(this, "You must grant a write storage permission to use this functionality", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestStoragePermission() {
        // When permission is already held, initPlayer runs right away; otherwise it runs later
        // from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
        } else {
            initPlayer(path);
        }
    }

    private void initPlayer(String videoPath) {
        // Checks that the file exists before building a player, so a missing file leaves
        // mVideoPlayer null and only shows a toast.
        if (!new File(videoPath).exists()) {
            Toast.makeText(this, "File doesn't exists", Toast.LENGTH_SHORT).show();
            return;
        }
        mVideoPlayer = new MGS_VideoPlayer(MGS_Video_Blur_Activity.this);
        // The crop view draws frames from the same player that the seek bar controls.
        cropVideoView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, videoPath);
        mVideoPlayer.setUpdateListener(this);
        fetchVideoInfo(videoPath);
    }

    /**
     * Reads the video's width, height and rotation so the crop view can set up its bounds for that
     * frame.
     */
    private void fetchVideoInfo(String videoPath) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(videoPath).getAbsolutePath());
            // Integer.valueOf throws if a key returns null, and any exception here ends the method
            // with a message instead of calling initBounds.
            int videoW = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoH = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int videoR = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            cropVideoView.initBounds(videoW, videoH, videoR);
            retriever.release();
        } catch (Exception e) {
            Toast.makeText(this, "Can't read the video size", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the blur command from the crop rectangle and starts it; it is called from
     * Video_Blur's doInBackground.
     */
    public void handleBlurCrop() {
        Rect rect = cropVideoView.getCropRect();

        // The thumbs are in milliseconds, e.g. left 65432 and right 70900 give startCrop 65432 and
        // durationCrop 5468; only that range is exported.
        startCrop = mTmbProgress.getLeftProgress();
        durationCrop = mTmbProgress.getRightProgress() - mTmbProgress.getLeftProgress();

        // Whole seconds only, as getStringForTime rounds to the nearest second.
        String startT = Util.getStringForTime(formatBuilder, formatter, startCrop / 1000 * 1000);
        String durationT = Util.getStringForTime(formatBuilder, formatter, durationCrop / 1000 * 1000);

        // Adds the millisecond remainder after the formatted time, e.g. 65432 ms becomes "01:05"
        // plus ".432", and 65005 ms "01:05" plus ".005".
        String startT1 = startT + "." + String.format(Locale.US, "%03d", startCrop % 1000);
        String durationT1 = durationT + "." + String.format(Locale.US, "%03d", durationCrop % 1000);

        String cropCmd = String.format("crop=%d:%d:%d:%d", rect.right, rect.bottom, rect.left, rect.top);
        // The filter graph blurs one copy of the frame as [bg], crops the chosen region out of
        // another copy as [fg], then places [fg] back on [bg] at the rectangle's left and top
        // offsets, so only that region stays sharp.
        String overlayCmd = String.format("overlay=%d:%d[v]", rect.left, rect.top);
        Log.e("crop", "" + cropCmd);

        // The audio check decides whether the input's audio stream is mapped into the output
        // alongside [v].
        if (inputpath != null && isVideoHaveAudioTrack(inputpath)) {
            if (inputpath != null && outputpath != null) {
                // Video is re-encoded with libx264 because it is filtered; +faststart moves the
                // MP4 index to the front of the file so playback can begin before the whole file
                // is read.
                cmd = new String[]{
                        "-y", "-ss", startT1, "-t", durationT1,
                        "-i", inputpath,
                        "-filter_complex", "[0:v]boxblur=10[bg];[0:v]" + cropCmd + "[fg];[bg][fg]" + overlayCmd,
                        "-map", "[v]",
                        "-map", "0:a",
                        "-c:v", "libx264",
                        "-c:a", "copy",
                        "-movflags", "+faststart", outputpath};
                executeBlurCommand(cmd, 1);
            }
        } else {
            if (inputpath != null && outputpath != null) {
                cmd = new String[]{
                        "-y", "-ss", startT1, "-t", durationT1,
                        "-i", inputpath,
                        "-filter_complex", "[0:v]boxblur=10[bg];[0:v]" + cropCmd + "[fg];[bg][fg]" + overlayCmd,
                        "-map", "[v]",
                        "-c:v", "libx264",
                        "-c:a", "copy",
                        "-movflags", "+faststart", outputpath};
                executeBlurCommand(cmd, 1);
            }
        }
    }

    /**
     * Reports true only when the metadata value is exactly "yes"; a missing key gives null, which
     * counts as no audio.
     */
    private boolean isVideoHaveAudioTrack(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);

        String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasAudio != null && hasAudio.equals("yes");
    }

    /**
     * Returns every ratio button to the unpressed background and black text; the caller then
     * highlights the one that was clicked.
     */
    public void setImage() {
        btn_free.setBackgroundResource(R.drawable.unpress_bg);
        btn_1.setBackgroundResource(R.drawable.unpress_bg);
        btn_2.setBackgroundResource(R.drawable.unpress_bg);
        btn_3.setBackgroundResource(R.drawable.unpress_bg);
        btn_4.setBackgroundResource(R.drawable.unpress_bg);
        btn_5.setBackgroundResource(R.drawable.unpress_bg);
        btn_6.setBackgroundResource(R.drawable.unpress_bg);
        btn_7.setBackgroundResource(R.drawable.unpress_bg);
        btn_8.setBackgroundResource(R.drawable.unpress_bg);
        btn_9.setBackgroundResource(R.drawable.unpress_bg);
        btn_10.setBackgroundResource(R.drawable.unpress_bg);


        btn_free.setTextColor(Color.BLACK);
        btn_1.setTextColor(Color.BLACK);
        btn_2.setTextColor(Color.BLACK);
        btn_3.setTextColor(Color.BLACK);
        btn_4.setTextColor(Color.BLACK);
        btn_5.setTextColor(Color.BLACK);
        btn_6.setTextColor(Color.BLACK);
        btn_7.setTextColor(Color.BLACK);
        btn_8.setTextColor(Color.BLACK);
        btn_9.setTextColor(Color.BLACK);
        btn_10.setTextColor(Color.BLACK);
    }

    /**
     * Wraps handleBlurCrop so the blocking dialog and the overlay appear before the command is
     * built.
     */
    public class Video_Blur extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... voids) {
            handleBlurCrop();
            return null;
        }

        /**
         * The dialog closes once handleBlurCrop returns; the overlay stays until the FFmpeg
         * handler's onFinish or a back press hides it.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd != null) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so back presses do not close this dialog while it is showing.
            pd = new ProgressDialog(MGS_Video_Blur_Activity.this);
            pd.setMessage("Create Blur Video");
            pd.setCancelable(false);
            pd.show();

            // The visible overlay is the flag that the back handlers check to know an export is in
            // progress.
            relative_progress.setVisibility(View.VISIBLE);
        }
    }

}
