/*
 * Home screen that records the display size in static fields of MGS_Utill and
 * MGS_PreferenceManager, sizes its button rows as fractions of a 1080x1920 reference layout, and
 * asks for storage permissions. When permission is granted it starts MGS_Copy_Audio and then scans
 * the app's audio folder, collecting .mp3 paths into the shared static audioPaths list, which
 * MGS_Utill.audioList also points to. Every feature button reruns that permission step and then
 * opens another screen and finishes this one. The four video tools share one target activity and
 * are told apart by MGS_Utill.choice.
 */
package com.quabemex.photovideoeditorwithsong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritafen.handler.MGS_RequestPermissionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.NameFileComparator;

public class MGS_MainActivity extends AppCompatActivity {
    ImageView img_creation,img_gif,img_cropper,img_blur,img_trimmer,img_video,img_more_app,img_share_app,img_rate_app,img_privacy;
    LinearLayout layout_bottom,layout_button;

    /**
     * Static and shared: getMusicFromSd clears and refills this same list object, and
     * MGS_Utill.audioList is given this reference, so both names see the same entries.
     */
    public static ArrayList<String> audioPaths = new ArrayList<>();
    File[] arr_files;
    DisplayMetrics metrics;
    int screenheight,screenwidth;
    public static Bitmap imageBMP;
    MGS_RequestPermissionHandler mRequestPermissionHandler;
    public static final int MY_PERMISSIONS_REQUEST_CODE = 123;
    String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        MGS_Utill.density = metrics.density;

        MGS_Utill.xdpi = getResources().getDisplayMetrics().xdpi;
        Log.e("xdpi", "" + MGS_Utill.xdpi);

        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        MGS_Utill.screenwidth = screenwidth;

        // Video output size defaults to the full screen size in pixels, in both holders.
        MGS_Utill.VIDEO_HEIGHT=screenheight;
        MGS_Utill.VIDEO_WIDTH=screenwidth;

        MGS_PreferenceManager.VIDEO_WIDTH=screenwidth;
        MGS_PreferenceManager.VIDEO_HEIGHT=screenheight;

        // Reset to zero every time the home screen is created.
        MGS_Utill.tab_int = 0;

        mRequestPermissionHandler = new MGS_RequestPermissionHandler();
        // Must come after the handler is created just above, since the permission request uses it;
        // it needs no views, so it can run before they are looked up.
        handleImageViewClicked();


        img_video = (ImageView) findViewById(R.id.img_video);
        img_gif = (ImageView) findViewById(R.id.img_gif);
        img_cropper=(ImageView)findViewById(R.id.img_cropper);
        img_trimmer = (ImageView) findViewById(R.id.img_trimmer);
        img_blur = (ImageView) findViewById(R.id.img_blur);
        img_creation=(ImageView)findViewById(R.id.img_creation);

        img_more_app=(ImageView)findViewById(R.id.img_more_app);
        img_share_app=(ImageView)findViewById(R.id.img_share_app);
        img_rate_app=(ImageView)findViewById(R.id.img_rate_app);
        img_privacy=(ImageView)findViewById(R.id.img_privacy);

        layout_bottom=(LinearLayout)findViewById(R.id.layout_bottom);
        layout_button=(LinearLayout)findViewById(R.id.layout_button);
        RelativeLayout.LayoutParams bottomparams = (RelativeLayout.LayoutParams) layout_bottom.getLayoutParams();
        // Integer math with the multiply first, to keep precision: on a 720x1280 screen the width
        // is 720*1070/1080 = 713 and the height is 1280*220/1920 = 146.
        bottomparams.width=(screenwidth*1070)/1080;
        bottomparams.height=(screenheight*220)/1920;
        bottomparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_bottom.setLayoutParams(bottomparams);

