/*
 * Builds the individual frames of a transition from bitmap b1 to bitmap b2. Each EFFECT constant's
 * getMask allocates an output bitmap, passes it with a frame index to one of four static drawing
 * routines, and returns it. The routines mix the two slides in different ways: an alpha fade,
 * resource drawables used as masks through PorterDuff modes, a left-to-right crop with a soft
 * gradient band, or a pie-shaped erase. All routines share static state: the Paint paintt, the
 * Camera and Matrix, and eff. new_anim_func picks its branch from eff rather than from its caller,
 * so initAnimation, which sets eff, has to run before getMask for the constants routed there.
 * Sizes are read from MGS_Utill.VIDEO_WIDTH and VIDEO_HEIGHT on each call, except scale and
 * frame_count, which are fixed when the class loads.
 */
package com.pritafen.slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.quabemex.photovideoeditorwithsong.MGS_PreferenceManager;
import com.quabemex.photovideoeditorwithsong.MGS_Utill;
import com.quabemex.photovideoeditorwithsong.R;

/**
 * Every field and helper is static, so all effects draw with the same paintt, camera, matr and
 * eff, and a call that changes one of them affects the next call.
 */
public class MGS_SlideMask {

    /**
     * Shared paint used for drawing whole slides onto the target canvas. drawCrossfade varies its
     * alpha and sets it back to 255, and the Flash path installs a gradient shader on it. For this
     * reason, each routine sets the alpha it needs before drawing.
     */
    static final Paint paintt;
    /**
     * Number of frames in a transition. frame_count is derived from it only once, at class load,
     * so giving this a new value later leaves frame_count at 21.
     */
    public static float ANIMATED_FRAME = 22;
    /**
     * Reset to 8 by every initAnimation.
     */
    private static int speed = 8;
    /**
     * Shared Camera and Matrix. drawCrossfade and new_anim_func copy the camera's matrix into
     * matr, while drawClockWipe and Erase_Slide_fun copy the canvas matrix into it. Every full
     * slide is then drawn through matr. initAnimation replaces both with new objects.
     */
    private static Camera camera;
    private static Matrix matr;
    /**
     * Index of the last frame, (int)(22 - 1) = 21. The routines treat cnt == frame_count as the
     * end frame that shows only b2. Several per-frame steps are sized to finish near 21: 0.0476 *
     * 21 is 0.9996, and 17.1 * 21 is 359.1 degrees.
     */
    public static int frame_count = (int) (ANIMATED_FRAME - 1);
    /**
     * Set to 1 by every initAnimation.
     */
    public static int bt_chk;
    static int[][] randRect = new int[20][20];
    /**
     * Effect chosen most recently. new_anim_func and Erase_Slide_fun branch on this field, not on
     * the constant whose getMask called them, so a stale value selects the previous effect's
     * drawing.
     */
    public static EFFECT eff;
    /**
     * Computed once at class load. VIDEO_WIDTH / 2 is integer division done before dividing by
     * 10000.0, so a width of 721 gives 360 / 10000.0 = 0.036. Later changes to VIDEO_WIDTH do not
     * update it.
     */
    static double scale = MGS_Utill.VIDEO_WIDTH / 2 / 10000d;

    private static float flot;

    static {
        // Opaque black anti-aliased paint, created once. Later code changes only its alpha and its
        // shader.
        paintt = new Paint();
        paintt.setColor(Color.BLACK);
        paintt.setAntiAlias(true);
        paintt.setStyle(Paint.Style.FILL_AND_STROKE);
        camera = new Camera();
        matr = new Matrix();

    }

    /**
     * Fades from b1 to b2. Before the last frame, b1 is drawn with falling alpha and b2 is drawn
     * over it with rising alpha. At cnt == frame_count only b2 is drawn, fully opaque.
     */
    private static void drawCrossfade(Bitmap b1, Bitmap b2, Canvas canvas,
                                      int cnt) {
        // matr receives the camera's matrix. Nothing is rotated or translated between camera.save
        // and camera.restore, so the camera itself is left unchanged.
        canvas.save();
        camera.save();
        camera.getMatrix(matr);
        camera.restore();

        // b1's alpha is 255 - 11 * (cnt + 1): cnt 0 gives 244, cnt 10 gives 134, cnt 20 gives 24.
        // It stays within 0..255 only while cnt is at most 22, and cnt 21 takes the frame_count
        // branch instead.
        if (cnt == frame_count)
            paintt.setAlpha(255);
        else
            paintt.setAlpha(255 - (11 * (cnt + 1)));
        if (cnt != frame_count) {

            canvas.drawBitmap(b1, matr, paintt);
            // b2's alpha is 11 * (cnt + 1) - 1, so cnt 0 gives 10 and cnt 20 gives 230. Together
            // with b1's alpha the pair always sums to 254 on fade frames. b2 is blended over b1
            // because it is drawn second.
            paintt.setAlpha(11 * (cnt + 1) - 1);

            canvas.drawBitmap(b2, matr, paintt);

        } else
            canvas.drawBitmap(b2, matr, paintt);

        // Puts full opacity back because paintt is shared with the other routines.
        paintt.setAlpha(255);
        canvas.restore();

    }

