/*
 * Pages of the creations screen, in its tab order: slideshow, gif, cropper, trim and blur. Each
 * page lists the files of that tool's output folder under the app folder.
 */
package com.pritafen.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quabemex.photovideoeditorwithsong.R;

public class MGS_VP_Adapter extends FragmentPagerAdapter {
    String[] folders;

    public MGS_VP_Adapter(FragmentManager fm, Context context) {
        super(fm);
        folders = new String[]{context.getString(R.string.out_temp), context.getString(R.string.gif),
                context.getString(R.string.cropper), context.getString(R.string.trim), context.getString(R.string.video_blur)};
    }

    @Override
    public Fragment getItem(int position) {
        return MGS_Creation_Fragment.newInstance(folders[position]);
    }

    @Override
    public int getCount() {
        return folders.length;
    }
}
