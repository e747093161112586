/*
 * Lets the user preview a video, pick a time range with a two-thumb slice bar, and have FFmpeg
 * write that range as a GIF, then opens a share screen with the result. onCreate scales views to
 * the screen, fixes a timestamped output path under external storage and loads the FFmpeg binary.
 * It then reads the video path from the intent, and once storage permission is granted it builds
 * the player. Player and seek-bar callbacks keep the static startPos and endPos in step with the
 * thumbs, and the done button runs VideoGif, which turns those values into FFmpeg arguments. While
 * the progress overlay is visible, back actions stop FFmpeg and delete the partial output.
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
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Implements both listener interfaces so the same instance gets playback progress from
 * MGS_VideoPlayer and thumb movements from MGS_VideoSliceSeekBarH, and bridges the two.
 */
public class MGS_VideoToGif extends AppCompatActivity implements MGS_VideoPlayer.OnProgressUpdateListener, MGS_VideoSliceSeekBarH.SeekBarChangeListener {

    /**
     * inputpath comes from the "uri" extra and outputpath is fixed once in onCreate; VideoGif
     * reads both, and the back handlers delete outputpath when a conversion is abandoned.
     */
    String inputpath, outputpath;

    /**
     * Raw "uri" extra; together with a null check on mVideoPlayer it guards every player call, so
     * a screen opened without a path never touches the player.
     */
    String path;
    boolean isVideoPlaying = false;

    PlayerView playerview;

    /**
     * Request code that onRequestPermissionsResult matches to know the answer belongs to
     * requestStoragePermission.
     */
    private static final int STORAGE_REQUEST = 100;

    /*GIF*/
    static long startPos, endPos;

    /*VIDEO PLAYER*/
    private TextView mTvProgress, mTvDuration;
    /**
     * Its left and right thumbs, in milliseconds of video time, define the GIF range and the
     * preview window.
     */
    private MGS_VideoSliceSeekBarH mTmbProgress;

    /*Progress*/
    ImageView img_progress;
    TextView tv_progress;
    File gifFolder;

    LinearLayout layout_process;

    /*Exo Player*/
    ImageButton exo_repeat_toggle, exo_rew, exo_ffwd, exo_play, exo_pause;
    LinearLayout exo_button, exo_seek;

    ImageView img_play, img_back, img_done;
    RelativeLayout relative_video, relative_videoplayer, layout_seek, relative_progress;
    DefaultTimeBar exo_progress;
    TextView tv_toolbar, exo_position, exo_duration;
    FFmpeg ffmpeg;
    DisplayMetrics metrics;
    int screenwidth, screenheight;

