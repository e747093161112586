/*
 * Lists videos from a MediaStore cursor, one row per cursor row. Each row shows the display name,
 * the formatted size and duration, and a Glide thumbnail loaded from the file path. A tap starts
 * MGS_VideoToGif, MGS_VideoCropActivity, MGS_Trim_Activity or MGS_Video_Blur_Activity, chosen by
 * the static MGS_Utill.choice at tap time. Every target receives the same extras: the path, the
 * row position, the cursor row count and a false flag. The one cursor is shared by all rows and is
 * moved on every bind and every click. It must therefore stay open while the adapter is attached.
 * Any failure while binding leaves the row without a click listener.
 */
package com.pritafen.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quabemex.photovideoeditorwithsong.MGS_Trim_Activity;
import com.quabemex.photovideoeditorwithsong.MGS_Utill;
import com.quabemex.photovideoeditorwithsong.MGS_VideoCropActivity;
import com.quabemex.photovideoeditorwithsong.MGS_VideoToGif;
import com.quabemex.photovideoeditorwithsong.MGS_Video_Blur_Activity;
import com.quabemex.photovideoeditorwithsong.R;

import java.io.File;
import java.util.ArrayList;

public class MGS_Video_Adapter extends RecyclerView.Adapter<MGS_Video_Adapter.MyViewHolder> {
    Context context;
    Cursor cursor;
    DisplayMetrics metrics;
    /**
     * columnIndex and filePath are scratch fields shared by all rows. Each bind and each click
     * overwrites them, so their values belong to whichever row touched them last.
     */
    int screenheight, screenwidth, columnIndex = 0;
    String filePath = null;
    ArrayList<String> pathList = new ArrayList<>();

    public MGS_Video_Adapter(Context context, Cursor cursor, ArrayList<String> pathList) {
        this.context = context;
        this.cursor = cursor;
        this.pathList = pathList;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mgs_card_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing,
            // and the catch below handles it.
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            // The boolean from moveToPosition is ignored. An out-of-range position makes the reads
            // that follow throw, which also falls into the catch.
            cursor.moveToPosition(position);
            holder.tv_title.setText(cursor.getString(columnIndex));
            // MediaStore reports SIZE in bytes and DURATION in milliseconds; the MGS_Utill helpers
            // turn them into display text.
            holder.tv_size.setText(MGS_Utill.get_File_Size(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))));
            holder.tv_duration.setText(MGS_Utill.getDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))));
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToPosition(position);
            filePath = cursor.getString(columnIndex);
            // The launcher icon shows until the thumbnail loads. A null DATA path makes new File
            // throw, so that row ends up with no click listener.
            Glide.with(context).load(new File(filePath)).placeholder(R.mipmap.ic_launcher).into(holder.img_thumb);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The path is read again at click time, because the filePath field and the
                    // cursor position have usually been changed by later binds.
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    cursor.moveToPosition(position);
                    filePath = cursor.getString(columnIndex);
                    // choice is read when the row is tapped, so changing it affects rows that are
                    // already on screen.
                    if (MGS_Utill.choice == 0) {
                        Intent i = new Intent(context, MGS_VideoToGif.class);
                        i.putExtra("uri", filePath);
                        i.putExtra("videoposition", position);
                        // cursorsize is the total number of rows in the cursor, not an index.
                        i.putExtra("cursorsize", cursor.getCount());
                        i.putExtra("flag", false);
                        context.startActivity(i);
                    } else if (MGS_Utill.choice == 1) {
                        Intent i = new Intent(context, MGS_VideoCropActivity.class);
                        i.putExtra("uri", filePath);
                        i.putExtra("videoposition", position);
                        i.putExtra("cursorsize", cursor.getCount());
                        i.putExtra("flag", false);
                        context.startActivity(i);
                    } else if (MGS_Utill.choice == 2) {
                        Intent i = new Intent(context, MGS_Trim_Activity.class);
                        i.putExtra("uri", filePath);
                        i.putExtra("videoposition", position);
                        i.putExtra("cursorsize", cursor.getCount());
                        i.putExtra("flag", false);
                        context.startActivity(i);
                    } else {
                        Intent i = new Intent(context, MGS_Video_Blur_Activity.class);
                        i.putExtra("uri", filePath);
                        i.putExtra("videoposition", position);
                        i.putExtra("cursorsize", cursor.getCount());
                        i.putExtra("flag", false);
                        context.startActivity(i);
                    }
                }
            });

        } catch (Exception e) {
            // Clearing the listener keeps a recycled holder from opening the video of the row it
            // showed before. Text or images set before the failure stay as they are.
            holder.itemView.setOnClickListener(null);
        }


    }

    @Override
    public int getItemCount() {
        // The count comes straight from the cursor, so swapping or closing the cursor changes or
        // breaks the list.
        return cursor.getCount();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_size, tv_duration;
        ImageView img_divider, img_thumb, img_thumb1, img_next;
        RelativeLayout relative;


        public MyViewHolder(View itemView) {
            super(itemView);
            relative = (RelativeLayout) itemView.findViewById(R.id.relative_main);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);

            img_divider = (ImageView) itemView.findViewById(R.id.img_divider);
            img_thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            img_thumb1 = (ImageView) itemView.findViewById(R.id.img_thumb1);
            img_next = (ImageView) itemView.findViewById(R.id.img_next);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img_thumb.getLayoutParams();
            // Both thumbnails are 214x202 reference px; on a 1080x1920 screen that is exactly
            // 214x202 px.
            params2.width = screenwidth * 214 / 1080;
            params2.height = screenheight * 202 / 1920;
            img_thumb.setLayoutParams(params2);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) img_thumb1.getLayoutParams();
            params3.width = screenwidth * 214 / 1080;
            params3.height = screenheight * 202 / 1920;
            img_thumb1.setLayoutParams(params3);


            // img_divider and img_next must sit in a LinearLayout, or these casts throw
            // ClassCastException. On a 1080x1920 screen the divider is 898x3 px and the arrow is
            // 50x50 px.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) img_divider.getLayoutParams();
            param.width = screenwidth * 898 / 1080;
            param.height = screenheight * 3 / 1920;
            param.gravity = Gravity.CENTER;
            img_divider.setLayoutParams(param);

            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) img_next.getLayoutParams();
            param2.width = screenwidth * 50 / 1080;
            param2.height = screenheight * 50 / 1920;
            param2.gravity = Gravity.CENTER;
            img_next.setLayoutParams(param2);


            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) relative.getLayoutParams();
            // The row spans the full screen width, since 1080/1080 is 1, and is 300 reference px
            // tall.
            params1.width = screenwidth * 1080 / 1080;
            params1.height = screenheight * 300 / 1920;
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            relative.setLayoutParams(params1);


            // The typeface is built from the asset again for every holder created, and is applied
            // to all three text views.
            Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/font.otf");
            tv_title.setTypeface(custom_font);
            tv_duration.setTypeface(custom_font);
            tv_size.setTypeface(custom_font);

        }
    }

}
