/*
 * Prepares photos as video frames: checkBitmap decodes a file at video size and turns it upright,
 * scaleCenterCrop fills a frame by cropping, and ConvertSameSize places the whole picture over a
 * blurred, stretched fill picture. The blur shrinks the fill to a sixteenth, runs a horizontal and
 * then a vertical box pass, and scales the result back to the fill's size. The blur's temporary
 * bitmaps are recycled; bitmaps passed in are left alone.
 */
package com.pritafen.slideshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.quabemex.photovideoeditorwithsong.MGS_AdjustBitmap;
import com.quabemex.photovideoeditorwithsong.MGS_PreferenceManager;

import java.io.File;
import java.io.IOException;

public class MGS_apply_blur {

    /**
     * Each pass averages 5 pixels of the 1/16 copy, which spreads over roughly 32 pixels on each
     * side at full size.
     */
    private static final int BLUR_RADIUS = 2;

    // Decodes the photo sized for video, turned upright as its EXIF orientation says
    public static Bitmap checkBitmap(String path) {
        Bitmap bitmap = MGS_AdjustBitmap.decodeFile(new File(path), MGS_PreferenceManager.VIDEO_WIDTH,
                MGS_PreferenceManager.VIDEO_HEIGHT);
        int angle = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation tags give an angle; any other value, and a failed EXIF read,
            // leave it at 0.
            angle = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException ignored) {
        }
        // A null decode is returned as is.
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        // A turn of 90 or 270 swaps the result's width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Scales the picture to fill newWidth x newHeight and cuts off what sticks out, keeping the centre
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        // The larger ratio makes both sides cover the frame: 1000x500 into 720x720 gives scale
        // 1.44, so the picture is 1440x720 with left -360, and 360 px are cut from each side.
        float scale = Math.max((float) newWidth / source.getWidth(), (float) newHeight / source.getHeight());
        float width = scale * source.getWidth(), height = scale * source.getHeight();
        float left = (newWidth - width) / 2, top = (newHeight - height) / 2;
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + width, top + height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    public static Bitmap ConvertSameSizeNew(Bitmap source, Bitmap filled, int width, int height) {
        // With scale 1 and no rotation, the whole source is fitted and blurred bands fill the
        // rest.
        return ConvertSameSize(source, filled, width, height, 1.0f, 0);
    }

    // A width x height frame: the blurred fill behind the whole source, fitted in the middle,
    // times scale and turned by angle degrees
    public static Bitmap ConvertSameSize(Bitmap source, Bitmap filled, int width, int height, float scale, float angle) {
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The fill is stretched to the full frame whatever its own ratio.
        Bitmap blurred = blur(filled);
        canvas.drawBitmap(blurred, null, new Rect(0, 0, width, height), paint);
        blurred.recycle();
        // The smaller ratio makes the whole source fit: 1000x500 in a 720x1280 frame gives 0.72,
        // so the picture is 720x360, with 460 px of blur above and below.
        float fit = Math.min((float) width / source.getWidth(), (float) height / source.getHeight()) * scale;
        Matrix matrix = new Matrix();
        // Centring on the origin first makes the scale and rotation pivot on the picture's centre;
        // the last translate moves that centre to the frame's centre.
        matrix.setTranslate(-source.getWidth() / 2f, -source.getHeight() / 2f);
        matrix.postScale(fit, fit);
        matrix.postRotate(angle);
        matrix.postTranslate(width / 2f, height / 2f);
        canvas.drawBitmap(source, matrix, paint);
        return dest;
    }

    // Box blur of a 1/16 copy, stretched back up smoothly
    private static Bitmap blur(Bitmap bitmap) {
        // For example, 720x1280 gives 45x80; a side under 16 becomes 1.
        int w = Math.max(1, bitmap.getWidth() / 16), h = Math.max(1, bitmap.getHeight() / 16);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // createScaledBitmap can return the same bitmap when the size does not change, and this
        // check keeps the caller's bitmap from being recycled.
        if (small != bitmap) {
            small.recycle();
        }
        // A horizontal pass followed by a vertical pass averages a 5x5 box, apart from rounding.
        pixels = boxBlur(boxBlur(pixels, w, h, 1, 0), w, h, 0, 1);
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // Filtered scaling smooths the low-resolution blocks back up to full size.
        Bitmap result = Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
        if (result != blurred) {
            blurred.recycle();
        }
        return result;
    }

    // Averages each pixel with its BLUR_RADIUS neighbours along (dx, dy)
    private static int[] boxBlur(int[] in, int w, int h, int dx, int dy) {
        int[] out = new int[in.length];
        int n = 2 * BLUR_RADIUS + 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
                    // Positions past an edge repeat the edge pixel, so at x = 0 a horizontal pass
                    // samples x = 0, 0, 0, 1, 2.
                    int xx = Math.min(w - 1, Math.max(0, x + k * dx));
                    int yy = Math.min(h - 1, Math.max(0, y + k * dy));
                    int c = in[yy * w + xx];
                    // The unsigned shift keeps alpha's sign bit from spreading; each channel sums
                    // to at most 5 * 255.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Integer division truncates, so a channel can lose up to 1 on each pass.
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
