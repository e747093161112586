package com.pritafen.slideshow;

import android.graphics.Bitmap;

public class MGS_BitmapCompression {

    private static final int MAX_SIZE = 720;

    // A copy at most MAX_SIZE on its longer side, with even sides as the video encoder needs
    public static Bitmap getResizedBitmap(Bitmap bm) {
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bm.getWidth(), bm.getHeight()));
        int width = Math.max(2, Math.round(bm.getWidth() * scale) & ~1);
        int height = Math.max(2, Math.round(bm.getHeight() * scale) & ~1);
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }
}
