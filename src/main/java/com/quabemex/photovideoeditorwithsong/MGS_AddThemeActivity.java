/*
 * Lets the user preview a chosen mp4 with an animated frame overlay, then burn that overlay into a
 * new video. onCreate sizes the views against a 1080x1920 reference layout, creates the working
 * folders under external storage and starts the preview. A theme pick goes through setTransition,
 * which writes the theme's drawables as numbered PNGs into that theme's folder when the folder is
 * empty (addThemeToStorage, then saveTheme) and then replays the video. The done button runs
 * MakeThemeVideo, which builds an ffmpeg argument list with buildVideoCommand and runs it through
 * executeDurationVideo; on success it opens MGS_Share_Activity with the output. The fields
 * get_theme, selected_theme_folder and is_none carry the current selection between these steps, and
 * displyImages cycles the overlay frames on h_theme while the VideoView plays.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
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
import com.pritafen.adapters.MGS_Trans_Adapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.NameFileComparator;

public class MGS_AddThemeActivity extends AppCompatActivity {

    RecyclerView rcv_theme;
    ImageView img_theme;
    ImageView img_back, img_done, img_play, img_main, img_progress;
    /**
     * h_theme carries the 100 ms overlay frame ticks of displyImages; slideshow_handler carries the
     * ticks of the displayMask slideshow.
     */
    Handler h_theme = new Handler();
    Handler slideshow_handler = new Handler();
    String path;
    VideoView videoview;
    boolean is_play = false, done_press = false;
    RelativeLayout relative_images, relative_main, relative_create, relative_content, relative_text, relative_top;
    Surface surface;
    /**
     * Static folder handles shared by every instance and set in onCreate; selected_theme_folder holds the
     * selected theme's frame folder, or null when no theme is chosen.
     */
    static File root, theme_folder, tempFolder, outFolder, selected_theme_folder;
    /**
     * pos indexes the displayMask slideshow and ptheme the next overlay frame in displyImages.
     * ptheme is not reset when the theme changes; the bounds check in displyImages handles a
     * leftover index that is too large.
     */
    int pos = 0, ptheme = 0;
    Handler handler = new Handler();
    /**
     * Absolute paths of the .jpg files found by getImageFromSd, in file-name order; the list is
     * static, so it is shared, and each scan clears it first.
     */
    public static ArrayList<String> imagePaths = new ArrayList<String>();
    public static File[] arr_files;
    /**
     * Stays true until setTransition picks a position above 0; while it is true, the done button
     * forwards the untouched input video.
     */
    boolean is_none = true;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    TextView tv_toolbar, tv_progress;
    Dialog dialog_create_video;

    MediaPlayer player = new MediaPlayer();
    FFmpeg ffmpeg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_add_theme);

        // Keeps the screen from sleeping during playback and during the ffmpeg encode.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        ffmpeg = FFmpeg.getInstance(this);
        relative_images = (RelativeLayout) findViewById(R.id.relative_images);
        img_main = (ImageView) findViewById(R.id.img_main);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_play = (ImageView) findViewById(R.id.img_play);
        img_theme = (ImageView) findViewById(R.id.img_theme);
        img_done = (ImageView) findViewById(R.id.img_done);
        rcv_theme = (RecyclerView) findViewById(R.id.rcv_theme);
        videoview = (VideoView) findViewById(R.id.videoview);

        relative_main = (RelativeLayout) findViewById(R.id.relative_main);
        relative_create = (RelativeLayout) findViewById(R.id.relative_create);
        relative_content = (RelativeLayout) findViewById(R.id.relative_content);
        relative_text = (RelativeLayout) findViewById(R.id.relative_text);
        relative_top = (RelativeLayout) findViewById(R.id.relative_top);
        img_progress = (ImageView) findViewById(R.id.img_progress);

        tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
        tv_progress = (TextView) findViewById(R.id.tv_progress);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        tv_toolbar.setTypeface(typeface);
        tv_progress.setTypeface(typeface);

        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(img_progress);
        Glide.with(MGS_AddThemeActivity.this)
                .load(R.drawable.pro_3)
                .into(imageViewTarget);

        // Sizes are scaled from a 1080x1920 design, widths by screenwidth/1080 and heights by
        // screenheight/1920 with integer truncation. On a 720x1280 screen relative_text becomes
        // 1000*720/1080 = 666 by 300*1280/1920 = 200 pixels.
        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) relative_text.getLayoutParams();
        layoutParams5.width = screenwidth * 1000 / 1080;
        layoutParams5.height = screenheight * 300 / 1920;
        relative_text.setLayoutParams(layoutParams5);

        RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) img_progress.getLayoutParams();
        layoutParams6.width = screenwidth * 944 / 1080;
        layoutParams6.height = screenheight * 600 / 1920;
        img_progress.setLayoutParams(layoutParams6);

        RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) relative_top.getLayoutParams();
        layoutParams7.width = screenwidth * 1080 / 1080;
        layoutParams7.height = screenheight * 700 / 1920;
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relative_top.setLayoutParams(layoutParams7);

        // The adapter gets theme_icon. Its index 0 is the no-theme entry, and indices 1-6 line up
        // with the positions setTransition maps to frame arrays.
        MGS_Trans_Adapter adapter = new MGS_Trans_Adapter(MGS_AddThemeActivity.this, theme_icon);
        rcv_theme.setAdapter(adapter);
        rcv_theme.setLayoutManager(new LinearLayoutManager(MGS_AddThemeActivity.this, LinearLayoutManager.HORIZONTAL, false));

        // img_back and img_done share one params object, so both get the same 90x90 reference
        // size, which is 60x60 on a 720x1280 screen.
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        layoutParams2.width = screenwidth * 90 / 1080;
        layoutParams2.height = screenheight * 90 / 1920;
        img_back.setLayoutParams(layoutParams2);
        img_done.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_play.getLayoutParams();
        layoutParams.width = screenwidth * 160 / 1080;
        layoutParams.height = screenheight * 160 / 1920;
        img_play.setLayoutParams(layoutParams);

        // Both dimensions use screenwidth, which keeps the preview area square and as wide as the
        // screen whatever its height.
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) relative_images.getLayoutParams();
        layoutParams1.width = screenwidth * 1080 / 1080;
        layoutParams1.height = screenwidth * 1080 / 1080;
        relative_images.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams15 = (RelativeLayout.LayoutParams) relative_content.getLayoutParams();
        layoutParams15.width = screenwidth * 1080 / 1080;
        layoutParams15.height = screenheight * 300 / 1920;
        relative_content.setLayoutParams(layoutParams15);

        // These folders are reused later: theme_folder holds the theme_<n> frame folders,
        // outFolder receives encoded output, and tempFolder is the folder getImageFromSd scans.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!root.exists()) {
            root.mkdirs();
        }
        theme_folder = new File(root, getResources().getString(R.string.theme));
        if (!theme_folder.exists()) {
            theme_folder.mkdirs();
        }

        outFolder = new File(root, getResources().getString(R.string.out_temp));
        if (!outFolder.exists()) {
            outFolder.mkdirs();
        }

        tempFolder = new File(root, getResources().getString(R.string.temp_images));
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        // Only a path whose name ends in "mp4" hides img_main and starts playback; any other path
        // leaves the still view and plays nothing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            path = bundle.getString("path");
            File file = new File(path);
            if (file.getName().endsWith("mp4")) {
                img_main.setVisibility(View.GONE);
                PlayVideo(path);
            }
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MGS_AddThemeActivity.this, MGS_Image_List.class);
                startActivity(intent);
                finish();
            }
        });

        // With no theme, ffmpeg is skipped and the original path goes to the share screen. With a
        // theme, the theme folder must exist and hold at least one file (the frames saveTheme
        // writes); otherwise only a toast is shown.
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_none) {
                    Intent intent = new Intent(MGS_AddThemeActivity.this, MGS_Share_Activity.class);
                    intent.putExtra("path", path);
                    startActivity(intent);
                    finish();
                } else {
                    if (selected_theme_folder != null && selected_theme_folder.getAbsolutePath() != null && selected_theme_folder.exists() && selected_theme_folder.listFiles().length != 0) {
                        Log.e("themepos", "" + selected_theme_folder.getAbsolutePath());
                        new MakeThemeVideo(MGS_AddThemeActivity.this, selected_theme_folder.getAbsolutePath()).execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Select Theme First", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Toggles playback. On resume it restarts the overlay frame cycle, or clears the overlay
        // when no theme is set. In both directions the button hides itself after one second.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.paly);
                    videoview.pause();
                } else {
                    videoview.start();
                    if (get_theme != null && get_theme.length > 0) {
                        displyImages(get_theme);
                    } else {
                        img_theme.setImageResource(0);
                    }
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

        // Tapping the preview shows the button for two seconds, with its icon chosen by is_play.
        relative_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_play.setVisibility(View.VISIBLE);
                if (is_play) {
                    img_play.setImageResource(R.drawable.pause);
                } else {
                    img_play.setImageResource(R.drawable.paly);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });
    }

    /**
     * Shows one overlay frame every 100 ms for as long as the VideoView reports playing,
     * rescheduling itself on h_theme; once playback stops it shows frame 0. When ptheme reaches
     * icons.length, that tick only resets it to 0 without drawing, so a 6-frame theme repeats
     * every 7 ticks, or 700 ms. The same check covers an index left over from a longer theme: at
     * 12 with a 6-frame theme, the next tick resets it to 0. Each call first drops any tick still
     * queued, so only one cycle runs.
     */
    public void displyImages(final int[] icons) {
        if (videoview != null && videoview.isPlaying()) {
            h_theme.removeCallbacksAndMessages(null);
            h_theme.postDelayed(new Runnable() {
                public void run() {
                    if (ptheme < icons.length) {
                        img_theme.setImageResource(icons[ptheme]);
                        ptheme++;
                    } else {
                        ptheme = 0;
                    }
                    displyImages(icons);
                }
            }, 100);
        } else {
            h_theme.removeCallbacksAndMessages(null);
            img_theme.setImageResource(icons[0]);
        }
    }

    /**
     * Position 0 clears the selection. Positions 1-6 pick the matching frame array and the folder
     * theme_folder/theme_<pos>; for example, pos 3 gives theme_3 and the folder theme_3. A
     * position above 6 sets the folder but leaves get_theme as it was.
     */
    public void setTransition(int pos) {
        if (pos == 0) {
            is_none = true;
            selected_theme_folder = null;
        } else {
            is_none = false;
            selected_theme_folder = new File(theme_folder, "theme_" + pos);
        }
        if (pos == 0) {
            get_theme = null;
        } else if (pos == 1) {
            get_theme = theme_1;
        } else if (pos == 2) {
            get_theme = theme_2;
        } else if (pos == 3) {
            get_theme = theme_3;
        } else if (pos == 4) {
            get_theme = theme_4;
        } else if (pos == 5) {
            get_theme = theme_5;
        } else if (pos == 6) {
            get_theme = theme_6;
        }
        // Frames are written to disk only when the theme folder is empty, so each theme's PNGs are
        // produced once and then reused. Otherwise, and always for position 0, the video simply
        // restarts with the new overlay.
        if (selected_theme_folder != null && !selected_theme_folder.exists()) {
            selected_theme_folder.mkdirs();
        }
        if (selected_theme_folder != null && selected_theme_folder.exists() && selected_theme_folder.listFiles().length == 0) {
            Log.e("list", "" + selected_theme_folder.getAbsolutePath());
            new addThemeToStorage(MGS_AddThemeActivity.this, get_theme, selected_theme_folder.getAbsolutePath()).execute();
        } else {
            PlayVideo(path);
        }
    }

    /**
     * Scans the temp images folder in the background behind a progress dialog. onPostExecute
     * starts the displayMask slideshow only when at least one .jpg was found.
     */
    public class loadCreation extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... params) {
            getImageFromSd();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MGS_AddThemeActivity.this);
            pd.setMessage("Loading Creation");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            if (imagePaths != null && imagePaths.size() > 0) {
                displayMask(imagePaths);
            }
        }
    }


    /**
     * Runs a slideshow of the given image paths with the default song. The first tick runs after
     * 1000 ms and later ones every MGS_Utill.videoDurationPerImage ms; each tick shows
     * absolutePath.get(pos) and increments pos. With three images, ticks one to three show images
     * 0, 1 and 2. The fourth tick draws nothing and raises pos to 4, which exceeds the size, so
     * playback ends and the play button appears; the last image therefore stays up for two
     * intervals.
     */
    public void displayMask(final ArrayList<String> absolutePath) {
        pos = 0;
        // Clears pending ticks from an earlier slideshow so that two runnables do not advance pos
        // together.
        slideshow_handler.removeCallbacksAndMessages(null);
        img_play.setVisibility(View.GONE);
        is_play = true;
        img_play.setImageResource(R.drawable.pause);
        img_main.setVisibility(View.VISIBLE);
        img_main.setImageBitmap(null);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Music follows the slideshow. It is paused past the end or once done_press is
                // set. It is started through setPlayer only while is_play holds, nothing is
                // playing and no create dialog is showing.
                if (MGS_Utill.defaultSong != null && player != null) {
                    if (pos > absolutePath.size()) {
                        player.pause();
                    } else {
                        if (player != null) {
                            if (done_press) {
                                if (player.isPlaying()) {
                                    player.pause();
                                }
                            } else {
                                if (!player.isPlaying() && (dialog_create_video == null || !dialog_create_video.isShowing())) {
                                    if (is_play) {
                                        setPlayer();
                                    }
                                }
                            }
                        }
                    }
                }

                if (pos < absolutePath.size()) {
                    Log.e("path", "" + absolutePath.get(pos));
                    if (is_play) {
                        if (get_theme != null && get_theme.length != 0) {
                            displyImages(get_theme);
                        }
                        img_main.setImageBitmap(BitmapFactory.decodeFile(absolutePath.get(pos)));
                    }
                }
                pos++;
                if (pos > absolutePath.size()) {
                    is_play = false;
                    img_play.setVisibility(View.VISIBLE);
                    img_play.setImageResource(R.drawable.paly);
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        player.stop();
                        is_play = false;
                    }
                }
                // The runnable reposts itself on every tick, including after the end; pos then
                // keeps growing and the branches above keep the player paused.
                slideshow_handler.postDelayed(this, MGS_Utill.videoDurationPerImage);
            }
        };
        slideshow_handler.postDelayed(runnable, 1000);
    }

    /**
     * Lists the temp images folder, creating it if needed, and sorts entries by name as plain
     * strings, so "img10.jpg" comes before "img2.jpg". Only files whose extension lower-cases to
     * ".jpg" are kept, and imagePaths is cleared first so repeat scans do not accumulate.
     */
    private void getImageFromSd() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        mediaStorageDir = new File(mediaStorageDir, getResources().getString(R.string.temp_images));
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        Log.e("file", "" + mediaStorageDir.getAbsolutePath());
        imagePaths.clear();
        if (mediaStorageDir.isDirectory()) {
            arr_files = mediaStorageDir.listFiles();
            Arrays.sort(arr_files, NameFileComparator.NAME_COMPARATOR);
            int j = arr_files.length;
            for (int i = 0; i < arr_files.length; i++) {
                String fileName = arr_files[i].getName();
                String fileType = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
                Log.e("extension", "" + fileType);
                if (fileType.equals(".jpg")) {
                    imagePaths.add(arr_files[i].getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoview != null) {
            videoview.pause();
        }
        player.release();
        player = null;
    }

    /**
     * Pausing also ends the overlay cycle, because displyImages stops rescheduling once isPlaying
     * turns false.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoview != null) {
            videoview.pause();
        }
    }

    /**
     * Back navigation pauses the video, reopens MGS_Image_List and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (videoview != null) {
            videoview.pause();
        }
        Intent intent = new Intent(MGS_AddThemeActivity.this, MGS_Image_List.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reuses the single MediaPlayer. reset returns it to idle so a new data source can be set,
     * then the song is prepared asynchronously and starts looping in onPrepared, which also sets
     * is_play. Setup errors are only printed, leaving the player silent.
     */
    void setPlayer() {
        img_play.setVisibility(View.GONE);
        try {
            if (player != null) {
                player.reset();
            }
            try {
                player.setDataSource(MGS_Utill.defaultSong);
                Log.e("song", "" + MGS_Utill.defaultSong);
                player.setLooping(true);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        is_play = true;
                        mp.start();
                    }
                });
                player.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Writes a theme's frame drawables to its folder in the background behind a non-cancelable
     * dialog, with the video paused meanwhile. When done, it shows the overlay view and restarts
     * the preview from path.
     */
    public class addThemeToStorage extends AsyncTask<Void, Void, Void> {
        Context context;
        String themepath;
        int[] theme_frames;
        ProgressDialog pd_them;

        public addThemeToStorage(Context context, int[] theme_frames, String themepath) {
            this.context = context;
            this.theme_frames = theme_frames;
            this.themepath = themepath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd_them = new ProgressDialog(MGS_AddThemeActivity.this);
            pd_them.setCancelable(false);
            pd_them.setMessage("Save Theme");
            pd_them.show();

            if (videoview != null) {
                videoview.pause();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            saveTheme(theme_frames, themepath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd_them.dismiss();
            img_theme.setVisibility(View.VISIBLE);
            PlayVideo(path);
        }
    }

    /**
     * Decodes each drawable id and saves it as d<i>.png in themepath, starting at d0.png and
     * replacing any existing file. This 0-based numbering matches the d%d.png input pattern that
     * MakeThemeVideo passes to ffmpeg. A drawable that fails to decode is skipped, leaving its
     * number unused.
     */
    public void saveTheme(int[] theme_frames, String themepath) {
        File file = new File(themepath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Log.e("path1", "" + file);
        for (int i = 0; i < theme_frames.length; i++) {
            String path = file + "/d" + i + ".png";
            if (new File(path).exists()) {
                new File(path).delete();
            }
            Log.e("path", "" + path);
            System.gc();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), theme_frames[i]);
            if (bitmap != null) {
                // PNG is lossless, so Bitmap.compress ignores the quality value of 50.
                try {
                    Log.e("themes", "" + path);
                    FileOutputStream out = new FileOutputStream(new File(path));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
                    // The media scanner broadcast makes the saved frame visible to gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e("exception", e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("exception", e.toString());
                }
            }
        }
    }

    /**
     * Encodes the input video with the saved theme frames on top. doInBackground loads the ffmpeg
     * binary, names a new Out_Theme_<millis>.mp4 in outFolder, builds the command and starts it.
     * Completion is reported through the handler in executeDurationVideo, not through
     * onPostExecute.
     */
    public class MakeThemeVideo extends AsyncTask<Void, Void, Void> {
        Context con;
        String themepathfolder;

        public MakeThemeVideo(Context con, String path) {
            this.con = con;
            this.themepathfolder = path;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadFFMpegBinary();
            File file = new File(outFolder, "Out_Theme_" + System.currentTimeMillis() + ".mp4");

            if (file.exists()) {
                file.delete();
            }

            // %d is ffmpeg's image-sequence placeholder and matches the d0.png, d1.png and later
            // files that saveTheme writes.
            String frame_pattern = themepathfolder + "/d%d.png";
            Log.e("theme", "" + frame_pattern);
            Log.e("out", "" + file.getAbsolutePath());
            // MGS_AddThemeActivity.this.path is the source video.
            ArrayList<String> stringArray = buildVideoCommand(MGS_AddThemeActivity.this.path, file.getAbsolutePath(), frame_pattern);
            String element = null;
            // buildVideoCommand returns a single entry, so the loop leaves element holding it. The
            // '&'-joined string is then split back into ffmpeg arguments, which requires that no
            // path contains '&'.
            for (int i = 0; i < stringArray.size(); i++) {
                element = stringArray.get(i);
            }
            String[] arr = element.split("&");
            executeDurationVideo(arr, 3, file.getAbsolutePath());

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (videoview != null) {
                videoview.pause();
            }
            // Shows the progress overlay at once, before the binary load and the encode begin.
            relative_create.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Loads the ffmpeg binary. A failed load or an unsupported device ends in a dialog whose OK
     * button closes the activity.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    if (dialog_create_video != null) {
                        dialog_create_video.dismiss();
                    }
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // MakeThemeVideo calls this from its background thread, so the dialog is shown on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUnsupportedExceptionDialog();
                }
            });
        }
    }

    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(MGS_AddThemeActivity.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Device Not Suppoted")
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MGS_AddThemeActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Runs the argument list through ffmpeg. onStart shows the progress overlay and onFinish hides
     * it whatever the outcome. Only onSuccess opens the share screen with output and finishes this
     * activity; onFailure just logs. If another ffmpeg command is still running, the call is
     * rejected: the progress overlay is hidden and the user is told to wait.
     */
    public void executeDurationVideo(String[] cmd, final int time, final String output) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    Log.e("THEME_EVENT ", "onFailure - " + s);

                }

                @Override
                public void onSuccess(String s) {
                    Log.e("THEME_EVENT ", "onSuccess - " + s);
                    relative_create.setVisibility(View.GONE);
                    img_theme.setVisibility(View.GONE);
                    if (output != null) {
                        Intent intent = new Intent(MGS_AddThemeActivity.this, MGS_Share_Activity.class);
                        intent.putExtra("path", output);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onProgress(String s) {
                    Log.e("THEME_EVENT ", "onProgress - " + s);
                }

                @Override
                public void onStart() {

                    relative_create.setVisibility(View.VISIBLE);
                    Log.e("THEME_EVENT ", "onStart");

                }

                @Override
                public void onFinish() {
                    Log.e("THEME_EVENT ", "onFinish");
                    relative_create.setVisibility(View.GONE);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relative_create.setVisibility(View.GONE);
                    Toast.makeText(MGS_AddThemeActivity.this, "Please wait, another task is running", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * theme_icon holds the picker thumbnails. theme_1 through theme_6 are the frame sequences
     * chosen by setTransition positions 1-6, with 10, 13, 12, 6, 15 and 15 frames.
     */
    int[] theme_icon = {R.drawable.none, R.drawable.theme_0_10, R.drawable.theme_2_3, R.drawable.theme_3_9, R.drawable.theme_4_6, R.drawable.theme_5_1, R.drawable.theme_1_11};
    int[] theme_2 = {R.drawable.theme_2_1, R.drawable.theme_2_2, R.drawable.theme_2_3, R.drawable.theme_2_4, R.drawable.theme_2_5, R.drawable.theme_2_6, R.drawable.theme_2_7, R.drawable.theme_2_8, R.drawable.theme_2_9, R.drawable.theme_2_10, R.drawable.theme_2_11, R.drawable.theme_2_12, R.drawable.theme_2_13};
    int[] theme_3 = {R.drawable.theme_3_1, R.drawable.theme_3_2, R.drawable.theme_3_3, R.drawable.theme_3_4, R.drawable.theme_3_5, R.drawable.theme_3_6, R.drawable.theme_3_7, R.drawable.theme_3_8, R.drawable.theme_3_9, R.drawable.theme_3_10, R.drawable.theme_3_11, R.drawable.theme_3_12};
    int[] theme_4 = {R.drawable.theme_4_1, R.drawable.theme_4_2, R.drawable.theme_4_3, R.drawable.theme_4_4, R.drawable.theme_4_5, R.drawable.theme_4_6};
    int[] theme_5 = {R.drawable.theme_5_1, R.drawable.theme_5_2, R.drawable.theme_5_3, R.drawable.theme_5_4, R.drawable.theme_5_5, R.drawable.theme_5_6, R.drawable.theme_5_7, R.drawable.theme_5_8, R.drawable.theme_5_9, R.drawable.theme_5_10, R.drawable.theme_5_11, R.drawable.theme_5_12, R.drawable.theme_5_13, R.drawable.theme_5_14, R.drawable.theme_5_15,};
    int[] theme_6 = {R.drawable.theme_1_1, R.drawable.theme_1_2, R.drawable.theme_1_3, R.drawable.theme_1_4, R.drawable.theme_1_5, R.drawable.theme_1_6, R.drawable.theme_1_7, R.drawable.theme_1_8, R.drawable.theme_1_9, R.drawable.theme_1_10, R.drawable.theme_1_11, R.drawable.theme_1_12, R.drawable.theme_1_13, R.drawable.theme_1_14, R.drawable.theme_1_15,};
    int[] theme_1 = {R.drawable.theme_0_1, R.drawable.theme_0_2, R.drawable.theme_0_3, R.drawable.theme_0_4, R.drawable.theme_0_5, R.drawable.theme_0_6, R.drawable.theme_0_7, R.drawable.theme_0_8, R.drawable.theme_0_9, R.drawable.theme_0_10,};
    /**
     * The currently selected frame array, or null for no theme; playback code reads it to decide
     * whether to animate the overlay.
     */
    int[] get_theme;

    /**
     * Builds one '&'-separated ffmpeg argument string. The input's duration in milliseconds is
     * truncated to whole seconds (12,750 ms gives 12) and limits the looped frame input, which is
     * read at 5 fps. If the metadata cannot be read, the duration stays 0.
     */
    public ArrayList<String> buildVideoCommand(String input, String output, String theme) {
        ArrayList<String> array = new ArrayList<String>();
        String scale;
        int width = screenwidth;
        int videoDuration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(input);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            videoDuration = (int) Long.parseLong(duration) / 1000;
        } catch (Exception e) {
        }

        // The default scale gives a width of 480 and an even height that keeps the aspect ratio,
        // so 1920x1080 becomes 480x270.
        scale = "scale=480:-2";
        String rotation_ = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(input);
            rotation_ = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retriever.release();
        } catch (Exception e) {
        }
        // For a rotation of 90 or 270, the height is scaled to 480 before transposing. A 1920x1080
        // stream tagged 90 becomes 854x480 and then 480x854, so it is 480 wide like the unrotated
        // case.
        if (rotation_ != null) {
            if (rotation_.equals("90")) {
                scale = "scale=-2:480,transpose=1";
            }
            if (rotation_.equals("270")) {
                scale = "scale=-2:480,transpose=2";
            }
        }

        // The filter graph stacks layers on a 480x480 blank canvas. The scaled video goes at the
        // top-left and ends with the video through shortest=1, since the canvas source never ends;
        // the frames scaled to 480x480 go over it. Output keeps the canvas size, so video taller
        // than 480 is cut at the bottom. Audio is copied unchanged, and video is encoded as mpeg4
        // at quality 3.
        array.add("-i&" + input + "&-loop&1&-t&" + videoDuration + "&-r&5&-i&" + theme + "&-filter_complex&nullsrc=size=480x" + 480 + "[base];[0:v]setpts=PTS-STARTPTS," + scale + "[upperleft];[1:v]setpts=PTS-STARTPTS,scale=480:480[upperright];[base][upperleft]overlay=shortest=1:x=0:y=0[tmp1];[tmp1][upperright]overlay=shortest=0:x=0:y=0&-vcodec&mpeg4&-q:v&3&-acodec&copy&" + output);
        return array;
    }

    /**
     * Loads path into the VideoView and attaches fresh listeners on every call, replacing those
     * from earlier calls. Once prepared, playback starts without looping and the overlay cycle
     * begins, or the overlay is cleared when no theme is set. On completion the play button
     * returns and the overlay rests on frame 0. onError returns true, so VideoView does not show
     * its own error dialog.
     */
    public void PlayVideo(String path) {
        img_play.setVisibility(View.GONE);
        videoview.setVideoPath(path);
        videoview.requestFocus();
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoview.start();
                if (get_theme != null && get_theme.length > 0) {
                    displyImages(get_theme);
                } else {
                    img_theme.setImageResource(0);
                }
                mp.setLooping(false);
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoview.pause();
                img_play.setVisibility(View.VISIBLE);
                img_play.setImageResource(R.drawable.paly);
                h_theme.removeCallbacksAndMessages(null);
                if (get_theme != null && get_theme.length > 0) {
                    img_theme.setImageResource(get_theme[0]);
                }
            }
        });
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.stop();
                if (videoview.isPlaying()) {
                    videoview.pause();
                    img_play.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        if (videoview.isPlaying()) {
            img_play.setImageResource(R.drawable.pause);
        }
    }

    public void handleBitmaps(Bitmap bmp1, Bitmap bmp2) {

    }

}
