/*
 * Shows a list of images by file path in cards whose sizes are scaled from a 1080 by 1920 design,
 * using screen metrics read in the constructor. Binding loads each path into img_main without
 * Glide's disk cache, with a default icon shown until the image arrives.
 */
package com.pritafen.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quabemex.photovideoeditorwithsong.R;

import java.util.ArrayList;

public class MGS_ImageListAdapter extends RecyclerView.Adapter<MGS_ImageListAdapter.MyViewHolder> {

    Context context;
    int screenwidth, screenheight;
    DisplayMetrics metrics;

    /**
     * The constructor replaces this with the caller's list; positions index straight into it.
     */
    ArrayList<String> pathlist = new ArrayList<>();

    public MGS_ImageListAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.pathlist = paths;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout main;
        ImageView img_main, img_main1, img_edit;

        public MyViewHolder(View view) {
            super(view);

            main = (RelativeLayout) view.findViewById(R.id.main_layout);
            img_main = (ImageView) view.findViewById(R.id.img_main);
            img_main1 = (ImageView) view.findViewById(R.id.img_main1);

            // The cast requires main_layout's parent in mgs_card_image_list to be a
            // RelativeLayout. On a 720 by 1280 screen the card is 266 by 246 px after integer
            // division.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main.getLayoutParams();
            params.width = screenwidth * 400 / 1080;
            params.height = screenheight * 370 / 1920;
            main.setLayoutParams(params);

            // img_main and img_main1 get separate params objects of equal design size (315 by
            // 317), so either can be resized later without affecting the other.
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) img_main.getLayoutParams();
            params1.width = screenwidth * 315 / 1080;
            params1.height = screenheight * 317 / 1920;
            img_main.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img_main1.getLayoutParams();
            params2.width = screenwidth * 315 / 1080;
            params2.height = screenheight * 317 / 1920;
            img_main1.setLayoutParams(params2);

        }
    }

    @Override
    public MGS_ImageListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mgs_card_image_list, parent, false);
        return new MGS_ImageListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Only img_main is loaded; the placeholder covers the time before the file is decoded.
        Glide.with(context).load(pathlist.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.piclist_icon_default).into(holder.img_main);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list directly, so adding paths needs a notify call on
        // this adapter to show them.
        return pathlist.size();
    }
}
