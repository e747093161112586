/*
 * Shows saved creations as thumbnails loaded from file paths, each cell half the screen wide. A
 * tap opens the share screen with that item's path and index and then finishes the creations
 * activity. That activity must be the context given to the constructor. Sizes come from the screen
 * metrics read in the constructor, scaled from a 1080 by 1920 design.
 */
package com.pritafen.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quabemex.photovideoeditorwithsong.MGS_CreationActivity;
import com.quabemex.photovideoeditorwithsong.MGS_Share_Activity;
import com.quabemex.photovideoeditorwithsong.R;

import java.util.ArrayList;

public class MGS_Creation_Adpter extends RecyclerView.Adapter<MGS_Creation_Adpter.MyViewHolder> {

    Context context;
    /**
     * The constructor replaces this with the caller's list; it supplies both the thumbnails and
     * the path sent on tap.
     */
    ArrayList<String> creationPaths = new ArrayList<>();
    int screenwidth, screenheight;
    DisplayMetrics metrics;

    public MGS_Creation_Adpter(Context context, ArrayList<String> creationPaths) {
        this.creationPaths = creationPaths;
        this.context = context;
        // get screen width and height of device;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView galleryImage, img;
        RelativeLayout layout_main;

        public MyViewHolder(View view) {
            super(view);
            galleryImage = (ImageView) view.findViewById(R.id.galleryImage);
            img = (ImageView) view.findViewById(R.id.img);
            layout_main = (RelativeLayout) view.findViewById(R.id.main);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) galleryImage.getLayoutParams();
            // The image is 487/1080 of the width inside a cell of half the width. On a 1080 px
            // screen the 487 px image sits centered in a 540 px cell, about 26 px from each side.
            params.width = screenwidth * 487 / 1080;
            params.height = screenheight * 536 / 1920;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            galleryImage.setLayoutParams(params);
            // img shares the same LayoutParams object, so it covers exactly the same area as the
            // thumbnail.
            img.setLayoutParams(params);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) layout_main.getLayoutParams();
            // Half the screen width per cell; a 1080 px screen gives 540 px.
            params1.width = screenwidth / 2;
            params1.height = screenheight * 536 / 1920;
            params1.gravity = Gravity.CENTER;
            layout_main.setLayoutParams(params1);

        }
    }

    @Override
    public MGS_Creation_Adpter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mgs_single_album_row, parent, false);
        return new MGS_Creation_Adpter.MyViewHolder(itemView);


    }

    @Override
    public void onBindViewHolder(final MGS_Creation_Adpter.MyViewHolder holder, final int position) {
        // With no disk cache, each bind reloads the file from its path.
        Glide.with(context).load(creationPaths.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.galleryImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("path3", "" +  creationPaths.get(position));

                Intent intent = new Intent(context, MGS_Share_Activity.class);
                // The position travels as a String, so the share screen has to read it with
                // getStringExtra and parse it if it needs a number.
                intent.putExtra("position", String.valueOf(position));
                intent.putExtra("path", creationPaths.get(position));
                // Starting the share screen and then finishing this one removes the creations
                // screen from the back stack.
                context.startActivity(intent);
                ((MGS_CreationActivity)context).finish();

            }
        });
    }

    @Override
    public int getItemCount() {
        return creationPaths.size();
    }
}
