/*
 * Shows the user's chosen photos in a three-column grid before they become a slideshow, and can
 * also build a themed video with FFmpeg. onCreate creates the app's working folders. It takes the
 * image list from MGS_Utill.selectedPath or, when that is empty, from a background scan of the
 * temp image folder. It also settles which audio file MGS_Utill carries forward. Done opens the
 * slideshow screen and back returns to the gallery. MakeThemeVideo builds an FFmpeg command in the
 * background and passes it to executeDurationVideo, which opens the share screen with the output
 * path once FFmpeg reports success.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.pritafen.adapters.MGS_ImageListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.comparator.NameFileComparator;

public class MGS_Image_List extends AppCompatActivity {

    public static final int ACTION_REQUEST_EDITIMAGE = 2222;
    /**
     * Working folders under the app root on external storage; each is created in onCreate if it
     * does not exist yet.
     */
    File root, tempFolder, blurFolder, outFolder;
    ImageView img_done, img_back;
    TextView tv_toolbar;
    Typeface typeface;
    /**
     * Static, so the list outlives this activity instance; the grid adapter is built on this same
     * list object.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * The last directory listing made by getImageFromSd, sorted by file name.
     */
    public static File[] arr_files = null;
    FFmpeg ffmpeg;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    RecyclerView rcv_images;
    Dialog dialog_create_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_image_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_done = (ImageView) findViewById(R.id.img_done);
        rcv_images = (RecyclerView) findViewById(R.id.rcv_images);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Button size is scaled from a 1080x1920 reference layout: on a 720x1280 screen the width
        // is 720*90/1080 = 60 px and the height is 1280*90/1920 = 60 px.
        params.width = screenwidth * 90 / 1080;
        params.height = screenheight * 90 / 1920;
        params.gravity = Gravity.CENTER;
        img_back.setLayoutParams(params);
        // Both buttons get the same LayoutParams instance, so they always share one size.
        img_done.setLayoutParams(params);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        tv_toolbar.setTypeface(typeface);
        ffmpeg = FFmpeg.getInstance(this);
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!root.exists()) {
            root.mkdirs();
        }
        tempFolder = new File(root, getResources().getString(R.string.temp_images));
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        blurFolder = new File(root, getResources().getString(R.string.temp_images1));
        if (!blurFolder.exists()) {
            blurFolder.mkdirs();
        }
        outFolder = new File(root, getResources().getString(R.string.out_temp));
        if (!outFolder.exists()) {
            outFolder.mkdirs();
        }
        // A non-empty selection from MGS_Utill wins; otherwise the temp folder is scanned, and the
        // grid is filled later in loadCreation.onPostExecute.
        if (MGS_Utill.selectedPath != null && MGS_Utill.selectedPath.size() > 0) {
            // From here imagePaths and MGS_Utill.selectedPath refer to one list object, so a change
            // made through either name is seen by both.
            imagePaths = MGS_Utill.selectedPath;
            GridLayoutManager manager = new GridLayoutManager(MGS_Image_List.this, 3);
            rcv_images.setLayoutManager(manager);
            MGS_ImageListAdapter adapter = new MGS_ImageListAdapter(MGS_Image_List.this, imagePaths);
            rcv_images.setAdapter(adapter);
        } else {
            new loadCreation().execute();
        }
        // trim_audio_path starts as a copy of the chosen track. With no track chosen, it falls
        // back to the bundled default sound only if that file exists; otherwise both values stay
        // as they were.
        if (MGS_Utill.audio_path != null) {
            MGS_Utill.trim_audio_path = MGS_Utill.audio_path;
        } else {
            // This local root names the same directory as the field created above, which is why a
            // single-level mkdir is enough for it and for the audio folder.
            File root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
            if (!root.exists()) {
                root.mkdir();
            }
            File audioDir = new File(root, getResources().getString(R.string.audio));
            if (!audioDir.exists()) {
                audioDir.mkdir();
            }
            File filaudio = new File(audioDir, getResources().getString(R.string.default_sound));
            if (filaudio.exists()) {
                MGS_Utill.trim_audio_path = filaudio.getAbsolutePath();
                MGS_Utill.audio_path = filaudio.getAbsolutePath();
                Log.e("path", "" + MGS_Utill.trim_audio_path);
            }
        }
        Log.e("trim1", "" + MGS_Utill.trim_audio_path);
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished here, so back from the slideshow returns to this
                // grid.
                Intent intent = new Intent(MGS_Image_List.this, MGS_SlideShow_Activity.class);
                startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MGS_Image_List.this, MGS_Gallery_Activity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Prepares the FFmpeg binary before a command runs. A load failure dismisses the creation
     * dialog, if there is one, and shows the unsupported-device dialog; an unsupported device
     * shows that dialog straight away.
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
        // The dialog cannot be cancelled, so tapping OK is the only way out, and it closes this
        // activity.
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Device Not Suppoted")
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MGS_Image_List.this.finish();

                    }
                })
                .create()
                .show();
    }

    /**
     * Runs an FFmpeg command asynchronously. Only onSuccess with a non-null outPath leads
     * anywhere: it opens the share screen with the file under the "path" extra and finishes this
     * activity. A command rejected because another one is running only tells the user to wait, so
     * no video and no navigation follow.
     */
    public void executeDurationVideo(final String[] cmdaudvid, final int i, final String outPath) {
        try {
            ffmpeg.execute(cmdaudvid, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.e("THEME_EVENT ", "onFailure - " + message);
                }

                @Override
                public void onSuccess(String message) {
                    Log.e("THEME_EVENT ", "onSuccess - " + message);

                    if (outPath != null) {

                        Intent intent = new Intent(MGS_Image_List.this, MGS_Share_Activity.class);
                        intent.putExtra("path", outPath);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onProgress(String message) {
                    Log.e("THEME_EVENT ", "onProgress - " + message);
                }

                @Override
                public void onStart() {
                    Log.e("THEME_EVENT ", "onStart");
                }

                @Override
                public void onFinish() {
                    Log.e("THEME_EVENT ", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MGS_Image_List.this, "Please wait, another task is running", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds the themed-video FFmpeg command off the main thread; the command itself runs through
     * executeDurationVideo.
     */
    public class MakeThemeVideo extends AsyncTask<Void, Void, Void> {
        Context con;
        String themepathfolder;

        public MakeThemeVideo(Context context) {
            con = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadFFMpegBinary();
            // A millisecond timestamp in the name keeps each output unique, so the delete below
            // only matters on a name collision.
            File outfile = new File(outFolder, "Temp_Theme_" + System.currentTimeMillis() + ".mp4");
            if (outfile.exists()) {
                outfile.delete();
            }
            // FFmpeg's %d pattern reads the blur folder as a sequence of JPEGs named by
            // consecutive integers.
            String pathTheme = blurFolder + "/%d.jpg";
            // The overlay clip is read from the root of external storage, not from the app folder.
            String effect_overlay = new File(Environment.getExternalStorageDirectory(), "burn_hor.mp4").getAbsolutePath();
            Log.e("theme", "" + pathTheme);
            Log.e("out", "" + outfile.getAbsolutePath());
            List<String> cmdaudvid = new ArrayList<>();
            // -y lets FFmpeg overwrite an existing output, and "-loop 1" repeats the image input.
            cmdaudvid.add("-y");
            cmdaudvid.add("-loop");
            cmdaudvid.add("1");
            cmdaudvid.add("-i");
            cmdaudvid.add(pathTheme);
            // The clip is a source inside the graph and goes over the scaled frames at the top-left;
            // shortest=1 ends the output with the clip, as the looped frames never end.
            cmdaudvid.add("-filter_complex");
            cmdaudvid.add("movie=" + effect_overlay + "[effect];[0:v]scale=1080:1080[frames];[frames][effect]overlay=0:0:shortest=1");
            cmdaudvid.add("-y");
            cmdaudvid.add(outfile.getAbsolutePath());
            // ffmpeg.execute takes a String array, so the list is copied into one of exactly its
            // size.
            String[] finalcmdaudvid = new String[cmdaudvid.size()];
            cmdaudvid.toArray(finalcmdaudvid);
            // Passing the output path is what makes onSuccess open the share screen.
            executeDurationVideo(finalcmdaudvid, 3, outfile.getAbsolutePath());
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the gallery is then started explicitly in its
        // place.
        super.onBackPressed();
        startActivity(new Intent(MGS_Image_List.this, MGS_Gallery_Activity.class));
        finish();
    }

    /**
     * Refills imagePaths with every .jpg in the temp image folder, recreating the folders first if
     * needed. The list is cleared before the scan so a rescan does not duplicate entries.
     */
    private void getImageFromSd() {
        File root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!root.exists()) {
            root.mkdirs();
        }
        File tempDir = new File(root, getResources().getString(R.string.temp_images));
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        Log.e("file", "" + tempDir.getAbsolutePath());
        imagePaths.clear();
        if (tempDir.isDirectory()) {
            arr_files = tempDir.listFiles();
            // Name order is plain string order, so "10.jpg" sorts before "2.jpg".
            Arrays.sort(arr_files, NameFileComparator.NAME_COMPARATOR);
            int count = arr_files.length;
            for (int i = 0; i < arr_files.length; i++) {
                String str = arr_files[i].getName();
                int dot = str.lastIndexOf(".");
                // files without an extension are skipped
                if (dot < 0) {
                    continue;
                }
                // The extension runs from the last dot and is lowercased before the check.
                // "photo.JPG" becomes ".jpg" and is kept, while "a.jpeg" or "b.png" is skipped.
                String ext = str.substring(dot);
                ext = ext.toLowerCase();
                Log.e("extension", "" + ext);
                if (ext.equals(".jpg")) {
                    imagePaths.add(arr_files[i].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Shows a progress dialog on the main thread, scans the folder in doInBackground, then
     * attaches the grid adapter back on the main thread.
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
            pd = new ProgressDialog(MGS_Image_List.this);
            pd.setMessage("Loading Creation");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            // An empty scan leaves the grid without an adapter, so nothing is shown.
            if (imagePaths != null && imagePaths.size() > 0) {
                GridLayoutManager manager = new GridLayoutManager(MGS_Image_List.this, 3);
                rcv_images.setLayoutManager(manager);
                MGS_ImageListAdapter adapter = new MGS_ImageListAdapter(MGS_Image_List.this, imagePaths);
                rcv_images.setAdapter(adapter);
            }
        }
    }
}
