/*
 * Lets the user choose a start and end point on a video and cuts that span into a new MP4 with
 * FFmpeg. On startup it sizes the views from the screen dimensions, prepares the output folder and
 * file name, loads the FFmpeg binary, and asks for storage permission before building the player.
 * The player's progress callbacks move the slice seek bar, and the bar's thumb callbacks write the
 * static startPos and endPos that cmdCreateVideo later reads. The done button runs VideoTrim, and
 * when the command succeeds MGS_Share_Activity opens with the output path.
 */
package com.quabemex.photovideoeditorwithsong;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.pritafen.videocropper.player.MGS_VideoPlayer;
import com.pritafen.videocropper.view.MGS_VideoSliceSeekBarH;

import java.io.File;
import java.io.IOException;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MGS_Trim_Activity extends AppCompatActivity implements MGS_VideoPlayer.OnProgressUpdateListener, MGS_VideoSliceSeekBarH.SeekBarChangeListener {

    int screenheight, screenwidth;
    DisplayMetrics metrics;
    FFmpeg ffmpeg;
    /**
     * Absolute path of the trimmed MP4, chosen once in onCreate. The back handlers delete this
     * file when a trim is abandoned, and the success callback passes it on to the share screen.
     */
    String outputpath;
    File root, trimFolder;
    private static final int STORAGE_REQUEST = 100;
    RelativeLayout relative_top, relative_bottom, relative_video, relative_progress, relative_text, relative_videoplayer;
    LinearLayout exo_button, exo_seek;
    ImageView img_progress, img_play, img_back, img_done;
    ImageButton exo_rew, exo_repeat_toggle, exo_play, exo_pause, exo_ffwd;
    VideoView videoview;
    TextView tv_toolbar, tv_progress, exo_position, exo_duration;
    PlayerView playerview;

    int pos = 0;
    /**
     * Set by playPause to the state that playback is switching into.
     */
    boolean isVideoPlaying = false;
    private TextView mTvDuration, mTvProgress;
    /**
     * path holds the uri extra, and inputpath is a copy of it that is used as the FFmpeg input.
     */
    String path, inputpath;
    DefaultTimeBar exo_progress;
    /**
     * Stays null until initPlayer succeeds, which is why the click and lifecycle handlers check it
     * before use.
     */
    MGS_VideoPlayer mVideoPlayer;


    /**
     * Selection bounds in milliseconds, kept static so the static cmdCreateVideo can read them.
     * They are set by onFirstTimeUpdate and seekBarValueChanged.
     */
    static long startPos;
    static long endPos;
    /**
     * Buffer and formatter shared by every Util.getStringForTime call that rewrites the thumb
     * labels.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private MGS_VideoSliceSeekBarH mTmbProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_trim1);
        // Keeps the screen on while the preview plays or the trim runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());


        videoview = (VideoView) findViewById(R.id.videoview);
        exo_button = (LinearLayout) findViewById(R.id.exo_button);
        exo_seek = (LinearLayout) findViewById(R.id.exo_seekbar);
        exo_rew = (ImageButton) findViewById(R.id.exo_rew);
        exo_repeat_toggle = (ImageButton) findViewById(R.id.exo_repeat_toggle);
        exo_play = (ImageButton) findViewById(R.id.exo_play);
        exo_pause = (ImageButton) findViewById(R.id.exo_pause);
        exo_ffwd = (ImageButton) findViewById(R.id.exo_ffwd);
        exo_position = (TextView) findViewById(R.id.exo_position);
        exo_duration = (TextView) findViewById(R.id.exo_duration);


        tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        relative_text = (RelativeLayout) findViewById(R.id.relative_text);
        relative_bottom = (RelativeLayout) findViewById(R.id.relative_bottom);
        relative_top = (RelativeLayout) findViewById(R.id.relative_top);
        img_progress = (ImageView) findViewById(R.id.img_progress);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(img_progress);
        Glide.with(this).load(R.drawable.pro_3).into(imageViewTarget);
        // The sizes below are scaled from a 1080x1920 reference layout. On a 720x1280 screen this
        // box becomes 720*1000/1080 = 666 by 1280*300/1920 = 200 pixels, with integer division
        // dropping the fraction.
        RelativeLayout.LayoutParams loader_view_layoutparam = (RelativeLayout.LayoutParams) relative_text.getLayoutParams();
        loader_view_layoutparam.width = screenwidth * 1000 / 1080;
        loader_view_layoutparam.height = screenheight * 300 / 1920;
        relative_text.setLayoutParams(loader_view_layoutparam);
        RelativeLayout.LayoutParams progress_layoutparam = (RelativeLayout.LayoutParams) img_progress.getLayoutParams();
        progress_layoutparam.width = screenwidth * 944 / 1080;
        progress_layoutparam.height = screenheight * 600 / 1920;
        img_progress.setLayoutParams(progress_layoutparam);
        RelativeLayout.LayoutParams top_relative_layout_params = (RelativeLayout.LayoutParams) relative_top.getLayoutParams();
        top_relative_layout_params.width = screenwidth * 1080 / 1080;
        top_relative_layout_params.height = screenheight * 650 / 1920;
        top_relative_layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relative_top.setLayoutParams(top_relative_layout_params);
        RelativeLayout.LayoutParams bottom_relative_layout_params = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        bottom_relative_layout_params.width = screenwidth * 1080 / 1080;
        bottom_relative_layout_params.height = screenheight * 180 / 1920;
        bottom_relative_layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relative_bottom.setLayoutParams(bottom_relative_layout_params);
        LinearLayout.LayoutParams button_relative_layout_params = (LinearLayout.LayoutParams) exo_seek.getLayoutParams();
        button_relative_layout_params.width = screenwidth * 1080 / 1080;
        button_relative_layout_params.height = screenheight * 99 / 1920;
        exo_seek.setLayoutParams(button_relative_layout_params);
        // exo_button gets the same params object as exo_seek, so both share one size.
        exo_button.setLayoutParams(button_relative_layout_params);

        // Output goes in a trim subfolder under the app folder on external storage, and mkdirs
        // creates any missing parent directories.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!root.exists()) {
            root.mkdirs();
        }
        trimFolder = new File(root, getResources().getString(R.string.trim));
        if (!trimFolder.exists()) {
            trimFolder.mkdirs();
        }


        // The current time in milliseconds makes the name differ per launch. Any existing file
        // with that name is removed before FFmpeg writes to it.
        File file = new File(trimFolder, "TRIM_" + System.currentTimeMillis() + ".mp4");
        if (file.exists()) {
            file.delete();
        }
        outputpath = file.getAbsolutePath();


        // The binary is loaded up front. If it fails to load or the device is unsupported, a
        // dialog ends the activity.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();

        relative_video = (RelativeLayout) findViewById(R.id.relative_video);
        relative_progress = (RelativeLayout) findViewById(R.id.relative_progress);
        relative_videoplayer = (RelativeLayout) findViewById(R.id.relative_videoplayer);
        img_play = (ImageView) findViewById(R.id.img_play);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_done = (ImageView) findViewById(R.id.img_done);
        LinearLayout.LayoutParams button_layoutparam = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        button_layoutparam.width = screenwidth * 90 / 1080;
        button_layoutparam.height = screenheight * 90 / 1920;
        img_back.setLayoutParams(button_layoutparam);
        img_done.setLayoutParams(button_layoutparam);
        LinearLayout.LayoutParams play_layoutparam = (LinearLayout.LayoutParams) img_play.getLayoutParams();
        play_layoutparam.width = screenwidth * 134 / 1080;
        play_layoutparam.height = screenheight * 134 / 1920;
        play_layoutparam.gravity = Gravity.CENTER;
        img_play.setLayoutParams(play_layoutparam);

        playerview = (PlayerView) findViewById(R.id.playerview);
        // The repeat toggle offers only the repeat-one mode.
        playerview.setRepeatToggleModes(Player.REPEAT_MODE_ONE);

        mTvDuration = (TextView) findViewById(R.id.tvDuration);
        mTmbProgress = (MGS_VideoSliceSeekBarH) findViewById(R.id.tmbProgress);
        mTvProgress = (TextView) findViewById(R.id.tvProgress);
        // Thumb moves on the slice bar are reported back to this activity through
        // seekBarValueChanged.
        mTmbProgress.setSeekBarChangeListener(this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        tv_toolbar.setTypeface(tf);
        mTvDuration.setTypeface(tf);
        mTvProgress.setTypeface(tf);
        tv_progress.setTypeface(tf);
        exo_position.setTypeface(tf);
        exo_duration.setTypeface(tf);
        LinearLayout.LayoutParams ffwd_btn_layoutparam = (LinearLayout.LayoutParams) exo_ffwd.getLayoutParams();
        ffwd_btn_layoutparam.width = screenwidth * 77 / 1080;
        ffwd_btn_layoutparam.height = screenheight * 68 / 1920;
        ffwd_btn_layoutparam.gravity = Gravity.CENTER;
        exo_ffwd.setLayoutParams(ffwd_btn_layoutparam);
        LinearLayout.LayoutParams pause_btn_layoutparam = (LinearLayout.LayoutParams) exo_pause.getLayoutParams();
        pause_btn_layoutparam.width = screenwidth * 77 / 1080;
        pause_btn_layoutparam.height = screenheight * 68 / 1920;
        pause_btn_layoutparam.gravity = Gravity.CENTER;
        exo_pause.setLayoutParams(pause_btn_layoutparam);
        LinearLayout.LayoutParams play_btn_layoutparam = (LinearLayout.LayoutParams) exo_play.getLayoutParams();
        play_btn_layoutparam.width = screenwidth * 77 / 1080;
        play_btn_layoutparam.height = screenheight * 68 / 1920;
        play_btn_layoutparam.gravity = Gravity.CENTER;
        exo_play.setLayoutParams(play_btn_layoutparam);
        LinearLayout.LayoutParams rew_btn_layoutparam = (LinearLayout.LayoutParams) exo_rew.getLayoutParams();
        rew_btn_layoutparam.width = screenwidth * 77 / 1080;
        rew_btn_layoutparam.height = screenheight * 68 / 1920;
        rew_btn_layoutparam.gravity = Gravity.CENTER;
        exo_rew.setLayoutParams(rew_btn_layoutparam);
        LinearLayout.LayoutParams repeat_btn_layoutparam = (LinearLayout.LayoutParams) exo_repeat_toggle.getLayoutParams();
        repeat_btn_layoutparam.width = screenwidth * 77 / 1080;
        repeat_btn_layoutparam.height = screenheight * 68 / 1920;
        repeat_btn_layoutparam.gravity = Gravity.CENTER;
        exo_repeat_toggle.setLayoutParams(repeat_btn_layoutparam);


        // The video to trim arrives as the uri extra. Without that extra no permission is
        // requested and no player is built, so mVideoPlayer stays null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            path = b.getString("uri");
            pos = b.getInt("videoposition");
            Log.e("path", "" + path);
            if (path != null) {
                inputpath = path;
                if (inputpath != null) {

                    requestStoragePermission();

                }

            }
        }
        // While the progress overlay is showing, back stops the trim, discards the partial output
        // file and hides the overlay instead of leaving. Otherwise it returns to the video list and
        // finishes this activity.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (path != null && mVideoPlayer != null) {
                    mVideoPlayer.play(false);
                }
                if (relative_progress.getVisibility() == View.VISIBLE) {
                    ffmpeg.killRunningProcesses();
                    if (outputpath != null) {
                        if (new File(outputpath).exists()) {
                            new File(outputpath).delete();
                        }
                    }
                    relative_progress.setVisibility(View.GONE);
                } else {
                    startActivity(new Intent(MGS_Trim_Activity.this, MGS_Load_Videos_Activity.class));
                    finish();
                }
            }
        });

        img_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mVideoPlayer != null) {
                    playPause();
                }

            }
        });
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (path != null && mVideoPlayer != null) {
                    mVideoPlayer.play(false);
                }
                // Each tap starts a new VideoTrim task that uses the current startPos and endPos.
                new VideoTrim().execute();
            }
        });


    }

    /**
     * Shows a non-cancelable dialog whose only button finishes the activity; it is used when
     * FFmpeg cannot run on this device.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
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
     * The asynchronous failure callback and the synchronous not-supported exception both lead to
     * the same dialog.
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
     * Receives player positions in milliseconds. It moves the bar's playhead and pauses once
     * playback reaches the right thumb, so the preview never runs past the selected end. For
     * example, with the right thumb at 8000, a report of 8010 triggers playPause.
     */
    @Override
    public void onProgressUpdate(long currentPos, long duration, long bufferedPosition) {


        mTmbProgress.videoPlayingProgress(currentPos);
        if (mVideoPlayer.isPlaying() && currentPos >= mTmbProgress.getRightProgress()) {
            playPause();
        }
        mTmbProgress.setSliceBlocked(false);
        mTmbProgress.removeVideoStatusThumb();

    }

    /**
     * Runs once the duration is known. The bar spans 0 to duration with both thumbs at its ends
     * and no minimum gap, and startPos and endPos are set to match, so an untouched selection
     * trims the whole clip.
     */
    @Override
    public void onFirstTimeUpdate(long duration, long currentPosition) {
        mTmbProgress.setSeekBarChangeListener(this);
        mTmbProgress.setMaxValue(duration);
        mTmbProgress.setLeftProgress(0);
        mTmbProgress.setRightProgress(duration);
        mTmbProgress.setProgressMinDiff(0);
        startPos = 0;
        endPos = duration;
    }

    /**
     * The preview jumps to the new left position only while thumb 1 is being dragged. Both bounds
     * are always stored, and the labels show the right thumb as the duration and the left thumb as
     * the progress.
     */
    @Override
    public void seekBarValueChanged(long leftThumb, long rightThumb) {
        if (mTmbProgress.getSelectedThumb() == 1 && mVideoPlayer != null) {
            mVideoPlayer.seekTo(leftThumb);
        }
        startPos = leftThumb;
        endPos = rightThumb;

        mTvDuration.setText(Util.getStringForTime(formatBuilder, formatter, rightThumb));
        mTvProgress.setText(Util.getStringForTime(formatBuilder, formatter, leftThumb));
    }

    /**
     * Toggles playback, computing isVideoPlaying from the state before the toggle. Pausing clears
     * the bar's playing marker. Resuming always restarts from the left thumb rather than from
     * where playback stopped, which keeps the preview inside the selection.
     */
    private void playPause() {
        isVideoPlaying = !mVideoPlayer.isPlaying();
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.play(!mVideoPlayer.isPlaying());

            mTmbProgress.setSliceBlocked(false);
            mTmbProgress.removeVideoStatusThumb();

            img_play.setImageResource(R.drawable.paly);
        } else {
            img_play.setImageResource(R.drawable.pause);


            mVideoPlayer.seekTo(mTmbProgress.getLeftProgress());
            mVideoPlayer.play(!mVideoPlayer.isPlaying());

            mTmbProgress.videoPlayingProgress(mTmbProgress.getLeftProgress());
            img_play.setImageResource(R.drawable.pause);

        }
    }

    /**
     * If the file is missing, shows a toast and leaves mVideoPlayer null. Otherwise it builds the
     * player, binds it to the view with controls hidden, loads the source, and registers this
     * activity for progress callbacks.
     */
    private void initPlayer(String filePath) {
        if (!new File(filePath).exists()) {
            Toast.makeText(this, "File doesn't exists", Toast.LENGTH_SHORT).show();
            return;
        }
        mVideoPlayer = new MGS_VideoPlayer(this);
        playerview.setPlayer(mVideoPlayer.getPlayer());
        playerview.hideController();
        mVideoPlayer.initMediaSource(this, filePath);
        mVideoPlayer.setUpdateListener(this);
        fetchVideoInfo(filePath);
    }


    /**
     * Reads the width, height and rotation from the file's metadata. Integer.valueOf throws if any
     * key comes back null or non-numeric.
     */
    private void fetchVideoInfo(String path) {
        int width, height, rotation;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(new File(path).getAbsolutePath());
        width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the result of the storage request: if permission is granted the player is built, and
     * if it is denied a toast appears and no player is made.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_REQUEST: {
                // An empty result array, as when the request is interrupted, counts as denied.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initPlayer(path);
                } else {
                    Toast.makeText(this, "You must grant a write storage permission to use this functionality", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Builds the player at once if write permission is already held. Otherwise initPlayer waits
     * for onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_REQUEST);
        } else {
            initPlayer(path);
        }
    }


    /**
     * Wraps the trim in three steps. onPreExecute pauses the preview and shows a non-cancelable
     * dialog and the progress overlay. doInBackground builds and submits the FFmpeg command, and
     * onPostExecute dismisses the dialog. The FFmpeg callbacks hide the overlay itself.
     */
    public class VideoTrim extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... voids) {

            if (inputpath != null) {
                if (outputpath != null) {
                    // Mode 1 makes the success callback open the share screen.
                    executeTrimCommand(cmdCreateVideo(inputpath, outputpath), 1);
                }

            }

            return null;
        }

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
            pd = new ProgressDialog(MGS_Trim_Activity.this);
            pd.setMessage("Create Trim_Video");
            pd.setCancelable(false);
            pd.show();
            if (path != null) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.play(false);
                }
            }

            relative_progress.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Builds "-y -i input -ss start -t length output" from the static bounds, in seconds to the
     * millisecond. For example, startPos 2500 and endPos 9800 give -ss 2.5 and -t 7.3; -y lets
     * FFmpeg overwrite a file left by an earlier run.
     */
    public static String[] cmdCreateVideo(String inputpath, String outputpath) {

        List<String> command = new LinkedList<String>();
        command.add("-y");
        command.add("-i");
        command.add(inputpath);
        command.add("-ss");
        command.add("" + ((startPos / 1000.0)));
        command.add("-t");
        command.add("" + (((endPos - startPos) / 1000.0)));
        command.add(outputpath);

        String[] result = new String[command.size()];
        result = command.toArray(result);

        Log.e("start", "" + ((startPos / 1000.0)));
        Log.e("end", "" + (((endPos - startPos) / 1000.0)));

        return result;
    }

    /**
     * Submits the command. If another FFmpeg command is already running, the exception is printed
     * and the progress overlay is hidden on the main thread.
     */
    public void executeTrimCommand(String[] command, final int mode) {
        try {

            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.e("strt", "");
                }

                @Override
                public void onProgress(String str) {
                    Log.e("onProgress", "str" + str);
                }


                @Override
                public void onSuccess(String str) {
                    Log.e("onSuccess", "str" + str);
                    // In mode 1 the share screen opens only if the output file exists. It receives
                    // the file's location as the path extra, and this activity then finishes.
                    if (mode == 1) {

                        if (new File(outputpath).exists()) {
                            relative_progress.setVisibility(View.GONE);
                            Intent i = new Intent(MGS_Trim_Activity.this, MGS_Share_Activity.class);
                            i.putExtra("path", outputpath);
                            startActivity(i);
                            finish();
                        }

                    }

                }

                @Override
                public void onFinish() {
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
    protected void onResume() {
        super.onResume();

    }

    /**
     * Follows the same rule as the back button: while a trim is in progress it stops it, deletes
     * the output and hides the overlay, and otherwise it returns to the video list.
     */
    @Override
    public void onBackPressed() {
        if (path != null && mVideoPlayer != null) {
            mVideoPlayer.play(false);
        }
        if (relative_progress.getVisibility() == View.VISIBLE) {
            ffmpeg.killRunningProcesses();
            if (outputpath != null) {
                if (new File(outputpath).exists()) {
                    new File(outputpath).delete();
                }
            }
            relative_progress.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            startActivity(new Intent(MGS_Trim_Activity.this, MGS_Load_Videos_Activity.class));
            finish();
        }
    }

    /**
     * Stops the preview and releases the player when the activity is destroyed, if a player was
     * ever built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (path != null && mVideoPlayer != null) {
            mVideoPlayer.play(false);
            mVideoPlayer.getPlayer().release();
        }
    }

    /**
     * Pauses the preview when the activity leaves the foreground, so it does not keep playing in
     * the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (path != null && mVideoPlayer != null) {
            mVideoPlayer.play(false);
        }
    }
}
