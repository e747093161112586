/*
 * Crops a video to a rectangle chosen on the playing video (free or at a fixed ratio) and to the
 * time span chosen on the slice bar, with FFmpeg, into the cropper folder under the app folder,
 * then opens the share screen with the new file. Back during the export deletes the partial
 * file and stays; otherwise it returns to the video list.
 */
package com.quabemex.photovideoeditorwithsong;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Formatter;
import java.util.Locale;

public class MGS_VideoCropActivity extends AppCompatActivity implements MGS_VideoPlayer.OnProgressUpdateListener, MGS_VideoSliceSeekBarH.SeekBarChangeListener {

    /**
     * Request code that links the storage prompt to onRequestPermissionsResult.
     */
    private static final int STORAGE_REQUEST = 100;

    MGS_CropVideoView cropVideoView;
    MGS_VideoSliceSeekBarH mTmbProgress;
    MGS_VideoPlayer mVideoPlayer;
    ImageView img_play;
    View relative_progress;
    TextView tv_start, tv_end;
    Button[] ratioButtons;
    /**
     * path is the source video from the uri extra. outputpath is fixed when the screen is created,
     * so every export from this screen writes the same file.
     */
    String path, outputpath;
    FFmpeg ffmpeg;
    /**
     * The buffer and formatter are shared by both time labels through ExoPlayer's
     * Util.getStringForTime, using the default locale.
     */
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_video_crop);

        File cropFolder = new File(new File(Environment.getExternalStorageDirectory(), getString(R.string.app_folder)), getString(R.string.cropper));
        cropFolder.mkdirs();
        // The creation timestamp gives each screen its own output name.
        outputpath = new File(cropFolder, "Crop_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

        ffmpeg = FFmpeg.getInstance(this);
        try {
            // Loads the FFmpeg binary for this device; a load failure and an unsupported device
            // both show a message and close the screen.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    unsupported();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            unsupported();
        }

        cropVideoView = (MGS_CropVideoView) findViewById(R.id.cropVideoView);
        mTmbProgress = (MGS_VideoSliceSeekBarH) findViewById(R.id.tmbProgress);
        img_play = (ImageView) findViewById(R.id.img_play);
        relative_progress = findViewById(R.id.relative_progress);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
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
        findViewById(R.id.img_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPlayer != null) {
                    // Playback is paused first so the preview does not keep running during the
                    // export.
                    mVideoPlayer.play(false);
                    crop();
                }
            }
        });

        // Free, 1:1, 4:3 and 16:9; the pressed one is highlighted.
        final int[][] ratios = {null, {1, 1}, {4, 3}, {16, 9}};
        // Buttons and ratios are paired by index, so ratios must keep the same order as
        // ratioButtons.
        ratioButtons = new Button[]{(Button) findViewById(R.id.btn_free), (Button) findViewById(R.id.btn_1),
                (Button) findViewById(R.id.btn_4), (Button) findViewById(R.id.btn_10)};
        for (int i = 0; i < ratioButtons.length; i++) {
            final int[] ratio = ratios[i];
            ratioButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (Button b : ratioButtons) {
                        // Compares by identity, so only the tapped button gets the pressed
                        // background.
                        b.setBackgroundResource(b == v ? R.drawable.press_bg : R.drawable.unpress_bg);
                    }
                    // A null ratio is the free mode; setAspectRatio is called only for the fixed
                    // ratios.
                    cropVideoView.setFixedAspectRatio(ratio != null);
                    if (ratio != null) {
                        cropVideoView.setAspectRatio(ratio[0], ratio[1]);
                    }
                }
            });
        }

        path = getIntent().getStringExtra("uri");
        // Without a uri extra no player is made, so play, done and the pause on back do nothing.
        if (path != null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The player is made in onRequestPermissionsResult once access is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
            } else {
                initPlayer();
            }
        }
    }

    private void unsupported() {
        Toast.makeText(this, getString(R.string.device_not_supported_message), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked because a single permission was requested; on a denial
        // the player stays unset.
        if (requestCode == STORAGE_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initPlayer();
        } else {
            Toast.makeText(this, "You must grant a write storage permission to use this functionality", Toast.LENGTH_SHORT).show();
        }
    }

    private void initPlayer() {
        // A missing file leaves mVideoPlayer null, so the play and done buttons stay inert.
        if (!new File(path).exists()) {
            Toast.makeText(this, "File doesn't exists", Toast.LENGTH_SHORT).show();
            return;
        }
        mVideoPlayer = new MGS_VideoPlayer(this);
        // The crop view shows the output of the same player that this screen plays, pauses and
        // seeks.
        cropVideoView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, path);
        mVideoPlayer.setUpdateListener(this);
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // Width, height and rotation come from the file's metadata. A missing key makes
            // parseInt throw, and the catch turns that into a message, while the player set up
            // above still plays.
            cropVideoView.initBounds(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                    Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            retriever.release();
        } catch (Exception e) {
            Toast.makeText(this, "Can't read the video size", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs "-ss start -t length -i input -vf crop=w:h:x:y output" with the times in seconds to the
     * millisecond; the audio is copied when there is any.
     */
    private void crop() {
        Rect rect = cropVideoView.getCropRect();
        // Times come from the slice bar in milliseconds; thumbs at 1500 and 6250 give -ss 1.500 -t
        // 4.750.
        long start = mTmbProgress.getLeftProgress();
        // With -ss and -t placed before -i, they apply to the input, so FFmpeg seeks before
        // decoding.
        String[] cmd = {"-ss", String.format(Locale.US, "%.3f", start / 1000.0),
                "-t", String.format(Locale.US, "%.3f", (mTmbProgress.getRightProgress() - start) / 1000.0),
                "-i", path,
                "-vf", String.format(Locale.US, "crop=%d:%d:%d:%d", rect.right, rect.bottom, rect.left, rect.top),
                "-c:a", "copy", outputpath};
        // The visibility of this progress view also tells onBackPressed that an export is running.
        relative_progress.setVisibility(View.VISIBLE);
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    // The share screen opens only if the output file exists, so a success without
                    // a file leaves this screen open.
                    if (new File(outputpath).exists()) {
                        Intent i = new Intent(MGS_VideoCropActivity.this, MGS_Share_Activity.class);
                        i.putExtra("path", outputpath);
                        startActivity(i);
                        finish();
                    }
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(MGS_VideoCropActivity.this, "Failed To Crop Video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // onFinish hides the progress view after both success and failure.
                    relative_progress.setVisibility(View.GONE);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Another running command means this export never started, so the progress view is
            // hidden at once.
            relative_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (mVideoPlayer != null) {
            mVideoPlayer.play(false);
        }
        // While the progress view shows, back deletes the output file, hides the view and stays on
        // this screen. Otherwise it opens the video list and closes.
        if (relative_progress.getVisibility() == View.VISIBLE) {
            new File(outputpath).delete();
            relative_progress.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            startActivity(new Intent(this, MGS_Load_Videos_Activity.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses playback; nothing here resumes it on return.
        super.onPause();
        if (mVideoPlayer != null) {
            mVideoPlayer.play(false);
        }
    }

    @Override
    public void onProgressUpdate(long currentPosition, long duration, long bufferedPosition) {
        // The playhead follows playback, and reaching the right thumb pauses it through playPause.
        mTmbProgress.videoPlayingProgress(currentPosition);
        // The isPlaying check keeps a late update after a pause from toggling playback back on.
        if (mVideoPlayer.isPlaying() && currentPosition >= mTmbProgress.getRightProgress()) {
            playPause();
        }
    }

    @Override
    public void onFirstTimeUpdate(long duration, long currentPosition) {
        // Runs once the player knows the duration. The listener goes on first so that setting the
        // bar to the whole video also fills in the labels.
        mTmbProgress.setSeekBarChangeListener(this);
        mTmbProgress.setMaxValue(duration);
        mTmbProgress.setLeftProgress(0);
        mTmbProgress.setRightProgress(duration);
    }

    @Override
    public void seekBarValueChanged(long leftThumb, long rightThumb) {
        // Only a left-thumb drag seeks, so the frame shown is the new start. selectedThumb is 0
        // before any touch, so the setter calls in onFirstTimeUpdate do not seek.
        if (mTmbProgress.getSelectedThumb() == 1) {
            mVideoPlayer.seekTo(leftThumb);
        }
        tv_end.setText(Util.getStringForTime(formatBuilder, formatter, rightThumb));
        tv_start.setText(Util.getStringForTime(formatBuilder, formatter, leftThumb));
    }

    /**
     * Pausing hides the playing mark; playing always starts again from the left thumb.
     */
    private void playPause() {
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.play(false);
            mTmbProgress.removeVideoStatusThumb();
            img_play.setImageResource(R.drawable.play_anim);
        } else {
            // Each play starts from the left thumb, and the playhead is set at once instead of
            // waiting for the next progress update.
            mVideoPlayer.seekTo(mTmbProgress.getLeftProgress());
            mVideoPlayer.play(true);
            mTmbProgress.videoPlayingProgress(mTmbProgress.getLeftProgress());
            img_play.setImageResource(R.drawable.pause_anim);
        }
    }
}