    int pos = 0;
    MGS_VideoPlayer mVideoPlayer;
    /**
     * Kept in a field so onBackPressed can cancel the running task.
     */
    VideoGif obj_gif;
    File root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_video_to_gif);

        //Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        exo_button = (LinearLayout) findViewById(R.id.exo_button);
        exo_seek = (LinearLayout) findViewById(R.id.exo_seekbar);
        exo_rew = (ImageButton) findViewById(R.id.exo_rew);
        exo_repeat_toggle = (ImageButton) findViewById(R.id.exo_repeat_toggle);
        exo_play = (ImageButton) findViewById(R.id.exo_play);
        exo_pause = (ImageButton) findViewById(R.id.exo_pause);
        exo_ffwd = (ImageButton) findViewById(R.id.exo_ffwd);
        exo_position = (TextView) findViewById(R.id.exo_position);
        exo_duration = (TextView) findViewById(R.id.exo_duration);

        // Sizes assume a 1080x1920 design scaled to the real screen: on a 720x1280 screen a
        // 77/1080 by 68/1920 button becomes 720*77/1080 = 51 by 1280*68/1920 = 45 pixels, with
        // integer division truncating.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) exo_seek.getLayoutParams();
        layoutParams.width = screenwidth * 1080 / 1080;
        layoutParams.height = screenheight * 99 / 1920;
        exo_seek.setLayoutParams(layoutParams);

        // exo_seek and exo_button now share one LayoutParams instance, so both get the full width
        // and 99/1920 height; later reassignment of the local variable does not affect this
        // object.
        exo_button.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) exo_ffwd.getLayoutParams();
        layoutParams.width = screenwidth * 77 / 1080;
        layoutParams.height = screenheight * 68 / 1920;
        layoutParams.gravity = Gravity.CENTER;
        exo_ffwd.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) exo_pause.getLayoutParams();
        layoutParams.width = screenwidth * 77 / 1080;
        layoutParams.height = screenheight * 68 / 1920;
        layoutParams.gravity = Gravity.CENTER;
        exo_pause.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) exo_play.getLayoutParams();
        layoutParams.width = screenwidth * 77 / 1080;
        layoutParams.height = screenheight * 68 / 1920;
        layoutParams.gravity = Gravity.CENTER;
        exo_play.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) exo_rew.getLayoutParams();
        layoutParams.width = screenwidth * 77 / 1080;
        layoutParams.height = screenheight * 68 / 1920;
        layoutParams.gravity = Gravity.CENTER;
        exo_rew.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) exo_repeat_toggle.getLayoutParams();
        layoutParams.width = screenwidth * 77 / 1080;
        layoutParams.height = screenheight * 68 / 1920;
        layoutParams.gravity = Gravity.CENTER;
        exo_repeat_toggle.setLayoutParams(layoutParams);

        // The builder and formatter are reused by Util.getStringForTime in seekBarValueChanged and
        // must exist before any thumb callback arrives.
        formatBuilder = new StringBuilder();

        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Creates the app folder and its GIF subfolder on external storage if absent; the results
        // of mkdirs are not checked.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!root.exists()) {
            root.mkdirs();
        }
        gifFolder = new File(root, getResources().getString(R.string.gif));
        if (!gifFolder.exists()) {
            gifFolder.mkdirs();
        }
        // The millisecond timestamp makes each opening of the screen target a new file name;
        // deleting an existing file with that name clears stale output, and FFmpeg's -y would also
        // overwrite it.
        File outputfile = new File(gifFolder, "GIF_" + System.currentTimeMillis() + ".gif");
        if (outputfile.exists()) {
            outputfile.delete();
        }
        outputpath = outputfile.getAbsolutePath();

        // loadBinary reports asynchronously; only failure is handled, through a dialog whose
        // button finishes the activity.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();

        relative_video = (RelativeLayout) findViewById(R.id.relative_video);
        layout_seek = (RelativeLayout) findViewById(R.id.layout_seek);
        relative_progress = (RelativeLayout) findViewById(R.id.relative_progress);
        relative_videoplayer = (RelativeLayout) findViewById(R.id.relative_videoplayer);
        layout_process = (LinearLayout) findViewById(R.id.layout_process);


        img_play = (ImageView) findViewById(R.id.img_play);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_done = (ImageView) findViewById(R.id.img_done);
        tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
        playerview = (PlayerView) findViewById(R.id.playerview);
        /*Progress*/
        img_progress = (ImageView) findViewById(R.id.img_progress);
        tv_progress = (TextView) findViewById(R.id.tv_progress);

        // Glide plays the pro_1 drawable into img_progress, the spinner shown inside the
        // conversion overlay.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(img_progress);
        Glide.with(this)
                .load(R.drawable.pro_1)
                .into(imageViewTarget);

        layoutParams = (LinearLayout.LayoutParams) img_progress.getLayoutParams();
        layoutParams.width = screenwidth * 400 / 1080;
        layoutParams.height = screenheight * 300 / 1920;
        img_progress.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layout_process.getLayoutParams();
        relativeLayoutParams.width = screenwidth * 1080 / 1080;
        relativeLayoutParams.height = screenheight * 500 / 1920;
        layout_process.setLayoutParams(relativeLayoutParams);

        mTvDuration = (TextView) findViewById(R.id.tvDuration);
        mTmbProgress = (MGS_VideoSliceSeekBarH) findViewById(R.id.tmbProgress);
        mTvProgress = (TextView) findViewById(R.id.tvProgress);
        // Registered here so thumb drags work at once; onFirstTimeUpdate registers it again once
        // the duration is known.
        mTmbProgress.setSeekBarChangeListener(this);

        Typeface fonts = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        tv_toolbar.setTypeface(fonts);
        mTvDuration.setTypeface(fonts);
        mTvProgress.setTypeface(fonts);
        tv_progress.setTypeface(fonts);
        exo_position.setTypeface(fonts);
        exo_duration.setTypeface(fonts);

        layoutParams = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        layoutParams.width = screenwidth * 90 / 1080;
        layoutParams.height = screenheight * 90 / 1920;
        img_back.setLayoutParams(layoutParams);
        // img_done gets the same params object as img_back, so both icons share one 90/1080 by
        // 90/1920 size.
        img_done.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) img_play.getLayoutParams();
        layoutParams.width = screenwidth * 134 / 1080;
        layoutParams.height = screenheight * 134 / 1920;
        layoutParams.gravity = Gravity.CENTER;
        img_play.setLayoutParams(layoutParams);


        relativeLayoutParams = (RelativeLayout.LayoutParams) layout_seek.getLayoutParams();
        relativeLayoutParams.width = screenwidth * 1080 / 1080;
        relativeLayoutParams.height = screenheight * 180 / 1920;
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_seek.setLayoutParams(relativeLayoutParams);

        playerview.setRepeatToggleModes(Player.REPEAT_MODE_ONE);

        // Without extras or with a null "uri" no permission request is made, mVideoPlayer stays
        // null and all player-guarded actions become no-ops.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            path = bundle.getString("uri");
            pos = bundle.getInt("videoposition");
            Log.e("path", "" + path);

            if (path != null) {
                this.inputpath = path;
                if (inputpath != null) {
                    // Leads to initPlayer either at once when permission is held or later from
                    // onRequestPermissionsResult.
                    requestStoragePermission();

                }
            }
        }

        // A visible progress overlay means a conversion is underway, so the first press stops
        // FFmpeg, removes the partial GIF and hides the overlay; only a press with the overlay
        // hidden returns to the video list.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (path != null && mVideoPlayer != null) {
                    mVideoPlayer.play(false);
                }
                if (relative_progress.getVisibility() == View.VISIBLE) {
                    ffmpeg.killRunningProcesses();
                    if (outputpath != null && new File(outputpath).exists()) {

                        new File(outputpath).delete();
                    }
                    relative_progress.setVisibility(View.GONE);
                } else {
                    startActivity(new Intent(MGS_VideoToGif.this, MGS_Load_Videos_Activity.class));
                    finish();
                }

            }
        });
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoPlayer != null) {
                    playPause();
                }
            }
        });

        // A fresh VideoGif is built on every click because an AsyncTask instance can be executed
        // only once.
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (path != null && mVideoPlayer != null) {
                    mVideoPlayer.play(false);
                }
                obj_gif = new VideoGif();
                obj_gif.execute();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the screen leaves the foreground; the player itself is
        // released only in onDestroy.
        if (path != null && mVideoPlayer != null) {
            mVideoPlayer.play(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        if (path != null && mVideoPlayer != null) {
            mVideoPlayer.play(false);
        }

        // The overlay is shown in VideoGif.onPreExecute and hidden by the FFmpeg callbacks, so its
        // visibility is the in-progress flag here; cancelling the task and killing FFmpeg come
        // before deleting the file so nothing keeps writing to it.
        if (relative_progress.getVisibility() == View.VISIBLE) {
            if (outputpath != null) {
                if (obj_gif != null) {
                    obj_gif.cancel(true);
                }
                ffmpeg.killRunningProcesses();
                if (new File(outputpath).exists()) {
                    new File(outputpath).delete();
                }
            }
            relative_progress.setVisibility(View.GONE);
        } else {
            // Finishes via the default handling, then opens the video list and finishes again
            // explicitly.
            super.onBackPressed();
            startActivity(new Intent(MGS_VideoToGif.this, MGS_Load_Videos_Activity.class));
            finish();
        }
    }

    private void showUnsupportedExceptionDialog() {

        // The dialog cannot be dismissed by tapping outside; its only button finishes the
        // activity, since nothing here works without the binary.
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Device Not Suppoted")
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MGS_VideoToGif.this.finish();
                    }
                })
                .create()
                .show();

    }

    private void loadFFMpegBinary() {
        try {
            // Covers both ways loading can fail: the asynchronous onFailure callback and the
            // synchronous FFmpegNotSupportedException.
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

    /*GIF*/
    public static String[] cmdCreateVideo(String inputPath, String outputPath) {

        // Produces "-y -i <input> -ss <start> -t <duration> <output>", converting milliseconds to
        // seconds; for startPos 2500 and endPos 7000 that gives "-ss 2.5 -t 4.5". Output format
        // follows from the .gif extension of outputpath.
        List<String> command = new LinkedList<String>();
        command.add("-y");
        command.add("-i");
        command.add(inputPath);
        command.add("-ss");
        // The range comes from the static fields, not from parameters, so they must have been set
        // by onFirstTimeUpdate or seekBarValueChanged; until then both are 0 and yield "-ss 0.0 -t
        // 0.0".
        command.add("" + startPos / 1000.0);
        command.add("-t");
        command.add("" + ((endPos - startPos) / 1000.0));
        command.add(outputPath);
        String[] complexCommand = command.toArray(new String[command.size()]);

        Log.e("start", "" + startPos / 1000.0);
        Log.e("end", "" + ((endPos - startPos) / 1000.0));
        return complexCommand;
    }

    /**
     * mode selects what success does; only mode 1 opens the share screen, and VideoGif always
     * passes 1.
     */
    public void executeGifCommand(String[] command, final int mode) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String str) {
                    Log.e("onSuccess", "str" + str);

                    // Navigation happens only if the GIF file actually exists; otherwise onFinish
                    // just hides the overlay and the user stays here.
                    if (mode == 1) {
                        if (new File(outputpath).exists()) {
                            relative_progress.setVisibility(View.GONE);

                            Intent intent = new Intent(MGS_VideoToGif.this,
                                    MGS_Share_Activity.class);
                            intent.putExtra("path", outputpath);
                            startActivity(intent);
                            // Finishing after launching the share screen keeps back navigation
                            // from returning to this editor.
                            finish();

                        }
                    }
                }

                @Override
                public void onProgress(String message) {
                    Log.e("onProgress", "str" + message);
                }

                @Override
                public void onStart() {
                    Log.e("strt", "");
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure, so the overlay is hidden whatever the
                    // outcome.
                    relative_progress.setVisibility(View.GONE);
                    Log.e("onFinish", "onFinish");
                }

                @Override
                public void onFailure(String message) {
                    // Besides hiding the overlay, the user gets a toast; the partial output file
                    // is left where it is.
                    super.onFailure(message);
                    relative_progress.setVisibility(View.GONE);

                    Toast.makeText(MGS_VideoToGif.this, "Failed To Create GIF", Toast.LENGTH_SHORT).show();
                    Log.e("onFinish", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
            // When called from VideoGif this catch runs on the task's worker thread, so hiding the
            // overlay is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relative_progress.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * onPreExecute pauses playback and shows a dialog plus the overlay; doInBackground only hands
     * the command to FFmpeg, and onPostExecute dismisses the dialog once that call returns, while
     * the overlay stays until an FFmpeg callback or a back press hides it.
     */
    public class VideoGif extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... params) {
            // With either path null no command starts, yet the overlay shown in onPreExecute
            // remains visible.
            if (inputpath != null) {
                if (outputpath != null) {
                    executeGifCommand(cmdCreateVideo(inputpath, outputpath), 1);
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
            pd = new ProgressDialog(MGS_VideoToGif.this);
            pd.setMessage("Create GIF");
            // Not cancelable, so the dialog closes only in onPostExecute.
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
    /*Video_Player*/

    @Override
    public void onProgressUpdate(long currentPosition, long maxDuration, long bufferPosition) {
        // Pauses the preview once playback reaches the right thumb; with the right thumb at 7000
        // ms, an update at 7010 ms calls playPause, so preview stays inside the chosen range.
        mTmbProgress.videoPlayingProgress(currentPosition);
        if (mVideoPlayer.isPlaying() && currentPosition >= mTmbProgress.getRightProgress()) {
            playPause();
        }
        mTmbProgress.setSliceBlocked(false);
        mTmbProgress.removeVideoStatusThumb();
    }

    @Override
    public void onFirstTimeUpdate(long duration, long currentPosition) {
        // Called once the duration is known: the bar spans the whole video and both thumbs start
        // at its ends. Resetting startPos and endPos means converting without touching the thumbs
        // covers everything, e.g. a 12000 ms video gives "-ss 0.0 -t 12.0".
        mTmbProgress.setSeekBarChangeListener(this);
        mTmbProgress.setMaxValue(duration);
        mTmbProgress.setLeftProgress(0);
        mTmbProgress.setRightProgress(duration);
        mTmbProgress.setProgressMinDiff(0);
        startPos = 0;
        endPos = duration;
    }


    private StringBuilder formatBuilder;
    private Formatter formatter;

    @Override
    public void seekBarValueChanged(long leftThumb, long rightThumb) {
        // Only while the bar reports thumb 1 selected does the player jump to the left value;
        // moving the other thumb changes the range without seeking.
        if (mTmbProgress.getSelectedThumb() == 1 && mVideoPlayer != null) {
            mVideoPlayer.seekTo(leftThumb);
        }
        startPos = leftThumb;
        endPos = rightThumb;
        // Util.getStringForTime renders milliseconds as minutes and seconds, e.g. 65000 becomes
        // "01:05", reusing the shared builder and formatter.
        mTvDuration.setText(Util.getStringForTime(formatBuilder, formatter, rightThumb));
        mTvProgress.setText(Util.getStringForTime(formatBuilder, formatter, leftThumb));
    }

    private void playPause() {
        // Records the state the toggle is about to produce, read before the player changes.
        isVideoPlaying = !mVideoPlayer.isPlaying();
        // When playing, play(!true) pauses; otherwise the player first seeks to the left thumb so
        // each play restarts at the start of the range, then play(!false) starts it.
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

    private void initPlayer(String path) {
        // On a missing file the method returns before creating the player, leaving mVideoPlayer
        // null so play, done-pausing and range seeking stay inert.
        if (!new File(path).exists()) {
            Toast.makeText(this, "File doesn't exists", Toast.LENGTH_SHORT).show();
            return;
        }
        mVideoPlayer = new MGS_VideoPlayer(this);
        // The view is bound to the player and its built-in controller hidden, since img_play and
        // the slice bar drive playback; the listener is set after the media source so progress
        // callbacks refer to this video.
        playerview.setPlayer(mVideoPlayer.getPlayer());
        playerview.hideController();
        mVideoPlayer.initMediaSource(this, path);
        mVideoPlayer.setUpdateListener(this);

        fetchVideoInfo(path);

    }

    /**
     * Reads width, height and rotation from the file's metadata; any exception, such as
     * Integer.valueOf on a missing value, is swallowed so player setup is not interrupted.
     */
    private void fetchVideoInfo(String path) {
        int width;
        int height;
        int rotation;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(path).getAbsolutePath());
            width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            retriever.release();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_REQUEST) {
            // An empty result array means the request was interrupted; only the first entry is
            // checked because a single permission was requested.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initPlayer(path);
            } else {
                Toast.makeText(this, "You must grant a write storage permission to use this functionality", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestStoragePermission() {
        // The player is built only after WRITE_EXTERNAL_STORAGE is held, since the GIF is written
        // to external storage.
        if (ContextCompat.checkSelfPermission(MGS_VideoToGif.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
        } else {
            initPlayer(path);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player only if it was ever created, which needs both a path and a
        // successful initPlayer.
        if (path != null && mVideoPlayer != null) {
            mVideoPlayer.play(false);
            mVideoPlayer.getPlayer().release();
        }
    }

}
