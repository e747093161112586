/*
 * Shows one card for each MGS_SlideTrans value and marks the one that is identical to the shared
 * MGS_PreferenceManager's selectedTheme. Tapping a card other than the selected one first clears
 * the old theme's files and images. It then stores the new theme in the preference manager, resets
 * the hosting MGS_SlideShow_Activity, starts MGS_SlideShow_Service with the theme name and redraws
 * every card. The preference manager singleton is the shared state that the adapter, activity and
 * service all read. Card sizes are scaled from a 1080x1920 reference screen.
 */
package com.pritafen.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.quabemex.photovideoeditorwithsong.MGS_PreferenceManager;
import com.quabemex.photovideoeditorwithsong.MGS_SlideShow_Activity;
import com.quabemex.photovideoeditorwithsong.R;
import com.pritafen.service.MGS_SlideShow_Service;
import com.pritafen.slideshow.MGS_FileUtils1;
import com.pritafen.slideshow.MGS_SlideTrans;

import java.util.ArrayList;
import java.util.Arrays;

public class MGS_SlideTrans_Adapter extends RecyclerView.Adapter<MGS_SlideTrans_Adapter.Holder> {
    DisplayMetrics metrics;
    int row_index;
    MGS_FileUtils1 fileUtils;
    private MGS_PreferenceManager application = MGS_PreferenceManager.getInstance();

    private MGS_SlideShow_Activity previewActivity;
    private ArrayList<MGS_SlideTrans> list;
    private LayoutInflater inflater;
    int screenwidth, screenheight, width, height;

    public MGS_SlideTrans_Adapter(MGS_SlideShow_Activity previewActivity) {
        this.previewActivity = previewActivity;
        // The list is a copy of the enum constants in declaration order, so getList hands out a
        // resizable ArrayList and not the fixed-size Arrays.asList view.
        list = new ArrayList<>(Arrays.asList(MGS_SlideTrans.values()));
        inflater = LayoutInflater.from(previewActivity);
        fileUtils = MGS_FileUtils1.getInstance(this.previewActivity);

        Display display = ((WindowManager) previewActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics windowMetrics = new DisplayMetrics();
        display.getMetrics(windowMetrics);
        // One fifth of the window width minus 15 px; for example a 1080 px wide window gives 216 -
        // 15 = 201.
        width = windowMetrics.widthPixels / 5 - 15;
        height = windowMetrics.heightPixels;
        // These resource metrics are the ones Holder uses to scale every card.
        DisplayMetrics displayMetrics = this.previewActivity.getResources().getDisplayMetrics();
        screenwidth = displayMetrics.widthPixels;
        screenheight = displayMetrics.heightPixels;
    }


    /**
     * The deletion runs on its own thread to keep file work off the UI thread. The click handler
     * does not wait for it, so the steps after the call can run before the directory is gone.
     */
    private void deleteThemeDir(final String filePath) {
        new Thread() {
            public void run() {
                MGS_FileUtils1.deleteThemeDir(filePath);
            }
        }.start();
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArrayList<MGS_SlideTrans> getList() {
        return list;
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        MGS_SlideTrans data = list.get(position);
        Glide.with(application).load(data.getThemeDrawable()).into(holder.ivThumb);
        // Enum constants are singletons, so an identity check is enough to find the selected card.
        if (data != application.selectedTheme) {
            holder.imageView2.setImageResource(R.drawable.anim_unselect);
        } else {
            holder.imageView2.setImageResource(R.drawable.anim_select);
        }

        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound.
                row_index = position;

                // Tapping the card that is already selected does nothing.
                if (list.get(position) != application.selectedTheme) {

                    // This must run before selectedTheme is reassigned, because it removes the
                    // previous theme's directory, named by that theme's string form.
                    deleteThemeDir(application.selectedTheme.toString());

                    application.videoImages.clear();

                    // isFristTimeTheme always ends up as the opposite of isSelectSYS.
                    if (application.isSelectSYS) {
                        application.isFristTimeTheme = false;
                    } else {
                        application.isFristTimeTheme = true;
                    }

                    application.selectedTheme = list.get(position);
                    application.setCurrentTheme(application.selectedTheme.toString());
                    previewActivity.reset();
                    Intent i = new Intent(application, MGS_SlideShow_Service.class);
                    // The extra is read back through getCurrentTheme after setCurrentTheme has
                    // stored the new name.
                    i.putExtra("selected_theme", application.getCurrentTheme());
                    application.startService(i);
                    // Rebinding the whole list redraws both the old and the new selection marks.
                    notifyDataSetChanged();

                }

            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.mgs_card_slide_trans, parent, false);
        return new Holder(view);
    }


    public class Holder extends RecyclerView.ViewHolder {
        private ImageView ivThumb, imageView2;
        RelativeLayout relative;

        public Holder(View view) {
            super(view);
            ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
            imageView2 = (ImageView) view.findViewById(R.id.imageView2);
            relative = (RelativeLayout) view.findViewById(R.id.relative);
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) relative.getLayoutParams();
            // On a 1080x1920 screen the card is 230x230 px; on a 720x1280 screen it is
            // 720*230/1080 = 153 by 1280*230/1920 = 153, with integer division.
            parms.width = screenwidth * 230 / 1080;
            parms.height = screenheight * 230 / 1920;
            relative.setLayoutParams(parms);

            // The thumbnail uses 201x193 reference px, centred in the card. Both image views share
            // this same params object, so the overlay exactly covers the thumbnail.
            RelativeLayout.LayoutParams parmsthumb = new RelativeLayout.LayoutParams(screenwidth * 201 / 1080, screenheight * 193 / 1920);
            parmsthumb.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivThumb.setLayoutParams(parmsthumb);
            imageView2.setLayoutParams(parmsthumb);
        }
    }
}
