/*
 * Lists audio files by path, showing each file's name and sending taps to the audio selection
 * screen. That screen must be the context passed in, because the click handler casts it. Rows are
 * sized from the screen metrics read in the constructor, scaled from a 1080 by 1920 design.
 */
package com.pritafen.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabemex.photovideoeditorwithsong.MGS_Select_Audio;
import com.quabemex.photovideoeditorwithsong.R;

import java.io.File;
import java.util.ArrayList;

public class MGS_Audio_Adapter extends RecyclerView.Adapter<MGS_Audio_Adapter.MyViewHolder> {

    Context context;
    DisplayMetrics metrics;
    int screenwidth, screenheight;
    /**
     * Full file paths; only the last path segment is displayed.
     */
    ArrayList<String> audioList;

    public MGS_Audio_Adapter(Context context, ArrayList<String> audioList) {
        this.context = context;
        this.audioList = audioList;
        metrics = this.context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        RelativeLayout main;
        ImageView img_icon;
       public MyViewHolder(View view) {
            super(view);
            main = (RelativeLayout) view.findViewById(R.id.main);
            img_icon = (ImageView) view.findViewById(R.id.img_icon);
            textView = (TextView) view.findViewById(R.id.text_view_album_name);

            // The cast requires the row's root layout to sit inside a FrameLayout in
            // mgs_card_audio. On a 1080-wide screen the row is 1054 px, leaving 26 px spare.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) main.getLayoutParams();
            params.width = screenwidth * 1054 / 1080;
            params.height = screenheight * 179 / 1920;
            main.setLayoutParams(params);

            LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) img_icon.getLayoutParams();
            params0.width = screenwidth * 115 / 1080;
            params0.height = screenheight * 116 / 1920;
            img_icon.setLayoutParams(params0);

            // The font is loaded from assets once per holder, not once per bind.
            Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/font.otf");
            textView.setTypeface(custom_font);

        }
    }

    @Override
    public MGS_Audio_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mgs_card_audio, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // File.getName keeps the part after the last separator, so "/music/a.mp3" shows as
        // "a.mp3".
        holder.textView.setText(new File(audioList.get(position)).getName());
        // The index captured at bind time is what Listen_Music receives, so it refers to the same
        // position in audioList.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MGS_Select_Audio) context).Listen_Music(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        // Logs the list size on every call; RecyclerView calls this often, so the entry repeats.
        Log.e("auiolist", audioList.size() + "");
        return audioList.size();
    }

}
