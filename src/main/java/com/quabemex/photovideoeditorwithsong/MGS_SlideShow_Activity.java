/*
 * Previews a photo slideshow while a background service renders the frames for the chosen theme,
 * and lets the user change slide duration, music and theme before export. onCreate makes sure the
 * app and temp-image folders exist, clears the shared frame list and starts MGS_SlideShow_Service,
 * then sizes the views against a 1080x1920 reference. LockRunnable reposts itself on the main
 * Handler; on each tick displayImage loads the next rendered frame from application.videoImages
 * into slide_0, advances frameIndex and the seekbar, and starts the looping MediaPlayer once
 * frames arrive. The music picker, the duration bubble seekbar and theme results come back through
 * onActivityResult, setTheme and reset, which all restart the ticker. The done button stops
 * playback, sets the static outputPath to a timestamped .mp4 and opens the creation screen.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.pritafen.adapters.MGS_SlideTrans_Adapter;
import com.pritafen.bubble_seekbar.MGS_BubbleSeekBar;
import com.pritafen.service.MGS_SlideShow_Service;
import com.pritafen.slideshow.MGS_FileUtils1;
import com.pritafen.slideshow.MGS_SlideTrans;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.apache.commons.io.comparator.NameFileComparator;

public class MGS_SlideShow_Activity extends AppCompatActivity implements GPUImage.ResponseListener<Bitmap> {
    /**
     * Set by the done button to "<app folder>/<out_temp>/Video_<timestamp>.mp4". It is static, so
     * it can still be read after this activity finishes.
     */
    public static String outputPath;
    public static String audiopath;
    ImageView btn_play2;
    private View flLoader;
    FrameLayout flPreview;
    LayoutInflater inflater;
    ImageView img_done, img_back, img_time, img_music, img_progress, img_play, img_animation;
    ImageLoader imageLoader;
    public static MGS_PreferenceManager application;
    /**
     * Slide index of the last animate step. -1 means no slide has been shown yet; animate treats a
     * call whose index equals this value as "show the slide after it".
     */
    int lastImageIndex = -1;
    /**
     * Absolute paths of the .jpg files found in the temp folder, in name order. getImageFromSd
     * refills the list and then assigns this same list object to MGS_Utill.selectedPath.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    public static File[] arr_files;
    public File root, tempFolder;
    public static File tempFile, file, imgDir;
    String select_music_path;
    boolean isBackFromMusic = false;
    SeekBar seekbar_play;
    public static MGS_SlideShow_Activity mActivity;
    public static Activity mContext;
    private Handler handler = new Handler();
    private LockRunnable lockRunnable = new LockRunnable();
    boolean isFromTouch = false;
    MediaPlayer mPlayer;
    /**
     * Index of the next rendered frame to show. The seekbar listener overwrites it with the
     * progress, so it always matches the bar. Each slide spans 30 seekbar units.
     */
    int frameIndex = 0;
    LinearLayout layout_process, layout_time_seekbar, layout_theme;
    public static TextView tv_start, tv_end, tv_toolbar;
    TextView tv_progress;
    MediaPlayer mp;
    int frameWidth;
    GPUImage mGpuImage;
    /**
     * Source bitmaps for animate. When the list is empty, animate changes visibility and runs its
     * animation but never sets an image.
     */
    public static ArrayList<Bitmap> slideBitmaps = new ArrayList<Bitmap>();
    /**
     * Recomputed on each duration change. Example: 3 s per slide and 4 photos gives 3*4-1-2 = 9.
     */
    float totalSecond;
    RequestManager glide;
    MGS_FileUtils1 fileUtils;
    boolean is_result = false;
    int id;
    public static final int RESULT_FROM_MUSIC = 99;
    int screenwidth, screenheight;
    DisplayMetrics metrics;
    RelativeLayout relative_content;

    public static String folderPath;
    private int tick;
    private RecyclerView rvThemes;
    private MGS_SlideTrans_Adapter themeAdapter;
    /**
     * Slide duration in seconds, kept as text. onCreate and the bubble seekbar parse it into
     * usersec2, and animate parses it as a float to get milliseconds.
     */
    public static String usersec = "2";
    int usersec2;

    /**
     * Seconds per slide as a float. It scales the tick delay (seconds*50 ms), the time labels and
     * the audio seek position.
     */
    public static float seconds = 1;

    ProgressDialog dialog;
    RelativeLayout relative_bottom, relative_main, layout_play_time;
    ImageView slide_0;

    public static FFmpeg ffmpeg;

    ProgressDialog pd = null;
    boolean isPlay = false;

    DisplayImageOptions optsFull;
    DisplayImageOptions optsThumb;
    MGS_BubbleSeekBar sb_dur;
    /**
     * Folder creation, clearing the shared frame list and starting the render service all happen
     * before super.onCreate, so the service is already running when the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The app folder sits under external storage root with a name taken from resources. The
        // mkdirs results are not checked here or for the temp folder.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!root.exists()) {
            root.mkdirs();
        }
        tempFolder = new File(root, getResources().getString(R.string.temp_images));
        if (!tempFolder.exists()) {

            tempFolder.mkdirs();
        }

        // Shared singleton state. videoImages is emptied so that frames rendered by the newly
        // started service begin at index 0.
        application = MGS_PreferenceManager.getInstance();
        if (application.videoImages != null) {
            application.videoImages.clear();
        }

        // isBreak is reset before the service starts, and the current theme goes along as the
        // "selected_theme" extra.
        MGS_PreferenceManager.isBreak = false;
        Intent i = new Intent(getApplicationContext(), MGS_SlideShow_Service.class);
        i.putExtra("selected_theme", application.getCurrentTheme());
        startService(i);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mgs_activity_slideshow);

        // Keeps the display awake while the preview plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_progress = (ImageView) findViewById(R.id.img_progress);
        layout_process = (LinearLayout) findViewById(R.id.layout_process);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        relative_bottom = (RelativeLayout) findViewById(R.id.relative_bottom);
        relative_main = (RelativeLayout) findViewById(R.id.relative_main);
        relative_content = (RelativeLayout) findViewById(R.id.relative_content);
        flLoader = findViewById(R.id.flLoader);
        layout_play_time = (RelativeLayout) findViewById(R.id.layout_play_time);
        layout_theme = (LinearLayout) findViewById(R.id.layout_theme);
        layout_time_seekbar = (LinearLayout) findViewById(R.id.layout_time_seekbar);

        img_animation = (ImageView) findViewById(R.id.img_animation);
        img_time = (ImageView) findViewById(R.id.img_time);
        img_music = (ImageView) findViewById(R.id.img_music);
        img_play = (ImageView) findViewById(R.id.img_play);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        img_done = (ImageView) findViewById(R.id.img_done);
        img_back = (ImageView) findViewById(R.id.img_back);
        seekbar_play = (SeekBar) findViewById(R.id.seekbar_play);
        rvThemes = (RecyclerView) findViewById(R.id.rvThemes);
        flPreview = (FrameLayout) findViewById(R.id.flPreview);
        slide_0 = (ImageView) findViewById(R.id.slide_1);

        // Singleton FFmpeg wrapper. loadFFMpegBinary below depends on this assignment having run
        // first.
        ffmpeg = FFmpeg.getInstance(getApplicationContext());

        btn_play2 = (ImageView) findViewById(R.id.btnPlay2);

        sb_dur = (MGS_BubbleSeekBar) findViewById(R.id.demo_3_seek_bar_1);
        tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);


        // Glide plays the animated loader drawable inside img_progress.
        GlideDrawableImageViewTarget imageSpinner = new GlideDrawableImageViewTarget(img_progress);
        Glide.with(MGS_SlideShow_Activity.this).load(R.drawable.pro_1).into(imageSpinner);

        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/font.otf");
        tv_toolbar.setTypeface(tf);
        tv_start.setTypeface(tf);
        tv_end.setTypeface(tf);
        tv_progress.setTypeface(tf);



        loadFFMpegBinary();
        initImageLoader();

        // Every size below scales a 1080x1920 design value by the real screen, with integer
        // division. On a 720x1280 screen this gives 720*400/1080 = 266 wide and 1280*300/1920 =
        // 200 high.
        LinearLayout.LayoutParams img_progress_param = (LinearLayout.LayoutParams) img_progress.getLayoutParams();
        img_progress_param.width = screenwidth * 400 / 1080;
        img_progress_param.height = screenheight * 300 / 1920;
        img_progress.setLayoutParams(img_progress_param);


        LinearLayout.LayoutParams layout_process_param = (LinearLayout.LayoutParams) layout_process.getLayoutParams();
        layout_process_param.width = screenwidth * 1080 / 1080;
        layout_process_param.height = screenheight * 800 / 1920;
        layout_process.setLayoutParams(layout_process_param);

        FrameLayout.LayoutParams btn_play2_params = (FrameLayout.LayoutParams) btn_play2.getLayoutParams();
        btn_play2_params.width = screenwidth * 160 / 1080;
        btn_play2_params.height = screenheight * 160 / 1920;
        btn_play2.setLayoutParams(btn_play2_params);


        // The same params object is given to both img_back and img_done, so the two buttons always
        // share one size.
        LinearLayout.LayoutParams icon_param = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        icon_param.width = screenwidth * 90 / 1080;
        icon_param.height = screenheight * 90 / 1920;
        img_back.setLayoutParams(icon_param);
        img_done.setLayoutParams(icon_param);

        icon_param = (LinearLayout.LayoutParams) img_play.getLayoutParams();
        icon_param.width = screenwidth * 49 / 1080;
        icon_param.height = screenheight * 57 / 1920;
        icon_param.gravity = Gravity.CENTER;
        img_play.setLayoutParams(icon_param);

        // One params object is shared by the animation, time and music buttons, so changing it
        // resizes all three.
        icon_param = (LinearLayout.LayoutParams) img_animation.getLayoutParams();
        icon_param.width = screenwidth * 179 / 1080;
        icon_param.height = screenheight * 120 / 1920;
        icon_param.gravity = Gravity.CENTER;
        img_animation.setLayoutParams(icon_param);
        img_time.setLayoutParams(icon_param);
        img_music.setLayoutParams(icon_param);

        RelativeLayout.LayoutParams rr_layoutparam = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        rr_layoutparam.width = screenwidth * 1080 / 1080;
        rr_layoutparam.height = screenheight * 180 / 1920;
        rr_layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relative_bottom.setLayoutParams(rr_layoutparam);

        RelativeLayout.LayoutParams seekbar_params = (RelativeLayout.LayoutParams) layout_time_seekbar.getLayoutParams();
        seekbar_params.width = screenwidth * 1080 / 1080;
        seekbar_params.height = screenheight * 144 / 1920;
        seekbar_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_time_seekbar.setLayoutParams(seekbar_params);

        RelativeLayout.LayoutParams layout_play_time_param = (RelativeLayout.LayoutParams) layout_play_time.getLayoutParams();
        layout_play_time_param.width = screenwidth * 1080 / 1080;
        layout_play_time_param.height = screenheight * 99 / 1920;
        layout_play_time_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_play_time.setLayoutParams(layout_play_time_param);


        // Height is taken from screenwidth too, which makes relative_main a screen-wide square.
        RelativeLayout.LayoutParams rr = (RelativeLayout.LayoutParams) relative_main.getLayoutParams();
        rr.width = screenwidth * 1080 / 1080;
        rr.height = screenwidth * 1080 / 1080;
        relative_main.setLayoutParams(rr);

        rr = (RelativeLayout.LayoutParams) relative_content.getLayoutParams();
        rr.width = screenwidth * 1080 / 1080;
        rr.height = screenheight * 300 / 1920;
        relative_content.setLayoutParams(rr);


        // The preview frame is a square as wide as the screen.
        rr = (RelativeLayout.LayoutParams) flPreview.getLayoutParams();
        rr.width = screenwidth;
        rr.height = screenwidth;
        flPreview.setLayoutParams(rr);


        // Looks up a raw resource by the name "_1". getIdentifier returns 0 when no such resource
        // exists.
        id = this.getResources().getIdentifier("_1"
                , "raw", this.getPackageName());
        tempFile = file;
        // Duration picker from 1 to 7 seconds in 12 sections. With seekBySection the thumb snaps
        // to section marks. The listener only stores the int progress it reports.
        sb_dur.getConfigBuilder()
                .min(1)
                .max(7)
                .progress(1)
                .sectionCount(12)
                .trackColor(Color.BLACK)
                .secondTrackColor(Color.WHITE)
                .thumbColor(Color.WHITE)
                .showSectionText()
                .sectionTextColor(Color.WHITE)
                .sectionTextSize(12)
                .showThumbText()
                .thumbTextColor(Color.WHITE)
                .thumbTextSize(20)
                .bubbleTextColor(Color.BLACK)
                .bubbleColor(getResources().getColor(R.color.colorAccent))
                .bubbleTextSize(18)
                .showSectionMark()
                .seekBySection()
                .autoAdjustSectionMark()
                .sectionTextColor(Color.BLACK)
                .sectionTextPosition(2)
                .build();


        img_music.setOnClickListener(onclickbtnAddMusic);
        img_time.setOnClickListener(onclickSecond);

        mp = new MediaPlayer();
        mContext = this;
        mGpuImage = new GPUImage(mContext);


        // The play seekbar counts frames. init sets its max to (photos - 1) * 30, and its
        // secondary progress tracks how many frames have been rendered.
        seekbar_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                frameIndex = progress;

                // Only a touch-driven change after rendering is complete clamps the progress to
                // the rendered frames. It then shows that frame and seeks the music to match.
                if (isFromTouch && MGS_SlideShow_Service.isImageComplete) {
                    seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
                    tv_start.setText(seekbar_play.getProgress());

                    displayImage();
                    seekMediaPlayer();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_start.setText("00:00");
        FrameLayout.LayoutParams slide_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        slide_0.setLayoutParams(slide_params);
        slide_0.setScaleType(ImageView.ScaleType.FIT_XY);
        // Shows the first selected photo as a still until rendered frames are available.
        if (MGS_Utill.selectedPath != null && MGS_Utill.selectedPath.size() > 0) {
            Glide.with(MGS_SlideShow_Activity.this).load(MGS_Utill.selectedPath.get(0)).into(slide_0);

        }

        // If usersec does not parse, usersec2 keeps its previous value, which is 0 on first run.
        try {
            usersec2 = Integer.parseInt(usersec);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        img_play.setOnClickListener(onclickPlaySlide);
        btn_play2.setOnClickListener(onclickPlaySlide);
        slide_0.setOnClickListener(onclickPlaySlide);
        // Trims 15/480 of the video width. Example: a width of 480 gives 480 - 15 = 465.
        frameWidth = MGS_Utill.VIDEO_WIDTH - ((MGS_Utill.VIDEO_WIDTH * 15) / 480);
        application = MGS_PreferenceManager.getInstance();

        application.videoImages.clear();


        // init sets the seekbar range, end time, theme list and first image, and calls setTheme,
        // which starts the ticker.
        init();


        // Export: stops the preview, works out where the video will be written and hands over to
        // MGS_SlideShow_Creation.
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling animate with -1 while lastImageIndex is -1 takes its "same index"
                // branch, which puts slide 0 back on screen.
                if (isPlay) {
                    lastImageIndex = -1;

                    animate(slide_0, lastImageIndex, false);
                }
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    }
                    btn_play2.setImageResource(R.drawable.paly);
                    img_play.setImageResource(R.drawable.play_anim);

                }
                // stop() pauses, resets frameIndex and the seekbar to 0, and rebuilds the
                // MediaPlayer, so no audio keeps running into the next screen.
                lockRunnable.stop();
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);


                final Calendar c = Calendar.getInstance();

                // Timestamp as day_month_year_hour_minute_second. It keeps each output file name
                // distinct down to the second.
                final String current_date = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(c.getTime());
                imgDir = MGS_FileUtils1.getImageDirectory(application.selectedTheme.toString());

                // Creates folderPath/Portrait. outputPath is replaced with the final video file
                // path a few lines later.
                outputPath = folderPath + "/Portrait";
                File imgDir2 = new File(outputPath);
                if (!imgDir2.exists()) {
                    imgDir2.mkdirs();
                }

                File root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
                if (!root.exists()) {
                    root.mkdirs();
                }

                File newroot = new File(root, getResources().getString(R.string.out_temp));
                if (!newroot.exists()) {
                    newroot.mkdirs();
                }
                // The final output is an .mp4 in the out_temp subfolder of the app folder, named
                // with the timestamp.
                outputPath = newroot + "/Video_" + current_date + ".mp4";

                Intent in = new Intent(MGS_SlideShow_Activity.this, MGS_SlideShow_Creation.class);

                startActivity(in);
                finish();
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Every drag of the duration picker sends the slide animation back to slide 0. The new
        // duration only takes effect in getProgressOnFinally.
        sb_dur.setOnProgressChangedListener(new MGS_BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {

                String touchStyle = String.format(Locale.CHINA, "onChanged int:%d, float:%.1f", progress, progressFloat);
                lastImageIndex = -1;

                animate(slide_0, lastImageIndex, false);


            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                String text = String.format(Locale.CHINA, "onActionUp int:%d, float:%.1f", progress, progressFloat);

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
                String text = String.format(Locale.CHINA, "onFinally int:%d, float:%.1f", progress, progressFloat);

                // Keeps the int progress as text, so fractional section values are dropped.
                usersec = progress + "";

                try {
                    usersec2 = Integer.parseInt(usersec);
                    // Operator precedence gives (usersec2*size - 1) * 1000 ms. Example: 3 s and 4
                    // photos gives 11000 ms, shown as "00:11".
                    tv_end.setText((formatTimeUnit((usersec2 * MGS_Utill.selectedPath.size() - 1) * 1000) + ""));
                    // The duration is saved to preferences and read back into seconds, which
                    // changes the tick delay from the next tick onward.
                    application.setSecond(Integer.parseInt(usersec));
                    seconds = application.getSecond();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                if (isPlay) {
                    lastImageIndex = -1;

                    animate(slide_0, lastImageIndex, false);
                }
                // If the music is already playing, it restarts it and switches both icons to the
                // pause image.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.start();
                        btn_play2.setImageResource(R.drawable.pause);
                        img_play.setImageResource(R.drawable.pause_anim);
                    }

                }
                // At 1 s per slide the total is slides - 1. Any other duration subtracts a further
                // 2.
                if (application.getSecond() == 1.0f) {
                    totalSecond = ((application.getSecond() * MGS_Utill.selectedPath.size()) - 1.0f);
                } else {
                    totalSecond = ((application.getSecond() * MGS_Utill.selectedPath.size()) - 1.0f) - 2.0f;
                }





                // Resumes a paused ticker. play() removes any pending tick before posting one with
                // the new delay.
                if (lockRunnable.isPause)
                    lockRunnable.play();


                try {
                    tv_end.setText((formatTimeUnit(((usersec2 * MGS_Utill.selectedPath.size()) - 1) * 1000) + ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


            }
        });


        // Toggles the theme panel. The duration panel is always hidden, so at most one panel
        // shows.
        img_animation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout_theme.getVisibility() == View.VISIBLE) {
                    layout_theme.setVisibility(View.GONE);
                } else {
                    layout_theme.setVisibility(View.VISIBLE);
                }
                layout_time_seekbar.setVisibility(View.GONE);

            }
        });


    }

    /**
     * Shared by the small play icon, the large overlay button and the preview image. It flips the
     * ticker between playing and paused, and the icons follow.
     */
    View.OnClickListener onclickPlaySlide = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (lockRunnable.isPause()) {
                lockRunnable.play();
                img_play.setImageResource(R.drawable.pause_anim);
                btn_play2.setImageResource(R.drawable.pause);
                btn_play2.setVisibility(View.GONE);
            } else {
                lockRunnable.pause();
                btn_play2.setVisibility(View.VISIBLE);
                btn_play2.setImageResource(R.drawable.paly);
                img_play.setImageResource(R.drawable.play_anim);
            }


        }
    };
    /**
     * Stops and releases mPlayer before opening the audio picker, so reinitMusic builds a fresh
     * player for the new track when the result returns.
     */
    View.OnClickListener onclickbtnAddMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            layout_time_seekbar.setVisibility(View.GONE);

            layout_theme.setVisibility(View.GONE);

            try {
                // Exceptions from pausing mp or restarting the slide animation are only printed,
                // so the picker still opens.
                if (mp != null)
                    mp.pause();

                lastImageIndex = -1;
                animate(slide_0, lastImageIndex, false);
                img_play.setVisibility(View.VISIBLE);
                isPlay = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            img_play.setClickable(true);

            if (isPlay) {
                lastImageIndex = -1;

                animate(slide_0, lastImageIndex, false);
                isPlay = false;
            }
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                btn_play2.setImageResource(R.drawable.paly);
                img_play.setImageResource(R.drawable.play_anim);

                mPlayer.release();
                mPlayer = null;
            }
            layout_time_seekbar.setVisibility(View.GONE);
            layout_theme.setVisibility(View.GONE);
            Intent in = new Intent(MGS_SlideShow_Activity.this, MGS_Select_Audio.class);

            // The result comes back to onActivityResult under RESULT_FROM_MUSIC (99).
            startActivityForResult(in, RESULT_FROM_MUSIC);
        }
    };

    /**
     * Toggles the duration panel and always hides the theme panel.
     */
    View.OnClickListener onclickSecond = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (layout_time_seekbar.getVisibility() == View.VISIBLE) {
                layout_time_seekbar.setVisibility(View.GONE);

            } else {
                layout_time_seekbar.setVisibility(View.VISIBLE);
            }
            layout_theme.setVisibility(View.GONE);

        }
    };

    /**
     * Public entry point that runs the full reset below.
     */
    public void reset_Animation() {

        reset();
    }


    /**
     * Android calls onActivityResult before onResume, so after returning from another screen both
     * run. The preview then restarts from frame 0 with a freshly created player.
     */
    @Override
    protected void onResume() {
        super.onResume();
        application.isFromSdCardAudio = true;
        frameIndex = 0;
        reinitMusic();
        lockRunnable.play();

    }

    /**
     * Runs on the AsyncTask worker. It collects the .jpg files from the temp folder, in file-name
     * order, as the slide list.
     */
    private void getImageFromSd() {
        Log.e("file", tempFolder.getAbsolutePath() + "");
        imagePaths.clear();

        if (tempFolder.isDirectory()) {
            arr_files = tempFolder.listFiles();
            // Apache Commons IO NAME_COMPARATOR sorts by file name and is case-sensitive, so
            // "B.jpg" comes before "a.jpg".
            Arrays.sort(arr_files, NameFileComparator.NAME_COMPARATOR);

            int i = arr_files.length;


            for (int j = 0; j < arr_files.length; j++) {
                String name1 = arr_files[j].getName();
                // The extension is taken from the last dot and lowercased. "IMG.JPG" is kept as
                // ".jpg", while "a.png" is skipped.
                String extension = name1.substring(name1.lastIndexOf(".")).toLowerCase();
                Log.e("extension", extension + "");
                if (extension.equals(".jpg")) {

                    imagePaths.add(arr_files[j].getAbsolutePath());

                }
            }
            // selectedPath now points to the same list object as imagePaths, so the clear() at the
            // top of the next scan also empties selectedPath.
            MGS_Utill.selectedPath = imagePaths;

        }
    }

    /**
     * Pausing the ticker also pauses the music and stops reposting ticks while the activity is in
     * the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        lockRunnable.pause();
    }

    /**
     * Starts rendering over: it clears the frame list and pending ticks, wipes Glide's caches and
     * the temp directory, shows the loader and reruns setTheme.
     */
    public void reset() {
        tv_progress.setText("Apply Theme Please Wait :- 0/100");
        MGS_PreferenceManager.isBreak = false;

        application.videoImages.clear();
        handler.removeCallbacks(lockRunnable);
        lockRunnable.stop();
        Glide.get(MGS_SlideShow_Activity.this).clearMemory();
        // Glide only allows clearDiskCache off the main thread, so it runs on its own thread.
        // clearMemory above has to run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(MGS_SlideShow_Activity.this).clearDiskCache();
            }
        }).start();
        MGS_FileUtils1.deleteTempDir();
        glide = Glide.with(this);
        flLoader.setVisibility(View.VISIBLE);
        setTheme();
    }

    /**
     * Closes any open dialogs, removes pending ticks and releases both media players.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        if (pd != null && pd.isShowing()) {
            pd.cancel();
        }
        handler.removeCallbacks(lockRunnable);
        if (mPlayer != null) {
            mPlayer.release();
        }
        mp.release();
    }

    /**
     * Formats milliseconds as minutes:seconds. Example: 75000 gives "01:15". Minutes are not
     * wrapped into hours, so 3600000 gives "60:00".
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Shows slides from slideBitmaps one after another. Each step sets a bitmap (run through
     * GPUImage when a filter is chosen) and then attaches an animation; when the animation ends,
     * the next step is started.
     */
    private void animate(final ImageView imageView, final int imageIndex, final boolean forever) {

        // Example: usersec "2" gives 2000 ms on screen per slide.
        int imageDisplayLengthInMillisec = (int) (Float.parseFloat(usersec)
                * 1000);
        imageView.setVisibility(View.INVISIBLE);
        // When imageIndex equals lastImageIndex, the slide after it is shown. A call with -1 while
        // lastImageIndex is -1 therefore shows index 0.
        if (lastImageIndex != imageIndex) {
            if (slideBitmaps.size() > 0) {
                // filterIndex -1 means no filter. Otherwise GPUImage produces a filtered copy of
                // the source bitmap.
                if (MGS_Utill.filterIndex == -1) {
                    imageView.setImageBitmap(slideBitmaps.get(imageIndex));

                } else {
                    mGpuImage.setImage(slideBitmaps.get(imageIndex));
                    imageView.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());

                }
            }
        } else {
            if (slideBitmaps.size() > 0) {
                if (MGS_Utill.filterIndex == -1) {
                    imageView.setImageBitmap(slideBitmaps.get(imageIndex + 1));
                } else {
                    mGpuImage.setImage(slideBitmaps.get(imageIndex + 1));
                    imageView.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());
                }
            }

        }


        // A zero-length fade-in shows the slide at full opacity at once.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(0);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The fade-out waits for the display time and then takes 1 ms. With 2000 ms per slide the
        // step ends at about 2001 ms.
        fadeOut.setStartOffset(imageDisplayLengthInMillisec + fadeIn
                .getDuration());
        fadeOut.setDuration(1);

        // With false, each child animation keeps its own interpolator.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        imageView.setAnimation(animation);

        // Trace with 3 bitmaps, starting from animate(v, 0) with lastImageIndex -1. When index 0
        // ends, lastImageIndex becomes 0 and index 1 runs. After that, index 2 runs. Since 2 is
        // not less than 3 - 1, the chain stops, lastImageIndex goes back to -1 and slide_0 shows
        // bitmap 0.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (lastImageIndex != imageIndex) {
                    if ((slideBitmaps.size() - 1) > imageIndex) {
                        lastImageIndex = imageIndex;
                        animate(imageView, imageIndex + 1, forever);

                    } else {
                        // With forever set, the chain restarts at slide 0. The reset lines below
                        // still run in the same callback.
                        if (forever == true) {

                            animate(imageView, 0, forever);
                        }
                        lastImageIndex = -1;

                        isPlay = false;
                        slide_0.setVisibility(View.VISIBLE);
                        if (slideBitmaps.size() > 0) {
                            if (MGS_Utill.filterIndex == -1) {
                                slide_0.setImageBitmap(slideBitmaps.get(0));
                            } else {
                                mGpuImage.setImage(slideBitmaps.get(0));
                                slide_0.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());

                            }
                        }
                    }
                } else {
                    // This is the end of a "same index" step. When coming back from music, the
                    // index is reset so bitmap 0 is shown; otherwise the slide after
                    // lastImageIndex is shown.
                    slide_0.setVisibility(View.VISIBLE);
                    if (isBackFromMusic) {
                        lastImageIndex = -1;
                    }
                    if (slideBitmaps.size() > 0) {
                        if (MGS_Utill.filterIndex == -1) {
                            slide_0.setImageBitmap(slideBitmaps.get(lastImageIndex + 1));
                        } else {
                            mGpuImage.setImage(slideBitmaps.get(lastImageIndex + 1));
                            slide_0.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());

                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

    }


    /**
     * Handles three cases: a music result reloads the player and leaves playback paused at 0; any
     * other OK result rebuilds the theme frames and plays; a cancel only resets the controls and
     * the player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == RESULT_FROM_MUSIC) {
                if (getIntent() != null) {
                    frameIndex = 0;
                    is_result = true;

                    application.isFromSdCardAudio = true;
                    // The trimmed audio path chosen in the picker becomes the source for the
                    // MediaPlayer that reinitMusic builds.
                    audiopath = MGS_Utill.trim_audio_path;
                    select_music_path = audiopath;
                    tempFile = new File(select_music_path);
                    reinitMusic();
                    MGS_PreferenceManager.setisMusic(true);
                }
                seekbar_play.setProgress(0);
                img_play.setImageResource(R.drawable.play_anim);
                btn_play2.setImageResource(R.drawable.paly);
                btn_play2.setVisibility(View.VISIBLE);
            } else {
                lockRunnable.stop();

                // Restart theme rendering unless the service is still busy with it
                if (MGS_SlideShow_Service.isImageComplete
                        || !MGS_PreferenceManager.isMyServiceRunning(application, MGS_SlideShow_Service.class)) {
                    MGS_PreferenceManager.isBreak = false;

                    application.videoImages.clear();
                    // Frames are cleared and min_pos is set to Integer.MAX_VALUE before the
                    // service starts again with the current theme.
                    application.min_pos = Integer.MAX_VALUE;
                    Intent i = new Intent(getApplicationContext(), MGS_SlideShow_Service.class);
                    i.putExtra("selected_theme", application.getCurrentTheme());
                    startService(i);
                }
                // Because isFromSdCardAudio is true, a later setTheme skips copying the theme
                // music and only rebuilds the player.
                application.isFristTimeTheme = false;
                application.isFromSdCardAudio = true;
                application.isSelectSYS = true;

                frameIndex = 0;
                reinitMusic();
                lockRunnable.play();
            }

        } else {


            seekbar_play.setProgress(0);
            img_play.setImageResource(R.drawable.play_anim);
            btn_play2.setImageResource(R.drawable.paly);
            btn_play2.setVisibility(View.VISIBLE);
            reinitMusic();

        }

    }

    /**
     * Only acts on a player that is currently playing, and switches both icons back to "play".
     */
    private void pauseMusic() {
        if (mPlayer != null && mPlayer.isPlaying()) {

            mPlayer.pause();
            btn_play2.setImageResource(R.drawable.paly);

            img_play.setImageResource(R.drawable.play_anim);

        }
    }

    /**
     * While the loader is visible, no audio starts. displayImage starts it once the first frames
     * are shown and the loader is hidden.
     */
    private void playMusic() {
        if (flLoader.getVisibility() != View.VISIBLE) {

            if (mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.start();

                btn_play2.setImageResource(R.drawable.pause);
                img_play.setImageResource(R.drawable.pause_anim);


            }

        }
    }

    /**
     * Maps the frame position to audio time: frameIndex / 30 * seconds * 1000 ms, wrapped by the
     * track length. Example: frame 45 at 2 s gives 3000 ms; with a 2500 ms track it seeks to 500.
     */
    private void seekMediaPlayer() {
        if (mPlayer != null) {
            try {
                int seekTo = (int) ((frameIndex / 30.0f * seconds) * 1000);
                seekTo %= mPlayer.getDuration();
                mPlayer.seekTo(seekTo);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new looping player from MGS_Utill.trim_audio_path. When no path has been chosen,
     * nothing changes. The old player is released first.
     */
    private void reinitMusic() {
        if (MGS_Utill.trim_audio_path != null) {
            if (mPlayer != null) {

                mPlayer.release();
                btn_play2.setImageResource(R.drawable.paly);
                img_play.setImageResource(R.drawable.play_anim);

            }


            audiopath = MGS_Utill.trim_audio_path;

            Log.e("audiopath", audiopath + "");
            // MediaPlayer.create returns null when the source cannot be opened. In that case the
            // method returns before setting looping.
            mPlayer = MediaPlayer.create(this, Uri.parse(audiopath));
            if (mPlayer == null)
                return;
            mPlayer.setLooping(true);
            try {
                // IllegalStateException or IOException from prepare is only printed.
                mPlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * One preview tick, called by LockRunnable.run about every seconds*50 ms.
     */
    private void displayImage() {
        try {
            glide = Glide.with(this);
            // When the end of the seekbar range is reached, it goes back to frame 0 and calls
            // stop(). stop() pauses, so run() posts no further tick.
            if (frameIndex >= seekbar_play.getMax()) {

                frameIndex = 0;
                lockRunnable.stop();
                tv_start.setText(String.format("%02d:%02d", 0, 0));
                return;
            } else {

                // The first tick past frame 0 hides the loader and starts the music. After that
                // the loader stays hidden, so this runs once per load.
                if (frameIndex > 0 && flLoader.getVisibility() == View.VISIBLE) {
                    flLoader.setVisibility(View.GONE);

                    if (mPlayer != null && !mPlayer.isPlaying()) {
                        mPlayer.start();
                        btn_play2.setImageResource(R.drawable.pause);
                        img_play.setImageResource(R.drawable.pause_anim);


                    }
                }
                tv_progress.setText("Apply Theme Please Wait :- " + MGS_SlideShow_Service.animprogress + "/100");
                // Secondary progress is the number of frames rendered so far. SeekBar limits it to
                // the max.
                seekbar_play.setSecondaryProgress(application.videoImages.size());
                // Only advances over frames that already exist. Because progress is below a
                // secondary progress of at least 1, videoImages is not empty at the modulo below.
                if (seekbar_play.getProgress() < seekbar_play.getSecondaryProgress()) {
                    frameIndex %= application.videoImages.size();
                    if (MGS_SlideShow_Service.isImageComplete) {
                        // The signature uses the current time, so each tick gets a new cache key
                        // and the frame file is read again even if it changed on disk.
                        glide.load(application.videoImages.get(frameIndex)).asBitmap()
                                .signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(new SlideImageTarget());

                        // frameIndex only advances once rendering is complete. Until then the same
                        // frame keeps being requested and the seekbar does not move.
                        frameIndex++;
                    }

                    if (!isFromTouch) {
                        Log.e("img_progress", frameIndex + "");

                        seekbar_play.setProgress(frameIndex);
                    }


                    // Elapsed time is frames / 30 * seconds. Example: frame 45 at 2 s gives 3 s,
                    // shown as "00:03".
                    int second = (int) ((frameIndex / 30.0f) * seconds);

                    tv_start.setText(String.format("%02d:%02d", second / 60, second % 60));
                    // The end time is (photos - 1) * seconds. Example: 4 photos at 2 s gives
                    // "00:06".
                    int secondend = (int) ((MGS_Utill.selectedPath.size() - 1) * seconds);
                    tv_end.setText(String.format("%02d:%02d", secondend / 60, secondend % 60));
                }

            }


        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives each Glide-decoded frame and puts it on the preview image.
     */
    class SlideImageTarget extends SimpleTarget<Bitmap> {

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            slide_0.setImageBitmap(resource);
        }
    }

    // Preview ticker: shows the next frame and reschedules itself while not paused
    class LockRunnable implements Runnable {
        /**
         * When true, run() does not post another tick. onclickPlaySlide reads this flag to decide
         * between play and pause.
         */
        boolean isPause = false;

        public boolean isPause() {
            return isPause;
        }


        /**
         * Sets the flag, pauses the music and fades the big play button in over 100 ms. fillAfter
         * keeps it fully visible afterwards.
         */
        public void pause() {
            isPause = true;

            pauseMusic();


            AlphaAnimation btn_playAnimation = new AlphaAnimation(0, 1);
            btn_playAnimation.setDuration(100);
            btn_playAnimation.setFillAfter(true);
            btn_play2.startAnimation(btn_playAnimation);
            btn_playAnimation.setAnimationListener(new PlayButtonShowListener());

        }

        /**
         * Removing pending callbacks first makes repeated play() calls keep a single tick chain.
         * Example: 2 s per slide gives a 100 ms tick delay.
         */
        public void play() {
            isPause = false;
            playMusic();

            handler.removeCallbacks(lockRunnable);
            handler.postDelayed(lockRunnable, Math.round(seconds * 50.0f));

            AlphaAnimation btn_playAnimation = new AlphaAnimation(1, 0);
            // seconds is cast to long before multiplying, so 2.5 s gives a 2000 ms fade.
            btn_playAnimation.setDuration((long) (seconds) * 1000);
            btn_playAnimation.setFillAfter(true);
            btn_playAnimation.setAnimationListener(new PlayButtonHideListener());
            btn_play2.startAnimation(btn_playAnimation);

        }

        /**
         * displayImage can call stop(), which sets isPause. The check here then ends the repost
         * chain on the same tick.
         */
        @Override
        public void run() {
            displayImage();
            if (isPause == false)
                handler.postDelayed(lockRunnable, Math.round(seconds * 50.0f));
        }

        /**
         * Full rewind: it pauses, goes to frame 0, throws away the current player and builds a new
         * one. setProgress(0) also sets frameIndex through the seekbar listener.
         */
        public void stop() {
            pause();
            frameIndex = 0;

            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                btn_play2.setImageResource(R.drawable.paly);
                img_play.setImageResource(R.drawable.play_anim);

            }
            reinitMusic();
            seekbar_play.setProgress(0);
        }

        /**
         * While the play button fades out it stays visible. When the fade starts, the end-time
         * label is set to "00:00"; when it ends, the button is hidden.
         */
        class PlayButtonHideListener implements Animation.AnimationListener {
            @Override
            public void onAnimationEnd(Animation animation) {
                btn_play2.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                btn_play2.setVisibility(View.VISIBLE);

                tv_end.setText(String.format("%02d:%02d", 0, 0));
            }
        }

        /**
         * Makes the button visible as soon as its fade-in begins.
         */
        class PlayButtonShowListener implements Animation.AnimationListener {
            @Override
            public void onAnimationStart(Animation animation) {
                btn_play2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }
    }

    /**
     * Sets up the global Universal Image Loader. Loads use the thumbnail options (exact scaling,
     * ARGB_4444, rounded corners) unless optsFull is passed, and the memory cache holds weak
     * references.
     */
    private void initImageLoader() {
        optsFull = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(R.drawable.ic_launcher_background)
                .displayer(new RoundedBitmapDisplayer(14))
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        optsThumb = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(14))
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(optsThumb)
                .memoryCache(new WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Returns to the image list and finishes this activity instead of just going back in the
     * stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(MGS_SlideShow_Activity.this, MGS_Image_List.class);
        startActivity(in);
        finish();
    }

    /**
     * Binds shared state to the current photo list. It runs from onCreate, and again from
     * loadCreation once a temp-folder scan finishes.
     */
    private void init() {

        fileUtils = MGS_FileUtils1.getInstance(this);

        mActivity = this;

        seconds = application.getSecond();
        inflater = LayoutInflater.from(this);
        glide = Glide.with(this);

        application = MGS_PreferenceManager.getInstance();

        // 30 seekbar units per slide gap. Example: 5 photos gives a max of 120.
        seekbar_play.setMax((MGS_Utill.selectedPath.size() - 1) * 30);


        int secondend = (int) ((MGS_Utill.selectedPath.size() - 1) * seconds);


        tv_end.setText(String.format("%02d:%02d", secondend / 60, secondend % 60));
        setUpThemeAdapter();
        // With no selection, it falls back to MGS_Utill.photos and starts an async scan of the
        // temp folder. The scan's onPostExecute calls init again.
        if (MGS_Utill.selectedPath.size() == 0) {
            MGS_Utill.selectedPath = MGS_Utill.photos;
            Log.e("size2", MGS_Utill.photos.size() + "");
            new loadCreation().execute();
        }
        if (MGS_Utill.selectedPath.size() > 0) {

            // photos now points to the same list object as selectedPath, and the first photo is
            // shown as a still.
            MGS_Utill.photos = MGS_Utill.selectedPath;
            glide.load(MGS_Utill.selectedPath.get(0)).into(slide_0);
        }
        setTheme();

    }

    /**
     * The theme list is a single-row horizontal grid backed by MGS_SlideTrans_Adapter.
     */
    private void setUpThemeAdapter() {
        themeAdapter = new MGS_SlideTrans_Adapter(this);

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1,
                LinearLayoutManager.HORIZONTAL,
                false);
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(this, 1,
                LinearLayoutManager.HORIZONTAL,
                false);
        rvThemes.setLayoutManager(mLayoutManager);
        rvThemes.setItemAnimator(new DefaultItemAnimator());
        rvThemes.setAdapter(themeAdapter);
    }

    /**
     * Restarts music and the ticker. When isFromSdCardAudio is set this happens directly on the UI
     * thread. Otherwise a worker thread first prepares the theme's music, then posts the restart
     * back to the UI thread.
     */
    public void setTheme() {
        if (application.isFromSdCardAudio) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    reinitMusic();
                    lockRunnable.play();
                }
            });
        } else {
            new Thread() {
                @Override
                public void run() {
                    final MGS_SlideTrans selectedTheme = application.selectedTheme;
                    // Only on the first theme run: the theme's raw music is copied to temp.mp3 in
                    // the temp audio folder, replacing any older copy.
                    if (application.isFristTimeTheme) {
                        try {
                            MGS_FileUtils1.TEMP_DIRECTORY_AUDIO.mkdirs();
                            File musicFile = new File(MGS_FileUtils1.TEMP_DIRECTORY_AUDIO, "temp.mp3");
                            if (musicFile.exists())
                                MGS_FileUtils1.deleteFile(musicFile);
                            musicFile.createNewFile();

                            InputStream ins = getResources().openRawResource(selectedTheme.getThemeMusic());
                            FileOutputStream fos = new FileOutputStream(musicFile);
                            byte buf[] = new byte[1024];
                            int len;
                            // Copies in 1 KB chunks. read returns -1 at end of stream, which ends
                            // the loop.
                            while ((len = ins.read(buf)) > 0) {
                                fos.write(buf, 0, len);

                            }
                            ins.close();
                            fos.close();
                            // A throwaway player is prepared on the copied file and released at
                            // once. Any failure in the copy or the prepare is swallowed.
                            MediaPlayer mp = new MediaPlayer();
                            mp.setDataSource(musicFile.getAbsolutePath());
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mp.prepare();
                            mp.release();
                        } catch (Exception e) {

                        }
                    }
                    // The views and the main-thread Handler must be touched on the UI thread, so
                    // the restart is posted there.
                    runOnUiThread(new ReinitAndPlayRunnable());
                }

                class ReinitAndPlayRunnable implements Runnable {
                    @Override
                    public void run() {
                        reinitMusic();
                        lockRunnable.play();
                    }
                }
            }.start();


        }
    }

    /**
     * Starts the FFmpeg library's binary load. The handler only logs success or failure, and
     * FFmpegNotSupportedException, thrown when the device is not supported, is logged too.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {


                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.e("Sucess to Load Libarary", "sdsf");
                }

                @Override
                public void onFailure() {
                    Log.e("Fail to Load Libarary", "sdsf");

                }

            });
        } catch (FFmpegNotSupportedException e) {
            Log.e("Fail to Load Libarary", e + "");

        }
    }

    /**
     * GPUImage listener callback with an empty body. Filtered frames are obtained synchronously in
     * animate instead.
     */
    @Override
    public void response(Bitmap bitmap) {

    }

    /**
     * Shows a progress dialog, scans the temp folder on a worker thread, then dismisses the dialog
     * and calls init again on the UI thread.
     */
    public class loadCreation extends AsyncTask<Void, Void, Void> {
        /**
         * This dialog is separate from the activity's pd field, so onDestroy does not cancel it.
         */
        ProgressDialog pd;


        @Override
        protected Void doInBackground(Void... params) {

            getImageFromSd();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MGS_SlideShow_Activity.this);
            pd.setMessage("Loading Creation");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("gallery_size", imagePaths.size() + "");
            pd.dismiss();
            init();

        }
    }
}
