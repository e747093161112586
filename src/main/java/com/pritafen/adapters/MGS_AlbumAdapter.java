/*
 * Shows a row of photo albums, each as a cover thumbnail with its name and an overlay that marks
 * the one album currently chosen. The holder sizes its views from the screen size the constructor
 * reads, scaling a 1080 by 1920 design. Binding picks the overlay by comparing the row index with
 * pos. A tap moves pos, rebinds every row and then passes the index to the gallery activity. That
 * activity must be the context given to the constructor, because the click handler casts it.
 */
package com.pritafen.adapters;

import android.content.Context;
import android.graphics.Typeface;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quabemex.photovideoeditorwithsong.MGS_Gallery_Activity;
import com.quabemex.photovideoeditorwithsong.R;
import com.pritafen.modal.MGS_Album;

import java.util.ArrayList;

public class MGS_AlbumAdapter extends RecyclerView.Adapter<MGS_AlbumAdapter.MyViewHolder> {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which it keeps as is, so
     * the adapter always reads the caller's current contents by index.
     */
    ArrayList<MGS_Album> albums=new ArrayList<>();
    int screenwidth,screenheight;
    DisplayMetrics metrics;
    /**
     * Index of the highlighted album; starting at 0 marks the first album before any tap.
     */
    int pos=0;
    /**
     * Inner (non-static) class, so the sizes below read screenwidth and screenheight from the
     * adapter that creates it, which the constructor has already filled.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_main,img_over;
        TextView tv_name;
        RelativeLayout relative_album;

        public MyViewHolder(View view) {
            super(view);
            img_main = (ImageView) view.findViewById(R.id.image_view_album_image);

            tv_name=(TextView) view.findViewById(R.id.tv_album_name);
            relative_album=(RelativeLayout) view.findViewById(R.id.main);
            img_over=(ImageView) view.findViewById(R.id.img_unselected);


                LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)relative_album.getLayoutParams();
                // Integer scaling from the 1080-wide design: on a 720 by 1280 screen the card is
                // 720*220/1080 = 146 px wide and 1280*300/1920 = 200 px high.
                params.width=screenwidth*220/1080;
                params.height=screenheight*300/1920;
                params.gravity= Gravity.CENTER;
                relative_album.setLayoutParams(params);

                RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams)img_main.getLayoutParams();
                params1.width=screenwidth*220/1080;
                params1.height=screenheight*223/1920;
                params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                img_main.setLayoutParams(params1);
                // The overlay gets the same LayoutParams object as the cover, so the two stay
                // exactly aligned and any later edit to params1 resizes both.
                img_over.setLayoutParams(params1);

                RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams)tv_name.getLayoutParams();
                params2.width=screenwidth*220/1080;
                params2.height=screenheight*70/1920;
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tv_name.setLayoutParams(params2);

                tv_name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/font.otf"));


        }
    }
    public MGS_AlbumAdapter(Context context, ArrayList<MGS_Album> albums) {
        this.context=context;
        this.albums=albums;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }
    @Override
    public MGS_AlbumAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mgs_card_album, parent, false);
        return new MGS_AlbumAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Both branches set the overlay because holders are recycled; a holder that showed the
        // selected mark for another row must be reset.
        if(pos==position){
            holder.img_over.setImageResource(R.drawable.selected);
        }else{
            holder.img_over.setImageResource(R.drawable.folder_over);
        }
        holder.tv_name.setText(albums.get(position).name);

        // Covers load without Glide's disk cache and are cropped to fill the fixed cover size.
        Glide.with(context).load(albums.get(position).cover).diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop().into(holder.img_main);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos=position;
                holder.img_over.setImageResource(R.drawable.selected);
                // Only the tapped holder is updated directly; rebinding all rows is what turns the
                // previously selected album's overlay back to the unselected image.
                notifyDataSetChanged();
                ((MGS_Gallery_Activity)context).onClickAlbum(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return albums.size();
    }
}