        RelativeLayout.LayoutParams buttonparams = (RelativeLayout.LayoutParams) layout_button.getLayoutParams();
        buttonparams.width=(screenwidth*1080)/1080;
        buttonparams.height=(screenheight*550)/1920;
        buttonparams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);
        // The bottom margin of 150/1920 of the height leaves a gap between the button block and
        // the bottom strip it sits above.
        buttonparams.setMargins(0,0,0,(screenheight*150)/1920);
        layout_button.setLayoutParams(buttonparams);


        // One params object, 259x135 on a 1080x1920 screen, is applied to all four small icons, so
        // they share the same size and centering.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_more_app.getLayoutParams();
        lp.width=(screenwidth*259)/1080;
        lp.height=(screenheight*135)/1920;
        lp.gravity= Gravity.CENTER;
        img_more_app.setLayoutParams(lp);
        img_share_app.setLayoutParams(lp);
        img_rate_app.setLayoutParams(lp);
        img_privacy.setLayoutParams(lp);

        // Params read from the trimmer button are reused for all six feature buttons, giving
        // 451x123 on a 1080x1920 screen.
        LinearLayout.LayoutParams lp_l = (LinearLayout.LayoutParams) img_trimmer.getLayoutParams();
        lp_l.width=(screenwidth*451)/1080;
        lp_l.height=(screenheight*123)/1920;
        lp_l.gravity= Gravity.CENTER;
        img_video.setLayoutParams(lp_l);
        img_gif.setLayoutParams(lp_l);
        img_trimmer.setLayoutParams(lp_l);
        img_creation.setLayoutParams(lp_l);
        img_blur.setLayoutParams(lp_l);
        img_cropper.setLayoutParams(lp_l);


        img_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //rate app
                    Uri uri = Uri.parse(getResources().getString(R.string.rate_app_link) + getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(myAppLinkToMarket);
                } catch (Exception e) {
                    // Shown when starting the store intent throws, for example when no app can
                    // open the link.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.google_play_app), 100).show();
                }
            }
        });

        img_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //more app
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.more)));
                MGS_MainActivity.this.startActivity(intent);

            }
        });

        img_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //share app
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text has three lines: the download text, the app name, and the share
                // link followed by the package name.
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        getResources().getString(R.string.download)
                                + "\n"
                                + getResources().getString(R.string.app_name)
                                + "\n"
                                + getResources().getString(
                                R.string.share_app_link)
                                + getPackageName());
                startActivity(Intent.createChooser(share,
                        getResources().getString(R.string.share_app)));
            }
        });

        img_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MGS_MainActivity.this,MGS_Privacy.class);
                startActivity(i);
                // This screen is finished here, and MGS_Privacy's back handler starts it again.
                finish();
            }
        });

        img_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // The permission request is only started here; the next screen opens at once
                 // without waiting for its result.
                 handleImageViewClicked();

                Intent intent = new Intent(MGS_MainActivity.this, MGS_Gallery_Activity.class);
                startActivity(intent);
                finish();
            }
        });

        img_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleImageViewClicked();

                Intent intent = new Intent(MGS_MainActivity.this, MGS_CreationActivity.class);
                startActivity(intent);
                finish();
            }
        });

        img_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleImageViewClicked();
                // choice tells apart the four buttons that open MGS_Load_Videos_Activity: 0 gif, 1
                // cropper, 2 trimmer, 3 blur.
                MGS_Utill.choice = 0;
                Intent i = new Intent(MGS_MainActivity.this, MGS_Load_Videos_Activity.class);
                startActivity(i);
                finish();
            }
        });

        img_cropper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleImageViewClicked();
                MGS_Utill.choice = 1;
                Intent i = new Intent(MGS_MainActivity.this, MGS_Load_Videos_Activity.class);
                startActivity(i);
                finish();
            }
        });

        img_trimmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleImageViewClicked();
                MGS_Utill.choice = 2;
                Intent i = new Intent(MGS_MainActivity.this, MGS_Load_Videos_Activity.class);
                startActivity(i);
                finish();
            }
        });

        img_blur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleImageViewClicked();
                MGS_Utill.choice = 3;
                Intent i = new Intent(MGS_MainActivity.this, MGS_Load_Videos_Activity.class);
                startActivity(i);
                finish();
            }
        });

    }

    /**
     * Asks the handler for both storage permissions under MY_PERMISSIONS_REQUEST_CODE. On success
     * it starts the audio copy task first and then rescans the audio folder. On failure nothing
     * happens, and audioPaths keeps its previous contents.
     */
    private void handleImageViewClicked() {

        mRequestPermissionHandler.requestPermission(this, permissions, MY_PERMISSIONS_REQUEST_CODE, new MGS_RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {


                new MGS_Copy_Audio(MGS_MainActivity.this).execute();
                getMusicFromSd();
            }

            @Override
            public void onFailed() {
            }
        });

    }

    /**
     * Makes the app folder and then its audio subfolder under the external storage root. mkdir
     * creates one level at a time, so the parent must be made first. The method then rebuilds
     * audioPaths from the folder.
     */
    private void getMusicFromSd() {
        File appDir = new File(Environment.
                getExternalStorageDirectory(),getResources().getString(R.string.app_folder));
        if (!appDir.exists())
            appDir.mkdir();

        File audioDir = new File(appDir,getResources().getString(R.string.audio));
        if (!audioDir.exists())
            audioDir.mkdir();

        Log.e("file",""+audioDir.getAbsolutePath());
        // Cleared before listing, so repeated scans do not add duplicate paths.
        audioPaths.clear();
        if (audioDir.isDirectory()) {
            arr_files = audioDir.listFiles();
            // Sorted by file name with a case-sensitive comparison, so audioPaths comes out in
            // that order.
            Arrays.sort(arr_files, NameFileComparator.NAME_COMPARATOR);

            // defaultSong is set only when the folder is not empty and the default sound file
            // exists; otherwise it keeps whatever value it had before.
            if (arr_files.length != 0){
                File defaultSoundFile = new File(audioDir, getResources().getString(R.string.default_sound));
                if(defaultSoundFile.exists()) {
                    MGS_Utill.defaultSong = defaultSoundFile.getAbsolutePath();
                    Log.e("path", "" + MGS_Utill.defaultSong);
                }

            }
            for (int i = 0; i < arr_files.length; i++) {
                String name = arr_files[i].getName();
                int dot = name.lastIndexOf(".");
                // files without an extension are skipped
                if (dot < 0)
                    continue;
                // lastIndexOf takes the final dot and the extension is lowercased, so "Song.MP3"
                // is kept, "a.mp3.bak" is skipped, and a name of exactly ".mp3" (dot at 0) is
                // kept.
                if (name.substring(dot).toLowerCase().equals(".mp3"))
                    audioPaths.add(arr_files[i].getAbsolutePath());
            }
            // The reference is assigned, not copied, so MGS_Utill.audioList follows any later
            // refills of audioPaths.
            MGS_Utill.audioList = audioPaths;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The launcher home screen is brought up in a new task, and then finishAffinity closes
        // this activity and the ones below it in the task that share its affinity.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();
        finishAffinity();
    }
}
