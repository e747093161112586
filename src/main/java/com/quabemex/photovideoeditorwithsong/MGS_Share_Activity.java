/*
 * Shows a finished creation named by the "path" extra and lets the user play, share or delete it.
 * The file name picks the viewer: names ending in mp4 go to the VideoView in layout_video, while
 * names ending in gif and all other files load into img_main through Glide with disk caching off.
 * Playback state is mirrored in img_play, which appears on touch or on completion and hides itself
 * after a delay. Playback is paused in onPause and started again in onResume. Sharing and deletion
 * both work on the same path. Leaving by back, by the back icon or by a confirmed delete opens
 * MGS_CreationActivity and finishes this one.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class MGS_Share_Activity extends AppCompatActivity {
    ImageView img_back, img_share, img_delete, img_main, img_play;
    RelativeLayout relative, layout_video;
    TextView tv_toolbar;
    MGS_GifImageView gifImageView;
    /**
     * Absolute file path from the "path" extra; it stays null when the intent has no extras, which
     * the pause and resume guards check.
     */
    String path;
    VideoView videoview;
    Uri fileUri;
    int screenwidth, screenheight;
    DisplayMetrics metrics;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mgs_activity_share);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
        relative = (RelativeLayout)findViewById(R.id.relative);
        layout_video = (RelativeLayout)findViewById(R.id.layout_video);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_main = (ImageView) findViewById(R.id.img_main);
        img_share = (ImageView) findViewById(R.id.img_share);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        relative = (RelativeLayout) findViewById(R.id.relative);
        gifImageView = (MGS_GifImageView) findViewById(R.id.GifImageView);
        videoview = (VideoView) findViewById(R.id.videoview);
        img_play = (ImageView) findViewById(R.id.img_play);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        tv_toolbar.setTypeface(typeface);

        // One LayoutParams instance is applied to the back, share and delete icons, so all three
        // get the same scaled size, for example 60x60 on a 720x1280 screen.
        LinearLayout.LayoutParams parms1 = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        parms1.width = (90 * screenwidth / 1080);
        parms1.height = (90 * screenheight / 1920);
        img_back.setLayoutParams(parms1);
        img_share.setLayoutParams(parms1);
        img_delete.setLayoutParams(parms1);

        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) img_play.getLayoutParams();
        parms.width = (160 * screenwidth / 1080);
        parms.height = (160 * screenheight / 1920);
        img_play.setLayoutParams(parms);

        RelativeLayout.LayoutParams parms2 = (RelativeLayout.LayoutParams) gifImageView.getLayoutParams();
        // Both sides come from screenwidth, which gives a square as wide as the screen, for
        // example 720x720 on a 720x1280 display.
        parms2.width = (1080 * screenwidth / 1080);
        parms2.height = (1080 * screenwidth / 1080);
        gifImageView.setLayoutParams(parms2);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("path");
            File file = new File(path);
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared for this app, or getUriForFile fails.
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            // The suffix test is case-sensitive and includes no dot, so "clip.MP4" falls through
            // to the image branch.
            if (file.getName().endsWith("mp4")) {
                relative.setVisibility(View.GONE);
                layout_video.setVisibility(View.VISIBLE);
                PlayVideo(path);
            } else if (file.getName().endsWith("gif")) {
                relative.setVisibility(View.VISIBLE);
                layout_video.setVisibility(View.GONE);
                // With disk caching disabled, the file is decoded from storage on each load rather
                // than served from Glide's disk cache.
                Glide.with(com.quabemex.photovideoeditorwithsong.MGS_Share_Activity.this).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_main);
            } else {
                relative.setVisibility(View.VISIBLE);
                layout_video.setVisibility(View.GONE);
                gifImageView.setVisibility(View.GONE);
                img_main.setVisibility(View.VISIBLE);
                Glide.with(com.quabemex.photovideoeditorwithsong.MGS_Share_Activity.this).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_main);
            }
        }
        // Touching the video flashes img_play with the icon for the current state and hides it
        // after 2 s; returning false leaves the touch unconsumed, so the VideoView still receives
        // it.
        videoview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                img_play.setVisibility(View.VISIBLE);
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.pause);
                } else {
                    img_play.setImageResource(R.drawable.paly);
                }
                // Each touch posts its own hide runnable, so an earlier pending one can hide the
                // button less than 2 s after the latest touch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                    }
                }, 2000);
                return false;
            }
        });
        // Toggles playback and leaves the icon showing the action that the next press would
        // perform, for example the play icon right after pausing; the button then hides after 1 s.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.paly);
                    videoview.pause();
                } else {
                    videoview.start();
                    img_play.setImageResource(R.drawable.pause);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing is guarded by path because without extras no video was ever set up.
                if (path != null) {
                    videoview.pause();
                }
                Intent intent = new Intent(getApplicationContext(), MGS_CreationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the file through a content Uri from the same FileProvider authority, typed
                // as a video for an mp4 name and as an image otherwise, as onCreate tells them. The
                // text body is built from the download string, the app name and the share-link
                // string, with the package name appended to the link, and the chooser lets the
                // user pick the target app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                File file = new File(path);
                Uri photoURI = FileProvider.getUriForFile(com.quabemex.photovideoeditorwithsong.MGS_Share_Activity.this, getPackageName() + ".provider", file);
                intent.setType(file.getName().endsWith("mp4") ? "video/*" : "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\n" + getResources().getString(R.string.app_name) + "\n" + getResources().getString(R.string.share_app_link) + getPackageName());
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds a title-less dialog with a transparent decor background, so only the
                // custom layout shows. Its panel and buttons are scaled from the 1080x1920 design,
                // for example 713*720/1080 = 475 wide on a 720-pixel-wide screen.
                final Dialog d_delete = new Dialog(com.quabemex.photovideoeditorwithsong.MGS_Share_Activity.this);
                d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                d_delete.setContentView(R.layout.mgs_dialog_delete);

                final LinearLayout main_delete = (LinearLayout) d_delete.findViewById(R.id.main_delete);
                final ImageView img_yes = (ImageView) d_delete.findViewById(R.id.img_yes);
                final ImageView img_no = (ImageView) d_delete.findViewById(R.id.img_no);
                TextView tv_desc = (TextView) d_delete.findViewById(R.id.tv_desc);

                tv_desc.setTypeface(typeface);

                LinearLayout.LayoutParams parms5 = (LinearLayout.LayoutParams) main_delete.getLayoutParams();
                parms5.width = (713 * screenwidth / 1080);
                parms5.height = (762 * screenheight / 1920);
                parms5.gravity = Gravity.CENTER;
                main_delete.setLayoutParams(parms5);

                LinearLayout.LayoutParams parms6 = (LinearLayout.LayoutParams) img_yes.getLayoutParams();
                parms6.width = (219 * screenwidth / 1080);
                parms6.height = (101 * screenheight / 1920);
                parms6.gravity = Gravity.CENTER;
                img_yes.setLayoutParams(parms6);
                img_no.setLayoutParams(parms6);

                img_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(path);
                        // delete returns false rather than throwing when the file cannot be
                        // removed; in that case no toast is shown, but the screen still navigates
                        // to the creations list.
                        if (file.delete()) {
                            Toast.makeText(com.quabemex.photovideoeditorwithsong.MGS_Share_Activity.this, getResources().getString(R.string.delete), 100).show();
                        }
                        Intent intent = new Intent(com.quabemex.photovideoeditorwithsong.MGS_Share_Activity.this, MGS_CreationActivity.class);
                        // CLEAR_TOP removes activities above an existing MGS_CreationActivity, and
                        // with finish() this keeps the deleted file's screen out of the back
                        // stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        d_delete.dismiss();
                    }
                });

                img_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d_delete.dismiss();
                    }
                });
                d_delete.show();
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The VideoView keeps its position while paused, so onResume continues from the same
        // point.
        if (path != null) {
            videoview.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts playback again on return to the screen if it is not already playing.
        if (path != null && videoview != null) {
            if (!videoview.isPlaying()) {
                videoview.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (path != null) {
            videoview.pause();
        }
        Intent intent = new Intent(getApplicationContext(), MGS_CreationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the path and calls start at once, then calls start again in onPrepared once the player
     * is ready. Looping is turned off so that the completion listener fires at the end.
     */
    public void PlayVideo(String path) {
        img_play.setVisibility(View.GONE);
        videoview.setVideoPath(path);
        videoview.requestFocus();
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoview.start();
                mp.setLooping(false);
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // At the end the play icon is shown and stays visible, because no hide is posted
                // here.
                videoview.pause();
                img_play.setVisibility(View.VISIBLE);
                img_play.setImageResource(R.drawable.paly);
            }
        });
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Returning true marks the error as handled, so the completion listener is not called
            // for it; the play button reappears only if the view still reports playing.
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.stop();
                if (videoview.isPlaying()) {
                    videoview.pause();
                    img_play.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        // Right after setVideoPath the player is still preparing asynchronously, so this is
        // normally false; the pause icon is then set by the touch and click handlers instead.
        if (videoview.isPlaying()) {
            img_play.setImageResource(R.drawable.pause);
        }
    }
}
