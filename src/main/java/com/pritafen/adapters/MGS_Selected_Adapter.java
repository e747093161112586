/*
 * Shows the images picked so far as small thumbnails, each with a cancel badge. A tap anywhere on
 * a row passes its index to the gallery activity's get_Selected, so the context must be that
 * activity. Sizes are scaled from a 1080 by 1920 design using screen metrics read in the
 * constructor. The holder is an inner class, so it reads those fields from the adapter that
 * creates it.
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
import com.quabemex.photovideoeditorwithsong.R;

import java.util.ArrayList;

public class MGS_Selected_Adapter extends RecyclerView.Adapter<MGS_Selected_Adapter.MyViewHolder> {
    Context context;
    /**
     * Paths of the selected images; the constructor replaces this with the caller's list.
     */
    ArrayList<String> list = new ArrayList<>();
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_main,img_1,img_cancel;
        RelativeLayout main_layout;

        public MyViewHolder(View view) {
            super(view);
            img_cancel=(ImageView) view.findViewById(R.id.img_cancel);
            img_1=(ImageView) view.findViewById(R.id.img_1);
            img_main=(ImageView) view.findViewById(R.id.img_main);
            main_layout=(RelativeLayout) view.findViewById(R.id.main_layout);


            // A square design cell of 200 units: exactly 200 by 200 px on a 1080 by 1920 screen.
            LinearLayout.LayoutParams parms=(LinearLayout.LayoutParams)main_layout.getLayoutParams();
            parms.width=screenwidth*200/1080;
            parms.height=screenheight*200/1920;
            parms.gravity=Gravity.CENTER;
            main_layout.setLayoutParams(parms);

            RelativeLayout.LayoutParams parms1=(RelativeLayout.LayoutParams)img_main.getLayoutParams();
            parms1.width=screenwidth*150/1080;
            parms1.height=screenheight*150/1920;
            parms1.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_main.setLayoutParams(parms1);
            // img_1 shares params with img_main, so the two are sized and centered together at 150
            // design units.
            img_1.setLayoutParams(parms1);


            RelativeLayout.LayoutParams parms2=(RelativeLayout.LayoutParams)img_cancel.getLayoutParams();
            parms2.width=screenwidth*70/1080;
            parms2.height=screenheight*70/1920;
            // Negative left and bottom margins of 40 px let the badge extend past its normal
            // position. Unlike the sizes, these are raw pixels and are not scaled to the screen.
            parms2.setMargins(-40,0,0,-40);
            img_cancel.setLayoutParams(parms2);


        }
    }
    /**
     * These fields are declared after the holder class, but they are instance fields set in the
     * constructor, so they are filled before any holder is created.
     */
    DisplayMetrics metrics;
    int screenwidth,screenheight;

    public MGS_Selected_Adapter(Context context, ArrayList<String> list) {
        this.context=context;
        this.list=list;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MGS_Selected_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mgs_card_selected, parent, false);
        return new MGS_Selected_Adapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Thumbnails load straight from the path with no disk cache and no placeholder.
        Glide.with(context).load(list.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.img_main);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MGS_Gallery_Activity)context).get_Selected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count reflects the caller's list, so removing a pick needs a notify call on this
        // adapter to update the row.
        return list.size();
    }
}
