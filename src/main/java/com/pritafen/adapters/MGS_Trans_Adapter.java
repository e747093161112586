/*
 * Shows one tile per drawable id in transIcons and highlights the last tapped tile. pos holds that
 * index; its initial -1 matches no position, so nothing is highlighted until the first tap. A tap
 * stores the index, redraws every tile and reports the index to the hosting activity through
 * setTransition. The context must therefore be an MGS_AddThemeActivity, or the cast in the click
 * handler throws ClassCastException. Tile sizes scale from a 1080x1920 reference screen.
 */
package com.pritafen.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quabemex.photovideoeditorwithsong.MGS_AddThemeActivity;
import com.quabemex.photovideoeditorwithsong.R;

public class MGS_Trans_Adapter extends RecyclerView.Adapter<MGS_Trans_Adapter.MyViewHolder> {
    Context context;
    int[] transIcons;
    /**
     * A pos of -1 means no transition has been chosen yet.
     */
    int screenheight, screenwidth, pos = -1;
    DisplayMetrics metrics;

    public MGS_Trans_Adapter(Context context, int[] transIcons) {
        this.context = context;
        this.transIcons = transIcons;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mgs_card_trans, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        if (pos == position) {
            holder.img_view.setImageResource(R.drawable.theme_select);
        } else {
            holder.img_view.setImageResource(R.drawable.theme_unselect);
        }

        // Each entry of transIcons is used as a drawable resource id, and the array order sets the
        // tile order.
        holder.img_trans.setImageResource(transIcons[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = position;
                // The tapped tile is marked at once, and the full rebind below then clears the
                // mark from the tile chosen before.
                holder.img_view.setImageResource(R.drawable.theme_select);
                notifyDataSetChanged();
                ((MGS_AddThemeActivity) context).setTransition(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        // The item count is the array length, so changing the array contents later is not seen
        // without a new adapter.
        return transIcons.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_trans, img_view;
        RelativeLayout relative;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            img_trans = (ImageView) itemView.findViewById(R.id.img_trans);
            img_view = (ImageView) itemView.findViewById(R.id.img_view);
            relative = (RelativeLayout) itemView.findViewById(R.id.relative);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative.getLayoutParams();
            // The container, the icon and the overlay all get the same size. For example, a
            // 1440x2560 screen gives 1440*201/1080 = 268 by 2560*193/1920 = 257 px, with integer
            // division.
            params.width = screenwidth * 201 / 1080;
            params.height = screenheight * 193 / 1920;
            relative.setLayoutParams(params);

            RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) img_trans.getLayoutParams();
            params0.width = screenwidth * 201 / 1080;
            params0.height = screenheight * 193 / 1920;
            img_trans.setLayoutParams(params0);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) img_view.getLayoutParams();
            params1.width = screenwidth * 201 / 1080;
            params1.height = screenheight * 193 / 1920;
            img_view.setLayoutParams(params1);

        }
    }
}
