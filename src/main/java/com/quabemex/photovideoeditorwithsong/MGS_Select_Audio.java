/*
 * Lets the user pick a song and hands it to a trim editor. The list comes from the shared
 * MGS_Utill.audioList when it has entries. When that list is null or empty, a background scan of
 * the app's audio folder collects its .mp3 files instead. Either way the paths end up in audioPaths,
 * which feeds MGS_Audio_Adapter. A path reaches the editor from a list position through
 * Listen_Music, or from the system picker through onActivityResult, and both routes go through
 * startRingdroidEditor. When the editor returns RESULT_OK, this activity passes RESULT_OK to its
 * own caller and closes; the back routes return RESULT_CANCELED.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritafen.adapters.MGS_Audio_Adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.NameFileComparator;

public class MGS_Select_Audio extends AppCompatActivity {
    ImageView img_back, btn_add_music, img_done;
    RecyclerView rcv_audio;
    TextView tv_toolbar;
    RelativeLayout relative_top;
    /**
     * Static list of absolute audio paths that backs the adapter; when MGS_Utill.audioList is
     * used, this field points at that same list object, so changes to one are seen through the
     * other.
     */
    public static ArrayList<String> audioPaths = new ArrayList<String>();
    int screenheight, screenwidth;
    DisplayMetrics metrics;
    /**
     * Request code for the system audio picker, kept distinct from TRIM_AUDIO so onActivityResult
     * can tell the two kinds of result apart.
     */
    public static final int AUDIO_FILE = 555;
    String path,folder,audioFolder;
    File audioFiles[];
    /**
     * Sent to the editor as the was_get_content_intent extra; every assignment in this class sets
     * it to false.
     */
    boolean mWasGetContentIntent = false;
    public static final int TRIM_AUDIO = 444;
    int len;
    /** The last folder scan started, so onResume starts none while it runs */
    loadMusic scan;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_select_audio);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        relative_top = (RelativeLayout) findViewById(R.id.relative_top);
        rcv_audio = (RecyclerView) findViewById(R.id.rcv_audio_list);
        img_back = (ImageView) findViewById(R.id.img_back);
        btn_add_music = (ImageView) findViewById(R.id.btn_add_music);
        tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
        // A null or empty shared list means nothing is cached, so the folder is scanned off the UI
        // thread and the adapter is attached in loadMusic.onPostExecute instead of here.
        if (MGS_Utill.audioList == null || MGS_Utill.audioList.size() <= 0) {

            scan = new loadMusic();
            scan.execute();
        }
        else {
            audioPaths = MGS_Utill.audioList;
            MGS_Audio_Adapter audio_adapter = new MGS_Audio_Adapter(this, audioPaths);
            rcv_audio.setAdapter(audio_adapter);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            rcv_audio.setLayoutManager(llm);
        }
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        tv_toolbar.setTypeface(typeface);

        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Sizes are scaled from a 1080x1920 design, multiplying before the integer division to
        // keep precision; on a 720x1280 screen this gives 90*720/1080 = 60 wide and 90*1280/1920 =
        // 60 tall.
        parms.width = (90 * screenwidth / 1080);
        parms.height = (90 * screenheight / 1920);
        img_back.setLayoutParams(parms);


        RelativeLayout.LayoutParams parms_add_music = (RelativeLayout.LayoutParams) btn_add_music.getLayoutParams();
        // On a 720x1280 screen this gives 342*720/1080 = 228 wide and 83*1280/1920 = 55 tall, with
        // the fraction dropped by integer division.
        parms_add_music.width = (342 * screenwidth / 1080);
        parms_add_music.height = (83 * screenheight / 1920);
        btn_add_music.setLayoutParams(parms_add_music);

        RelativeLayout.LayoutParams parms_relative = (RelativeLayout.LayoutParams) relative_top.getLayoutParams();
        parms_relative.width = (1080 * screenwidth / 1080);
        parms_relative.height = (200 * screenheight / 1920);
        relative_top.setLayoutParams(parms_relative);

        btn_add_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWasGetContentIntent = false;
                Intent i = new Intent();
                i.setType("audio/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                // The chosen item comes back in onActivityResult under AUDIO_FILE.
                startActivityForResult(i, AUDIO_FILE);

            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(com.quabemex.photovideoeditorwithsong.MGS_Select_Audio.this, MGS_SlideShow_Activity.class);
                // RESULT_CANCELED tells the caller that no audio was chosen.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Rebuilds audioPaths from the audio subfolder of the app folder on external storage; it runs on
     * the loadMusic worker thread.
     */
    private void getMusicFromSd() {
        File appDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!appDir.exists()) {
            // mkdir creates only one level, so the app folder must exist before the audio
            // subfolder inside it can be made.
            appDir.mkdir();
        }
        File audioDir = new File(appDir, getResources().getString(R.string.audio));

        if (!audioDir.exists()) {

            audioDir.mkdir();
        }
        Log.e("file", audioDir.getAbsolutePath() + "");

        // Cleared first so that a repeated scan replaces the list rather than appending
        // duplicates.
        audioPaths.clear();
        // listFiles is called only on a directory, where it returns an array, so the sort and loop
        // below don't see null.
        if (audioDir.isDirectory()) {
            audioFiles = audioDir.listFiles();
            // NAME_COMPARATOR compares names case-sensitively, so "B.mp3" sorts before "a.mp3".
            Arrays.sort(audioFiles, NameFileComparator.NAME_COMPARATOR);
            int length = audioFiles.length;
            for (int j = 0; j < audioFiles.length; j++) {

                String name = audioFiles[j].getName();
                // files without an extension are skipped
                int dot = name.lastIndexOf(".");
                // The extension is taken from the last dot and lowercased, so "Song.MP3" matches,
                // while "song.mp3.bak" yields ".bak" and is skipped.
                if (dot >= 0 && name.substring(dot).toLowerCase().equals(".mp3")) {
                    audioPaths.add(audioFiles[j].getAbsolutePath());

                }
            }
        }


    }

    /**
     * Starts the editor for the path at index pos of audioPaths; pos must be within 0..size-1 or get
     * throws.
     */
    public void Listen_Music(int pos) {
        mWasGetContentIntent = false;
        path = audioPaths.get(pos);
        startRingdroidEditor(path, mWasGetContentIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AUDIO_FILE) {
            // The picked content Uri is turned into a file path, because the editor is started
            // with a path.
            if (resultCode == RESULT_OK && data.getData() != null) {
                path = MGS_RealPathUtil.getRealPath(this, data.getData());
                startRingdroidEditor(path, mWasGetContentIntent);
            }
        }
          else if (requestCode == TRIM_AUDIO) {
            // A successful trim finishes this screen and reports RESULT_OK upward; any other
            // result leaves the list open for another choice.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Starts MGS_RingdroidEditActivity in this package by explicit class name, with ACTION_EDIT
     * and the path as its data Uri, under TRIM_AUDIO. If the start throws, for example because the
     * activity cannot be resolved, the failure is only logged and the list stays on screen.
     */
    private void startRingdroidEditor(String audioPath, boolean isFromGetContent) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(audioPath));
            intent.putExtra("was_get_content_intent", isFromGetContent);
            intent.setClassName(getPackageName(), getPackageName() + ".MGS_RingdroidEditActivity");
            startActivityForResult(intent, TRIM_AUDIO);

        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start mgs_editor");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(com.quabemex.photovideoeditorwithsong.MGS_Select_Audio.this, MGS_SlideShow_Activity.class);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Binds a new adapter on every resume, so the list shows the current contents of the
        // shared list; the folder is scanned again unless onCreate's scan still runs, as a second
        // scan would refill the list under the adapter that scan binds.
        if (MGS_Utill.audioList == null || MGS_Utill.audioList.size() <= 0) {

            if (scan == null || scan.getStatus() == AsyncTask.Status.FINISHED) {
                scan = new loadMusic();
                scan.execute();
            }
        } else {
            audioPaths = MGS_Utill.audioList;
            MGS_Audio_Adapter audio_adapter = new MGS_Audio_Adapter(this, audioPaths);
            rcv_audio.setAdapter(audio_adapter);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            rcv_audio.setLayoutManager(llm);
        }
    }

    /**
     * Shows a progress dialog on the UI thread and scans the folder in doInBackground on a worker
     * thread. It then dismisses the dialog and binds audioPaths to a new adapter, back on the UI
     * thread.
     */
    public class loadMusic extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(com.quabemex.photovideoeditorwithsong.MGS_Select_Audio.this);
            pd.setMessage("Loading Music");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getMusicFromSd();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            MGS_Audio_Adapter audio_adapter = new MGS_Audio_Adapter(com.quabemex.photovideoeditorwithsong.MGS_Select_Audio.this, audioPaths);
            rcv_audio.setAdapter(audio_adapter);
            LinearLayoutManager llm = new LinearLayoutManager(com.quabemex.photovideoeditorwithsong.MGS_Select_Audio.this);
            rcv_audio.setLayoutManager(llm);
        }
    }
}
