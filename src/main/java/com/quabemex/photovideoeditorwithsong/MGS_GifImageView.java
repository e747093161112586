package com.quabemex.photovideoeditorwithsong;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

// The share screen only sizes and hides this view; it shows images as an ImageView does.
public class MGS_GifImageView extends AppCompatImageView {

    public MGS_GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