    /**
     * Draws one frame of a mask-based effect, choosing the branch from the static eff. Between the
     * end frames, each branch fetches a drawable from the app resources and scales it for this
     * frame. It then combines the drawable with one slide in an offscreen bitmap, result2, and
     * draws result2 onto canvas. Centre coordinates use VIDEO_WIDTH / 2 for both x and y. An eff
     * that has no branch here, such as Crossfade or Flash, leaves the middle frames transparent.
     */
    private static void new_anim_func(Bitmap b1, Bitmap b2, Canvas canvas,
                                      int cnt) {

        Log.e("VIDEO_WIDTH", MGS_Utill.VIDEO_WIDTH + "--- " + MGS_Utill.VIDEO_HEIGHT);

        canvas.save();
        camera.save();
        camera.getMatrix(matr);
        camera.restore();
        paintt.setAlpha(255);
        // The first and last frames draw a single slide with no mask. This also keeps the
        // mask-size formulas away from 0. At cnt 0 a zoom-out branch would ask createScaledBitmap
        // for a 0-pixel bitmap, which throws. At width 720, cnt 21 in a zoom-in branch also rounds
        // to 0 (1440 * 0.0004 = 0.576).
        if (cnt == 0)
            canvas.drawBitmap(b1, matr, paintt);
        else if (cnt == frame_count) {
            canvas.drawBitmap(b2, matr, paintt);
        } else {
            Bitmap bmp;

            // Zoom out: b1 is the background, and b2 appears inside the t_round shape, which grows
            // each frame. The side length is (int)(VIDEO_WIDTH * 2 * 0.0476 * cnt). At VIDEO_WIDTH
            // 720, cnt 1 gives 68, cnt 10 gives 685 and cnt 20 gives 1370. In later frames the
            // shape is larger than the square output, so the output's edges crop it.
            if (eff == EFFECT.Half_Round_Zoom_Out) {
                int rid = R.drawable.t_round;

                // The drawable is cast to BitmapDrawable, so the resource must be a bitmap
                // drawable or the cast throws ClassCastException. It is fetched again on every
                // frame.
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                canvas.drawBitmap(b1, matr, paintt);


                Bitmap maskImg = Bitmap.createScaledBitmap(bmp, (int) ((MGS_Utill.VIDEO_WIDTH * 2) * 0.0476 * cnt), (int) ((MGS_Utill.VIDEO_WIDTH * 2) * 0.0476 * cnt), false);

                Bitmap result2 = Bitmap.createBitmap(maskImg.getWidth(), maskImg.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                // Order matters here. b2 is drawn first, placed so its centre sits at the mask's
                // centre; the offset mask/2 - VIDEO_WIDTH/2 is negative while the mask is smaller
                // than the slide. The mask is then drawn with DST_IN, which keeps b2 only where
                // the mask is opaque, scaled by the mask's alpha. Drawing the mask first would
                // leave nothing for DST_IN to keep.
                mCanvas2.drawBitmap(b2, maskImg.getWidth() / 2 - MGS_Utill.VIDEO_WIDTH / 2, maskImg.getHeight() / 2 - MGS_Utill.VIDEO_WIDTH / 2, null);
                mCanvas2.drawBitmap(maskImg, 0, 0, paint);
                paint.setXfermode(null);

                // Centres result2 on (VIDEO_WIDTH / 2, VIDEO_WIDTH / 2). Because result2's offset
                // and b2's offset inside it cancel exactly, b2's pixels land where they would in a
                // full, unmasked slide.
                canvas.drawBitmap(result2, MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - result2.getHeight() / 2, new Paint());

            } else if (eff == EFFECT.Half_Round_Zoom_In) {
                // Zoom in: b1 is the background, and b2 covers it except for a hole punched in the
                // t_round shape, which shrinks each frame. The side length is (int)(VIDEO_WIDTH *
                // 2 * (1 - 0.0476 * cnt)). At 720, cnt 1 gives 1371, cnt 10 gives 754 and cnt 20
                // gives 69.
                int rid = R.drawable.t_round;

                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                canvas.drawBitmap(b1, matr, paintt);

                Log.e("in", (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)) + "");


                Bitmap maskImg = Bitmap.createScaledBitmap(bmp, (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), false);

                // result2 takes b2's size and b2 fills it. The mask is then drawn with DST_OUT
                // into a square centred on (VIDEO_WIDTH / 2, VIDEO_WIDTH / 2), which clears b2
                // wherever the mask is opaque.
                Bitmap result2 = Bitmap.createBitmap((b2.getWidth()), (b2.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                mCanvas2.drawBitmap(b2, 0, 0, null);
                mCanvas2.drawBitmap(maskImg, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getHeight() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getHeight() / 2), paint);

                paint.setXfermode(null);

                // Draws result2 into a rect centred the same way. For a b2 that is VIDEO_WIDTH
                // square, this rect is (0, 0, VIDEO_WIDTH, VIDEO_WIDTH), so result2 is copied
                // without scaling.
                canvas.drawBitmap(result2, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - result2.getHeight() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getHeight() / 2), new Paint());

            } else if (eff == EFFECT.Flower_Zoom_Out) {

                // Same growth formula as Half_Round_Zoom_Out, using the flower drawable. Here b2
                // is placed into result2 through destination rects, so it is scaled to fit those
                // rects rather than offset.
                canvas.drawBitmap(b1, matr, paintt);

                int rid = R.drawable.flower;

                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();


                Bitmap maskImg = Bitmap.createScaledBitmap(bmp, (int) ((MGS_Utill.VIDEO_WIDTH * 2) * 0.0476 * cnt), (int) ((MGS_Utill.VIDEO_WIDTH * 2) * 0.0476 * cnt), false);


                Bitmap result2 = Bitmap.createBitmap(maskImg.getWidth(), maskImg.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                // The first draw scales b2 into a mask-sized square positioned from VIDEO_WIDTH /
                // 2. The second draw is a VIDEO_WIDTH square centred on the mask; it is painted
                // over the first and matches the placement used by the other zoom-out branches.
                mCanvas2.drawBitmap(b2, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2), null);
                mCanvas2.drawBitmap(b2, null, new RectF(maskImg.getWidth() / 2 - MGS_Utill.VIDEO_WIDTH / 2, maskImg.getHeight() / 2 - MGS_Utill.VIDEO_WIDTH / 2, maskImg.getWidth() / 2 + MGS_Utill.VIDEO_WIDTH / 2, maskImg.getHeight() / 2 + MGS_Utill.VIDEO_WIDTH / 2), null);
                // DST_IN then keeps only the flower-shaped part of what was drawn into result2.
                mCanvas2.drawBitmap(maskImg, 0, 0, paint);
                paint.setXfermode(null);

                // The destination rect uses the width on both axes. result2 is square here, so
                // this is the same as centring by height.
                canvas.drawBitmap(result2, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2), new Paint());
            } else if (eff == EFFECT.Flower_Zoom_In) {

                // Same shrinking-hole steps as Half_Round_Zoom_In, using the flower drawable.
                canvas.drawBitmap(b1, matr, paintt);

                int rid = R.drawable.flower;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();


                Log.e("in", (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)) + "");


                Bitmap maskImg = Bitmap.createScaledBitmap(bmp, (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), false);

                Bitmap result2 = Bitmap.createBitmap((b2.getWidth()), (b2.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                mCanvas2.drawBitmap(b2, 0, 0, null);
                mCanvas2.drawBitmap(maskImg, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2), paint);

                paint.setXfermode(null);

                canvas.drawBitmap(result2, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2), new Paint());

            } else if (eff == EFFECT.StartFrame_Zoom_Out) {
                // Same growing-shape steps as Half_Round_Zoom_Out, using the m_star drawable.
                int rid = R.drawable.m_star;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                canvas.drawBitmap(b1, matr, paintt);


                Bitmap maskImg = Bitmap.createScaledBitmap(bmp, (int) ((MGS_Utill.VIDEO_WIDTH * 2) * 0.0476 * cnt), (int) ((MGS_Utill.VIDEO_WIDTH * 2) * 0.0476 * cnt), false);

                Bitmap result2 = Bitmap.createBitmap(maskImg.getWidth(), maskImg.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                mCanvas2.drawBitmap(b2, maskImg.getWidth() / 2 - MGS_Utill.VIDEO_WIDTH / 2, maskImg.getHeight() / 2 - MGS_Utill.VIDEO_WIDTH / 2, null);
                mCanvas2.drawBitmap(maskImg, 0, 0, paint);
                paint.setXfermode(null);

                canvas.drawBitmap(result2, MGS_Utill.VIDEO_WIDTH / 2 - (result2.getWidth() / 2), MGS_Utill.VIDEO_WIDTH / 2 - (result2.getHeight() / 2), new Paint());
            } else if (eff == EFFECT.StartFrame_Zoom_In) {
                // Same shrinking-hole steps as Half_Round_Zoom_In, using the m_star drawable.
                int rid = R.drawable.m_star;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                canvas.drawBitmap(b1, matr, paintt);

                Log.e("in", (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)) + "");


                Bitmap maskImg = Bitmap.createScaledBitmap(bmp, (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), false);

                Bitmap result2 = Bitmap.createBitmap((b2.getWidth()), (b2.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                mCanvas2.drawBitmap(b2, 0, 0, null);
                mCanvas2.drawBitmap(maskImg, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2), paint);

                paint.setXfermode(null);

                canvas.drawBitmap(result2, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2), new Paint());

            } else if (eff == EFFECT.Heart_Zoom_Out) {
                // Same growing-shape steps as Half_Round_Zoom_Out, using the m_heart drawable.
                int rid = R.drawable.m_heart;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                canvas.drawBitmap(b1, matr, paintt);


                Bitmap maskImg = Bitmap.createScaledBitmap(bmp, (int) ((MGS_Utill.VIDEO_WIDTH * 2) * 0.0476 * cnt), (int) ((MGS_Utill.VIDEO_WIDTH * 2) * 0.0476 * cnt), false);

                Bitmap result2 = Bitmap.createBitmap(maskImg.getWidth(), maskImg.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                mCanvas2.drawBitmap(b2, maskImg.getWidth() / 2 - MGS_Utill.VIDEO_WIDTH / 2, maskImg.getHeight() / 2 - MGS_Utill.VIDEO_WIDTH / 2, null);
                mCanvas2.drawBitmap(maskImg, 0, 0, paint);
                paint.setXfermode(null);
                canvas.drawBitmap(result2, MGS_Utill.VIDEO_WIDTH / 2 - (result2.getWidth() / 2), MGS_Utill.VIDEO_WIDTH / 2 - (result2.getHeight() / 2), new Paint());

            } else if (eff == EFFECT.Heart_Zoom_In) {
                // Same shrinking-hole steps as Half_Round_Zoom_In, using the m_heart drawable.
                int rid = R.drawable.m_heart;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                canvas.drawBitmap(b1, matr, paintt);

                Log.e("in", (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)) + "");


                Bitmap maskImg = Bitmap.createScaledBitmap(bmp, (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), false);

                Bitmap result2 = Bitmap.createBitmap((b2.getWidth()), (b2.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                mCanvas2.drawBitmap(b2, 0, 0, null);
                mCanvas2.drawBitmap(maskImg, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2), paint);

                paint.setXfermode(null);

                canvas.drawBitmap(result2, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2), new Paint());

            } else if (eff == EFFECT.Tri_Heart) {
                // Same shrinking-hole steps as Half_Round_Zoom_In, using the t_heart drawable,
                // with the same per-frame sizes.
                int rid = R.drawable.t_heart;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                canvas.drawBitmap(b1, matr, paintt);

                Log.e("in", (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)) + "");


