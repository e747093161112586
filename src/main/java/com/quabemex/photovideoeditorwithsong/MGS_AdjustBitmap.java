/*
 * Decodes an image file shrunk by the largest power of two that still leaves it at least the
 * requested size, so it takes less memory.
 */
package com.quabemex.photovideoeditorwithsong;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class MGS_AdjustBitmap {

    // Decodes the file at the largest power-of-two reduction that still covers reqWidth x reqHeight
    public static Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int inSampleSize = 1;
        // For a 4000 x 3000 image with 720 x 720 requested, halving to 2000 x 1500 and then 1000 x
        // 750 both pass, but 500 x 375 fails, so inSampleSize ends at 4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
