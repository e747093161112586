/*
 * Lists every video in MediaStore, newest first, through a LoaderManager cursor loader. When the
 * cursor arrives, onLoadFinished copies each row's file path into pathArrList and gives both the
 * cursor and the paths to MGS_Video_Adapter. The scroll position is saved into MGS_Utill in
 * onPause and restored when the list is rebuilt. Back and onDestroy reset it to the top.
 */
package com.quabemex.photovideoeditorwithsong;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritafen.adapters.MGS_Video_Adapter;

import java.util.ArrayList;

public class MGS_Load_Videos_Activity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * One path per row of the last delivered cursor: getAllVideoPath refills it each time a
     * cursor is delivered.
     */
    ArrayList<String> pathArrList = new ArrayList<>();
    private static final int CONTENT_VIEW_ID = 10101010;
    public static final int LOADER_ID = 1;
    RecyclerView rcv_video;
    ImageView img_back;
    int id = 2;
    LinearLayoutManager manager;
    Cursor cursor;
    MGS_Video_Adapter adapter;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    TextView tv_toolbar;
    int positionIndex, topOffset;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_load_videos);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        // The cursor comes back later through onLoadFinished, which is where rcv_video gets its
        // adapter.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        rcv_video = (RecyclerView) findViewById(R.id.rcv_videos);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");
        tv_toolbar.setTypeface(typeface);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        layoutParams.width = screenwidth * 90 / 1080;
        layoutParams.height = screenheight * 90 / 1920;
        img_back.setLayoutParams(layoutParams);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the saved scroll means the next visit to this list starts at the top.
                MGS_Utill.video_pos = 0;
                MGS_Utill.top = 0;
                startActivity(new Intent(MGS_Load_Videos_Activity.this, MGS_MainActivity.class));
                finish();
            }
        });
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // A null projection returns every column, which includes DATA for the file path; rows are
        // ordered by DATE_TAKEN descending.
        return new CursorLoader(MGS_Load_Videos_Activity.this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        get_cursor_data(loader, data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * Builds the list from a delivered cursor and restores the saved scroll. Any exception is
     * swallowed, so a failure leaves the list empty without notice.
     */
    public void get_cursor_data(Loader<Cursor> loader, Cursor data) {
        try {
            cursor = data;
            getAllVideoPath(cursor);
            manager = new LinearLayoutManager(this);
            adapter = new MGS_Video_Adapter(MGS_Load_Videos_Activity.this, data, pathArrList);
            rcv_video.setLayoutManager(manager);
            rcv_video.setAdapter(adapter);
            Log.e("pos", "" + MGS_Utill.video_pos);
            Log.e("top", "" + MGS_Utill.top);
            // Position 0 is treated as "nothing saved", so no scroll is applied.
            if (MGS_Utill.video_pos != 0) {
                if (rcv_video != null) {
                    if (manager != null) {
                        // For example, video_pos 5 and top -40 place item 5 with its top edge 40
                        // px above the list's top.
                        manager.scrollToPositionWithOffset(MGS_Utill.video_pos, MGS_Utill.top);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clears the paths and reads every row from the first one, also of a cursor delivered again.
     * The cursor is left past its last row when handed to the adapter.
     */
    private ArrayList<String> getAllVideoPath(Cursor cursor) {
        pathArrList.clear();
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                pathArrList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            }
        }
        return pathArrList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the saved scroll so a later, separate visit starts at the top.
        MGS_Utill.video_pos = 0;
        MGS_Utill.top = 0;
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the main screen is then started explicitly.
        super.onBackPressed();
        MGS_Utill.video_pos = 0;
        MGS_Utill.top = 0;
        Log.e("pos", "" + MGS_Utill.video_pos);
        Log.e("top", "" + MGS_Utill.top);
        startActivity(new Intent(MGS_Load_Videos_Activity.this, MGS_MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // the loader may not have delivered its cursor yet
        if (manager == null) {
            return;
        }
        // Saves the first visible item and its offset below the padding. A child top of 30 with
        // paddingTop 10 gives topOffset 20, which scrollToPositionWithOffset reuses later.
        positionIndex = manager.findFirstVisibleItemPosition();
        View startView = rcv_video.getChildAt(0);
        topOffset = (startView == null) ? 0 : (startView.getTop() - rcv_video.getPaddingTop());
        MGS_Utill.video_pos = positionIndex;
        MGS_Utill.top = topOffset;
    }
}