                Bitmap maskImg = Bitmap.createScaledBitmap(bmp, (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), false);

                Bitmap result2 = Bitmap.createBitmap((b2.getWidth()), (b2.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                mCanvas2.drawBitmap(b2, 0, 0, null);
                mCanvas2.drawBitmap(maskImg, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2), paint);

                paint.setXfermode(null);

                canvas.drawBitmap(result2, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2), new Paint());

            } else if (eff == EFFECT.Draw_Heart) {
                // Same shrinking-hole steps as Half_Round_Zoom_In, using the t1_heart drawable.
                int rid = R.drawable.t1_heart;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                canvas.drawBitmap(b1, matr, paintt);

                Log.e("in", (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)) + "");


                Bitmap maskImg = Bitmap.createScaledBitmap(bmp, (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), (int) (MGS_Utill.VIDEO_WIDTH * 2 * (1 - 0.0476 * cnt)), false);

                Bitmap result2 = Bitmap.createBitmap((b2.getWidth()), (b2.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                mCanvas2.drawBitmap(b2, 0, 0, null);
                mCanvas2.drawBitmap(maskImg, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + maskImg.getWidth() / 2), paint);

                paint.setXfermode(null);

                canvas.drawBitmap(result2, null, new RectF(MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 - result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2, MGS_Utill.VIDEO_WIDTH / 2 + result2.getWidth() / 2), new Paint());

            } else if (eff == EFFECT.Line_Frame) {
                // Same growing-shape steps as Half_Round_Zoom_Out, using the line_mask drawable.
                int rid = R.drawable.line_mask;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                canvas.drawBitmap(b1, matr, paintt);


                Bitmap maskImg = Bitmap.createScaledBitmap(bmp, (int) ((MGS_Utill.VIDEO_WIDTH * 2) * 0.0476 * cnt), (int) ((MGS_Utill.VIDEO_WIDTH * 2) * 0.0476 * cnt), false);

                Bitmap result2 = Bitmap.createBitmap(maskImg.getWidth(), maskImg.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                mCanvas2.drawBitmap(b2, maskImg.getWidth() / 2 - MGS_Utill.VIDEO_WIDTH / 2, maskImg.getHeight() / 2 - MGS_Utill.VIDEO_WIDTH / 2, null);
                mCanvas2.drawBitmap(maskImg, 0, 0, paint);
                paint.setXfermode(null);

                canvas.drawBitmap(result2, MGS_Utill.VIDEO_WIDTH / 2 - (result2.getWidth() / 2), MGS_Utill.VIDEO_WIDTH / 2 - (result2.getHeight() / 2), new Paint());
            } else if (eff == EFFECT.Heart_Frame) {

                // Heart grid: b2 is the background, and b1 shows only inside a 25 by 25 grid of
                // hearts, one per 60-pixel cell, covering 1500 pixels each way. The hearts shrink
                // each frame. Heart side k is 60 - (int)(2.72 * cnt): cnt 1 gives 58, cnt 10 gives
                // 33, cnt 20 gives 6. k stays above 0 for every cnt up to 22.
                canvas.drawBitmap(b2, matr, paintt);

                int rid = R.drawable.m_heart;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                int k = 60 - (int) (2.72 * cnt);
                bmp = Bitmap.createScaledBitmap(bmp, k, k, false);

                Bitmap[][] all_m_heart = new Bitmap[25][25];
                for (int i = 0; i < 25; i++) {
                    for (int j = 0; j < 25; j++) {


                        // Each tile starts as the heart. b1 is then drawn with SRC_IN, which keeps
                        // b1 only where the heart is opaque. b1 is offset by k - 60 * (i + 1) on
                        // x, and likewise with j on y. Once the tile is placed at (i + 1) * 60 -
                        // k, b1's origin lands on the canvas origin. For i 0 and k 33, the tile
                        // sits at x 27 and b1 is drawn at x -27 inside it.
                        Bitmap result2 = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas mCanvas2 = new Canvas(result2);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        mCanvas2.drawBitmap(bmp, 0, 0, null);
                        mCanvas2.drawBitmap(b1, bmp.getWidth() - (60 * (i + 1)), bmp.getHeight() - (60 * (j + 1)), paint);
                        all_m_heart[i][j] = result2;

                        paint.setXfermode(null);

                    }
                }
                for (int i = 0; i < 25; i++) {
                    for (int j = 0; j < 25; j++) {
                        // Places each tile in the bottom-right corner of its cell. All 625 tiles
                        // are built as new bitmaps on every frame, before any of them is drawn.
                        canvas.drawBitmap(all_m_heart[i][j], ((i + 1) * 60 - (all_m_heart[i][j].getWidth())), ((j + 1) * 60 - (all_m_heart[i][j].getHeight())), new Paint());

                    }
                }
            } else if (eff == EFFECT.Bubbles_Move) {
                // Sliding cut-out: b2 is the background, and b1 is drawn over it. The m_heart
                // drawable, scaled to twice VIDEO_WIDTH square, is cut out of b1 and moves right
                // each frame.
                canvas.drawBitmap(b2, matr, paintt);

                int rid = R.drawable.m_heart;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                bmp = Bitmap.createScaledBitmap(bmp, MGS_Utill.VIDEO_WIDTH * 2, MGS_Utill.VIDEO_WIDTH * 2, false);

                Bitmap result2 = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                // A VIDEO_WIDTH black square goes under b1, because a default Paint is opaque
                // black. Transparent parts of b1 therefore show black, and DST_OUT later clears
                // both the black and b1 together.
                mCanvas2.drawRect(new Rect(0, 0, MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH), new Paint());
                mCanvas2.drawBitmap(b1, 0, 0, null);

                // xx is only logged. The draw below recomputes the offset with a step of 90 when
                // VIDEO_WIDTH is over 1000, and 60 otherwise. At width 720 with b1 720 wide, the
                // mask's left edge is 60 * cnt - 720: -660 at cnt 1, 0 at cnt 12, 480 at cnt 20.
                // At 1080 it is 90 * cnt - 1080: 0 at cnt 12, 720 at cnt 20.
                int xx = (90 * cnt) - (b1.getWidth());
                Log.e("move", (float) xx + "");
                if (MGS_Utill.VIDEO_WIDTH > 1000) {
                    mCanvas2.drawBitmap(bmp, 90 * cnt - (b1.getWidth()), (0), paint);
                } else {
                    mCanvas2.drawBitmap(bmp, 60 * cnt - (b1.getWidth()), (0), paint);
                }

                paint.setXfermode(null);
                canvas.drawBitmap(result2, 0, 0, new Paint());
            } else if (eff == EFFECT.Line_Hori) {
                // Same sliding cut-out steps as Bubbles_Move, using the lining drawable.
                canvas.drawBitmap(b2, matr, paintt);

                int rid = R.drawable.lining;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                bmp = Bitmap.createScaledBitmap(bmp, MGS_Utill.VIDEO_WIDTH * 2, MGS_Utill.VIDEO_WIDTH * 2, false);

                Bitmap result2 = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                mCanvas2.drawRect(new Rect(0, 0, MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH), new Paint());
                mCanvas2.drawBitmap(b1, 0, 0, null);

                int xx = (90 * cnt) - (b1.getWidth());
                Log.e("move", (float) xx + "");
                if (MGS_Utill.VIDEO_WIDTH > 1000) {
                    mCanvas2.drawBitmap(bmp, 90 * cnt - (b1.getWidth()), (0), paint);
                } else {
                    mCanvas2.drawBitmap(bmp, 60 * cnt - (b1.getWidth()), (0), paint);
                }

                paint.setXfermode(null);
                canvas.drawBitmap(result2, 0, 0, new Paint());
            } else if (eff == EFFECT.Bubbles_Move3) {
                // Like Bubbles_Move, but the m_round mask is scaled to only VIDEO_WIDTH square. No
                // black square is painted under b1, so b1's transparent pixels let b2 show
                // through.
                canvas.drawBitmap(b2, matr, paintt);

                int rid = R.drawable.m_round;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                bmp = Bitmap.createScaledBitmap(bmp, MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, false);

                Bitmap result2 = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));


                mCanvas2.drawBitmap(b1, 0, 0, null);

                int xx = (90 * cnt) - (b1.getWidth());
                Log.e("move", (float) xx + "");
                Log.e("bitmap", b1.getWidth() + "");
                if (MGS_Utill.VIDEO_WIDTH > 1000) {
                    mCanvas2.drawBitmap(bmp, (90 * cnt) - (b1.getWidth()), (0), paint);
                } else {
                    mCanvas2.drawBitmap(bmp, 60 * cnt - (b1.getWidth()), (0), paint);
                }


                paint.setXfermode(null);
                canvas.drawBitmap(result2, 0, 0, new Paint());

            } else if (eff == EFFECT.SLIDE_1) {
                // Sliding cut-out with the slide_1 drawable, scaled to twice VIDEO_WIDTH wide by
                // VIDEO_WIDTH tall, over a black backing of the same size. At width 720 its left
                // edge moves from -660 at cnt 1 to 480 at cnt 20.
                canvas.drawBitmap(b2, matr, paintt);

                int rid = R.drawable.slide_1;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                bmp = Bitmap.createScaledBitmap(bmp, MGS_Utill.VIDEO_WIDTH * 2, MGS_Utill.VIDEO_WIDTH, false);


                Bitmap result2 = Bitmap.createBitmap(b1.getWidth(), (b1.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                mCanvas2.drawRect(new Rect(0, 0, MGS_Utill.VIDEO_WIDTH * 2, MGS_Utill.VIDEO_WIDTH), new Paint());
                mCanvas2.drawBitmap(b1, 0, 0, null);

                int xx = (90 * cnt) - (b1.getWidth());
                Log.e("move", (float) xx + "");
                if (MGS_Utill.VIDEO_WIDTH > 1000) {
                    mCanvas2.drawBitmap(bmp, 90 * cnt - (b1.getWidth()), (0), paint);
                } else {
                    mCanvas2.drawBitmap(bmp, 60 * cnt - (b1.getWidth()), (0), paint);
                }

                paint.setXfermode(null);
                canvas.drawBitmap(result2, 0, 0, new Paint());

            } else if (eff == EFFECT.SLIDE_2) {
                // Same as SLIDE_1, using the slide_2 drawable.
                canvas.drawBitmap(b2, matr, paintt);

                int rid = R.drawable.slide_2;
                bmp = ((BitmapDrawable) MGS_PreferenceManager.getInstance().getResources().getDrawable(rid)).getBitmap();

                bmp = Bitmap.createScaledBitmap(bmp, MGS_Utill.VIDEO_WIDTH * 2, MGS_Utill.VIDEO_WIDTH, false);


                Bitmap result2 = Bitmap.createBitmap(b1.getWidth(), (b1.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                mCanvas2.drawRect(new Rect(0, 0, MGS_Utill.VIDEO_WIDTH * 2, MGS_Utill.VIDEO_WIDTH), new Paint());
                mCanvas2.drawBitmap(b1, 0, 0, null);

                int xx = (90 * cnt) - (b1.getWidth());
                Log.e("move", (float) xx + "");
                if (MGS_Utill.VIDEO_WIDTH > 1000) {
                    mCanvas2.drawBitmap(bmp, 90 * cnt - (b1.getWidth()), (0), paint);
                } else {
                    mCanvas2.drawBitmap(bmp, 60 * cnt - (b1.getWidth()), (0), paint);
                }

                paint.setXfermode(null);
                canvas.drawBitmap(result2, 0, 0, new Paint());

            } else if (eff == EFFECT.TEST) {

                // Pie wipe over fixed coordinates. The wedge starts at 270 degrees, which is
                // straight up, since Android measures angles clockwise from the positive x axis.
                // It sweeps 17.1 degrees per frame: 171 at cnt 10, 342 at cnt 20. The oval is 900
                // pixels square, centred on (360, 240), and does not depend on VIDEO_WIDTH.
                canvas.drawBitmap(b2, matr, paintt);
                RectF rectF = new RectF(-90, -210, 810, 690);
                Bitmap result2 = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas2 = new Canvas(result2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                mCanvas2.drawBitmap(b1, 0, 0, null);
                // useCenter true closes the arc through the centre into a wedge. DST_OUT erases
                // that wedge from b1, so b2 shows through.
                mCanvas2.drawArc(rectF,270,(float) (cnt*17.1),true,paint);
                paint.setXfermode(null);
                canvas.drawBitmap(result2,0,0,new Paint());
            }
        }
    }

    /**
     * Pie wipe from b1 to b2 with no special end frames. b2 is drawn first, then a copy of b1 with
     * a wedge erased from it is drawn on top. The oval spans -VIDEO_WIDTH to 2 * VIDEO_WIDTH
     * across and the same range in height, centred on the slide and three times its size. Every
     * corner falls inside it, so the wedge reaches past the slide's edges. cnt 0 sweeps 0 degrees
     * and shows b1 whole; cnt 21 sweeps 359.1 degrees.
     */
    public static void drawClockWipe(Bitmap b1,Bitmap b2,Canvas canvas,int cnt){
        canvas.save();
        canvas.save();
        // matr receives the canvas's current matrix. For a new Canvas wrapping a bitmap, this is
        // the identity.
        canvas.getMatrix(matr);
        canvas.restore();
        paintt.setAlpha(255);
        canvas.drawBitmap(b2, matr, paintt);

        RectF rectF = new RectF(-MGS_Utill.VIDEO_WIDTH, -MGS_Utill.VIDEO_HEIGHT, MGS_Utill.VIDEO_WIDTH * 2, MGS_Utill.VIDEO_HEIGHT * 2);

        // result2 takes b1's size. b1 is copied in unchanged before the wedge is cut.
        Bitmap result2 = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas mCanvas2 = new Canvas(result2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mCanvas2.drawBitmap(b1, 0, 0, null);
        mCanvas2.drawArc(rectF,270,(float) (cnt*17.1),true,paint);
        paint.setXfermode(null);
        canvas.drawBitmap(result2,0,0,new Paint());
    }
    /**
     * Left-to-right wipe: b2 is the background, and the part of b1 to the right of an edge at
     * (int)(VIDEO_WIDTH * 0.05 * cnt) is drawn back in place over it. The edge moves 5% of the
     * width per frame. At 720 it is at 36 for cnt 1, 360 for cnt 10 and 720 for cnt 20, where b1
     * is no longer drawn. When eff is Flash, a soft band of b1 is added just left of the edge.
     */
    private static void Erase_Slide_fun(Bitmap b1, Bitmap b2, Canvas canvas,
                                        int cnt) {
        canvas.save();

        canvas.save();
        canvas.getMatrix(matr);
        canvas.restore();

        paintt.setAlpha(255);
        if (cnt == 0)
            canvas.drawBitmap(b1, matr, paintt);
        else if (cnt == frame_count) {
            canvas.drawBitmap(b2, matr, paintt);
        } else {
            canvas.drawBitmap(b2, matr, paintt);

            Bitmap bmp;
            double c = (MGS_Utill.VIDEO_WIDTH) * (0.05) * cnt;
            // The crop is skipped once the edge reaches VIDEO_WIDTH, because a zero-width region
            // makes Bitmap.createBitmap throw. The crop reads VIDEO_WIDTH rows, so b1 must be at
            // least VIDEO_WIDTH square.
            if (((int) (c)) < (MGS_Utill.VIDEO_WIDTH))

                canvas.drawBitmap(
                        cropBitmap(b1, (int) (MGS_Utill.VIDEO_WIDTH * (0.05) * cnt),
                                0, new Rect((int) (MGS_Utill.VIDEO_WIDTH * (0.05) * cnt),
                                        0, MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH)),
                        (int) (MGS_Utill.VIDEO_WIDTH * (0.05) * cnt), 0, paintt);

            if (eff == EFFECT.Flash) {


                // While the edge is less than VIDEO_WIDTH / 8 from the left side, the band is the
                // strip from 0 to the edge. At 720 this is cnt 1 and 2, with edges 36 and 72
                // against 90. After that, the band is the VIDEO_WIDTH / 8 strip that ends at the
                // edge.
                if ((int) (MGS_Utill.VIDEO_WIDTH * cnt * (0.05)) - MGS_Utill.VIDEO_WIDTH / 8 < 0) {
                    bmp = cropBitmap(b1, 0, 0, new Rect(0, 0, (int) (MGS_Utill.VIDEO_WIDTH * cnt * (0.05)),
                            MGS_Utill.VIDEO_WIDTH));

                    // ComposeShader with SRC_IN keeps the bitmap shader's pixels scaled by the
                    // gradient's alpha. The gradient runs from 0 at the strip's left to full at
                    // its right, so b1 fades in towards the edge.
                    paintt.setShader(new ComposeShader(new LinearGradient(0, 0,
                            bmp.getWidth(), 0, 0x00ffffff, Color.WHITE,
                            Shader.TileMode.CLAMP), new BitmapShader(bmp,
                            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP), PorterDuff.Mode.SRC_IN));
                    // The rect starts at x 0, which is where this strip was cropped from, so no
                    // translation is needed.
                    canvas.drawRect(0, 0, (bmp.getWidth()), (bmp.getHeight()),
                            paintt);

                } else {



                    // At width 720 and cnt 10, the edge is at 360 and the band runs from 270 to
                    // 360, 90 pixels wide.
                    bmp = cropBitmap(
                            b1,
                            (int) (MGS_Utill.VIDEO_WIDTH * cnt * (0.05))
                                    - MGS_Utill.VIDEO_WIDTH / 8,
                            0,
                            new Rect(
                                    (int) (MGS_Utill.VIDEO_WIDTH * cnt * (0.05))
                                            - MGS_Utill.VIDEO_WIDTH / 8,
                                    0,
                                    (int) (MGS_Utill.VIDEO_WIDTH * cnt * (0.05)),
                                    MGS_Utill.VIDEO_WIDTH));

                    // The gradient runs from 0 to VIDEO_WIDTH / 8 in the band's own coordinates,
                    // because the band is painted at the origin of bb and bb is moved afterwards.
                    paintt.setShader(new ComposeShader(new LinearGradient(0, 0,
                            MGS_Utill.VIDEO_WIDTH / 8, 0, 0x00ffffff, Color.WHITE,
                            Shader.TileMode.CLAMP), new BitmapShader(bmp,
                            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP), PorterDuff.Mode.SRC_IN));


                    // bb is the band's size, so the shaders line up at its origin. The shader is
                    // cleared before bb is drawn, so paintt then draws bb as a plain bitmap.
                    Bitmap bb = Bitmap
                            .createBitmap(MGS_Utill.VIDEO_WIDTH / 8, MGS_Utill.VIDEO_WIDTH,
                                    Bitmap.Config.ARGB_8888);
                    Canvas cc = new Canvas(bb);
                    cc.drawRect(0, 0, (bmp.getWidth()), (bmp.getHeight()),
                            paintt);

                    paintt.setShader(null);
                    // Places the band so that its right side meets the edge.
                    canvas.drawBitmap(bb, (int) (MGS_Utill.VIDEO_WIDTH * cnt * (0.05))
                            - MGS_Utill.VIDEO_WIDTH / 8, 0, paintt);


                }

            }
        }

        // Matches the first canvas.save at the top of this method; the inner save is already
        // balanced by the earlier restore.
        canvas.restore();

    }





    /**
     * Copies a region the width and height of rect, starting at (x, y); rect's own left and top
     * are ignored, so callers pass the origin twice. Bitmap.createBitmap throws
     * IllegalArgumentException if the region has zero size or runs past the source.
     */
    private static Bitmap cropBitmap(Bitmap bitmap, int x, int y,
                                     Rect rect) {
        return Bitmap.createBitmap(bitmap, x, y, rect.width(), rect.height());
    }


    /**
     * Each constant is one transition. getMask allocates a new ARGB_8888 output and draws the
     * requested frame into it. TEST routes to drawClockWipe, Flash to Erase_Slide_fun, Crossfade
     * to drawCrossfade, and every other constant to new_anim_func. getMasknew returns null in
     * every constant.
     */
    public enum EFFECT {
        TEST("TEST") {
            @Override
            public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
                // The output is VIDEO_WIDTH by VIDEO_HEIGHT, unlike most constants, which use a
                // VIDEO_WIDTH square. drawClockWipe does not read eff, so the frame does not
                // depend on initAnimation having run.
                Bitmap outMask = Bitmap
                        .createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
                Canvas canvasMask = new Canvas(outMask);
                MGS_SlideMask.drawClockWipe(b1,b2,canvasMask,frame);
                return outMask;
            }

            @Override
            public void initAnimation(Bitmap b1, Bitmap b2) {
                // Sets speed and bt_chk, makes this constant the current eff, and replaces the
                // shared Camera and Matrix with new ones. Every constant's initAnimation performs
                // these same steps.
                speed = 8;
                bt_chk = 1;
                eff = this;
                camera = new Camera();
                matr = new Matrix();

            }
            @Override
            public Bitmap getMasknew(int outpoint, int outWidth, int outHeight) {
                return null;
            }
        },

        Flash("Flash") {
            @Override
            public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
                // Sets eff here, so Erase_Slide_fun takes its Flash branch even when initAnimation
                // was not called first.
                eff = this;

                Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH,MGS_Utill.VIDEO_HEIGHT,
                        Bitmap.Config.ARGB_8888);
                Canvas canvasMask = new Canvas(outMask);
                MGS_SlideMask.Erase_Slide_fun(b1, b2, canvasMask, frame);
                return outMask;

            }

            @Override
            public void initAnimation(Bitmap b1, Bitmap b2) {
                speed = 8;
                eff = this;
                bt_chk = 1;
                camera = new Camera();
                matr = new Matrix();

            }
            @Override
            public Bitmap getMasknew(int outpoint, int outWidth, int outHeight) {
                return null;
            }
        },
        Crossfade("Crossfade") {
            @Override
            public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
                // Square output of VIDEO_WIDTH. drawCrossfade ignores eff, so the result depends
                // only on the frame number and the two slides.
                Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH,
                        MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
                Canvas canvasMask = new Canvas(outMask);
                MGS_SlideMask.drawCrossfade(b1, b2, canvasMask, frame);
                return outMask;
            }

            @Override
            public void initAnimation(Bitmap b1, Bitmap b2) {
                speed = 8;
                eff = this;
                bt_chk = 1;
                camera = new Camera();
                matr = new Matrix();

            }
            @Override
            public Bitmap getMasknew(int outpoint, int outWidth, int outHeight) {
                return null;
            }
        },

        Half_Round_Zoom_Out("Half_Round_Zoom_Out") {
            @Override
            public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
                Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH,
                        MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
                Canvas canvasMask = new Canvas(outMask);
                // new_anim_func branches on eff, not on this constant, so eff must already be
                // Half_Round_Zoom_Out, as set by initAnimation, for the growing round shape to be
                // drawn.
                MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
                return outMask;
            }

            @Override
            public void initAnimation(Bitmap b1, Bitmap b2) {
                speed = 8;
                eff = this;
                bt_chk = 1;
                camera = new Camera();
                matr = new Matrix();

            }
            @Override
            public Bitmap getMasknew(int outpoint, int outWidth, int outHeight) {
                return null;
            }
        },
        Half_Round_Zoom_In("Half_Round_Zoom_In") {
            @Override
            public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
                Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH,
                        MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
                Canvas canvasMask = new Canvas(outMask);
                // Relies on eff set by initAnimation to select the shrinking t_round hole.
                MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
                return outMask;
            }

            @Override
            public void initAnimation(Bitmap b1, Bitmap b2) {
                speed = 8;
                eff = this;
                bt_chk = 1;
                camera = new Camera();
                matr = new Matrix();

            }

            @Override
            public Bitmap getMasknew(int outpoint, int outWidth,
                                     int outHeight) {

                return null;
            }
        },
        Flower_Zoom_Out("Flower_Zoom_Out") {
            @Override
            public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
                Double z = Double.valueOf(MGS_Utill.VIDEO_WIDTH * 2 / 10000);
                Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
                Canvas canvasMask = new Canvas(outMask);
                // Relies on eff set by initAnimation to select the growing flower shape.
                MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
                return outMask;
            }

            @Override
            public void initAnimation(Bitmap b1, Bitmap b2) {
                speed = 8;
                eff = this;
                bt_chk = 1;
                camera = new Camera();
                matr = new Matrix();

            }

            @Override
            public Bitmap getMasknew(int outpoint, int outWidth,
                                     int outHeight) {

                return null;
            }
        },

        Flower_Zoom_In("Flower_Zoom_In") {
            @Override
            public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
                Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
                Canvas canvasMask = new Canvas(outMask);
                // Relies on eff set by initAnimation to select the shrinking flower hole.
                MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
                return outMask;
            }

            @Override
            public void initAnimation(Bitmap b1, Bitmap b2) {
                speed = 8;
                eff = this;
                bt_chk = 1;
                camera = new Camera();
                matr = new Matrix();

            }

            @Override
            public Bitmap getMasknew(int outpoint, int outWidth,
                                     int outHeight) {

                return null;
            }
        },


        StartFrame_Zoom_Out("StartFrame_Zoom_Out") {
            @Override
            public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
                Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
                Canvas canvasMask = new Canvas(outMask);
                // Relies on eff set by initAnimation to select the growing m_star shape.
                MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
                return outMask;
            }

            @Override
            public void initAnimation(Bitmap b1, Bitmap b2) {
                speed = 8;
                eff = this;
                bt_chk = 1;
                camera = new Camera();
                matr = new Matrix();
            }

            @Override
            public Bitmap getMasknew(int outpoint, int outWidth,
                                     int outHeight) {

                return null;
            }
        },
        StartFrame_Zoom_In("StartFrame_Zoom_In") {
            @Override
            public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
                Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
                Canvas canvasMask = new Canvas(outMask);
                // Relies on eff set by initAnimation to select the shrinking m_star hole.
                MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
                return outMask;
            }

            @Override
            public void initAnimation(Bitmap b1, Bitmap b2) {
                speed = 8;
                eff = this;
                bt_chk = 1;
                camera = new Camera();
                matr = new Matrix();
            }

            @Override
            public Bitmap getMasknew(int outpoint, int outWidth,
                                     int outHeight) {

                return null;
            }
        }, Heart_Zoom_Out("Heart_Zoom_Out") {
        @Override
        public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
            Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(outMask);
            // Relies on eff set by initAnimation to select the growing m_heart shape.
            MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
            return outMask;
        }

        @Override
        public void initAnimation(Bitmap b1, Bitmap b2) {
            speed = 8;
            eff = this;
            bt_chk = 1;
            camera = new Camera();
            matr = new Matrix();
        }

        @Override
        public Bitmap getMasknew(int outpoint, int outWidth,
                                 int outHeight) {

            return null;
        }
    }, Heart_Zoom_In("Heart_Zoom_In") {
        @Override
        public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
            Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(outMask);
            // Relies on eff set by initAnimation to select the shrinking m_heart hole.
            MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
            return outMask;
        }

        @Override
        public void initAnimation(Bitmap b1, Bitmap b2) {
            speed = 8;
            eff = this;
            bt_chk = 1;
            camera = new Camera();
            matr = new Matrix();
        }

        @Override
        public Bitmap getMasknew(int outpoint, int outWidth,
                                 int outHeight) {

            return null;
        }
    }, Tri_Heart("Tri_Heart") {
        @Override
        public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
            Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(outMask);
            // Relies on eff set by initAnimation to select the shrinking t_heart hole.
            MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
            return outMask;
        }

        @Override
        public void initAnimation(Bitmap b1, Bitmap b2) {
            speed = 8;
            eff = this;
            bt_chk = 1;
            camera = new Camera();
            matr = new Matrix();
        }

        @Override
        public Bitmap getMasknew(int outpoint, int outWidth,
                                 int outHeight) {

            return null;
        }
    }, Line_Frame("Line_Frame") {
        @Override
        public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
            Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(outMask);
            // Relies on eff set by initAnimation to select the growing line_mask shape.
            MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
            return outMask;
        }

        @Override
        public void initAnimation(Bitmap b1, Bitmap b2) {
            speed = 8;
            eff = this;
            bt_chk = 1;
            camera = new Camera();
            matr = new Matrix();
        }

        @Override
        public Bitmap getMasknew(int outpoint, int outWidth,
                                 int outHeight) {

            return null;
        }
    }, Heart_Frame("Heart_Frame") {
        @Override
        public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
            Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(outMask);
            // Relies on eff set by initAnimation to select the grid of shrinking hearts.
            MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
            return outMask;
        }

        @Override
        public void initAnimation(Bitmap b1, Bitmap b2) {
            speed = 8;
            eff = this;
            bt_chk = 1;
            camera = new Camera();
            matr = new Matrix();
        }

        @Override
        public Bitmap getMasknew(int outpoint, int outWidth,
                                 int outHeight) {

            return null;
        }
    }, Bubbles_Move("Bubbles_Move") {
        @Override
        public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
            Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(outMask);
            // Relies on eff set by initAnimation to select the sliding m_heart cut-out.
            MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
            return outMask;
        }

        @Override
        public void initAnimation(Bitmap b1, Bitmap b2) {
            speed = 8;
            eff = this;
            bt_chk = 1;
            camera = new Camera();
            matr = new Matrix();
        }

        @Override
        public Bitmap getMasknew(int outpoint, int outWidth,
                                 int outHeight) {

            return null;
        }
    }, Bubbles_Move3("Bubbles_Move3") {

        @Override
        public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
            Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(outMask);
            // Relies on eff set by initAnimation to select the sliding m_round cut-out without the
            // black backing.
            MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
            return outMask;
        }

        @Override
        public void initAnimation(Bitmap b1, Bitmap b2) {
            speed = 8;
            eff = this;
            bt_chk = 1;
            camera = new Camera();
            matr = new Matrix();
        }

        @Override
        public Bitmap getMasknew(int outpoint, int outWidth,
                                 int outHeight) {

            return null;
        }

    }, SLIDE_2("SLIDE_2") {
        @Override
        public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
            Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(outMask);
            // Relies on eff set by initAnimation to select the sliding slide_2 cut-out.
            MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
            return outMask;

        }

        @Override
        public void initAnimation(Bitmap b1, Bitmap b2) {
            speed = 8;
            eff = this;
            bt_chk = 1;
            camera = new Camera();
            matr = new Matrix();
        }

        @Override
        public Bitmap getMasknew(int outpoint, int outWidth,
                                 int outHeight) {
            return null;
        }
    }, SLIDE_1("SLIDE_1") {
        @Override
        public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
            Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(outMask);
            // Relies on eff set by initAnimation to select the sliding slide_1 cut-out.
            MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
            return outMask;
        }

        @Override
        public void initAnimation(Bitmap b1, Bitmap b2) {
            speed = 8;
            eff = this;
            bt_chk = 1;
            camera = new Camera();
            matr = new Matrix();
        }

        @Override
        public Bitmap getMasknew(int outpoint, int outWidth,
                                 int outHeight) {
            return null;
        }
    }, Line_Hori("Line_Hori") {
        @Override
        public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
            Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(outMask);
            // Relies on eff set by initAnimation to select the sliding lining cut-out.
            MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
            return outMask;
        }

        @Override
        public void initAnimation(Bitmap b1, Bitmap b2) {
            speed = 8;
            eff = this;
            bt_chk = 1;
            camera = new Camera();
            matr = new Matrix();
        }

        @Override
        public Bitmap getMasknew(int outpoint, int outWidth,
                                 int outHeight) {
            return null;
        }
    }, Draw_Heart("Draw_Heart") {
        @Override
        public Bitmap getMask(Bitmap b1, Bitmap b2, int frame) {
            Bitmap outMask = Bitmap.createBitmap(MGS_Utill.VIDEO_WIDTH, MGS_Utill.VIDEO_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(outMask);
            // Relies on eff set by initAnimation to select the shrinking t1_heart hole.
            MGS_SlideMask.new_anim_func(b1, b2, canvasMask, frame);
            return outMask;
        }

        @Override
        public void initAnimation(Bitmap b1, Bitmap b2) {

            speed = 8;
            eff = this;
            bt_chk = 1;
            camera = new Camera();
            matr = new Matrix();
        }

        @Override
        public Bitmap getMasknew(int outpoint, int outWidth,
                                 int outHeight) {
            return null;
        }
    };


        /**
         * Label passed in by each constant; every constant passes its own name.
         */
        String label = "";
        EFFECT(String label) {
            this.label = label;
        }



        /**
         * Returns a new bitmap holding the given frame of the transition from b1 to b2. The
         * routines special-case frame 0 and frame_count.
         */
        public abstract Bitmap getMask(Bitmap b1, Bitmap b2, int frame);

        public void drawText(Canvas canvas) {
            Paint paint = new Paint();
            paint.setTextSize(50);
            paint.setColor(Color.RED);
        }


        /**
         * Must run before getMask for the constants drawn by new_anim_func, since it is what sets
         * eff.
         */
        public abstract void initAnimation(Bitmap b1,Bitmap b2);
        /**
         * Every constant returns null.
         */
        public abstract Bitmap getMasknew(int outpoint, int outWidth,
                                          int outHeight);
    }

}
