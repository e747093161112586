/*
 * Shows a grid of images from a chosen album and marks each one whose path is in the shared
 * MGS_Utill.selectedPath collection. The adapter never changes the selection itself. A tap only
 * passes the index to the gallery activity, and the mark changes when the row is next bound.
 * Thumbnails load from paths without Glide's disk cache, with a default icon shown until they
 * arrive. Cells are sized from screen metrics read in the constructor, scaled from a 1080 by 1920
 * design.
 */
package com.pritafen.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quabemex.photovideoeditorwithsong.MGS_Gallery_Activity;
import com.quabemex.photovideoeditorwithsong.MGS_Utill;
import com.quabemex.photovideoeditorwithsong.R;
import com.pritafen.modal.MGS_Image;

import java.util.ArrayList;

public class MGS_ImageAdapter extends RecyclerView.Adapter<MGS_ImageAdapter.MyViewHolder> {
    Context context;
    /**
     * The constructor replaces this with the caller's list of images; each entry's path is used
     * for both loading and the selection check.
     */
    ArrayList<MGS_Image> images = new ArrayList<MGS_Image>();
    int screenwidth, screenheight;
    DisplayMetrics metrics;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView, img_selected, img_unselected;
        public RelativeLayout main;

        public MyViewHolder(View view) {
            super(view);

            imageView = (ImageView) view
                    .findViewById(R.id.image_view_image_select);
            img_unselected = (ImageView) view.findViewById(R.id.img_unselected);
            img_selected = (ImageView) view.findViewById(R.id.img_selected);
            main = (RelativeLayout) view.findViewById(R.id.main);


            // On a 720 by 1280 screen a cell is 720*240/1080 = 160 px wide and 1280*243/1920 = 162
            // px high.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) main.getLayoutParams();
            params.width = screenwidth * 240 / 1080;
            params.height = screenheight * 243 / 1920;
            params.gravity = Gravity.CENTER;
            main.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) img_selected.getLayoutParams();
            params1.width = screenwidth * 240 / 1080;
            params1.height = screenheight * 243 / 1920;
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_selected.setLayoutParams(params1);
            img_unselected.setLayoutParams(params1);
            // All three views share one params object, so the image and both overlays are stacked
            // at the same size and centered.
            imageView.setLayoutParams(params1);
        }
    }

    public MGS_ImageAdapter(Context context, ArrayList<MGS_Image> images) {
        this.context = context;
        this.images = images;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

    }

    @Override
    public MGS_ImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mgs_card_image, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // Selection is matched by path, not by index, so an image stays marked wherever it appears
        // in the list being shown.
        if (MGS_Utill.selectedPath.contains(images.get(position).path)) {
            holder.img_selected.setVisibility(View.VISIBLE);
        } else {
            // The GONE branch is needed because a recycled holder may still show the mark from
            // another image.
            holder.img_selected.setVisibility(View.GONE);
        }

        //to set image

        Glide.with(context).load(images.get(position).path).diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.piclist_icon_default).into(holder.imageView);

        // The click handler casts the context, so the adapter must be built with the gallery
        // activity; the index passed is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MGS_Gallery_Activity) context).onClickImage(position);
            }
        });


    }


    @Override
    public int getItemCount() {
        return images.size();
    }
}
