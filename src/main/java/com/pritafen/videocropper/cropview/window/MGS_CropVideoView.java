/*
 * Shows a player's video fitted inside the view, with a crop window over it. The window is kept
 * in video pixels (as displayed, after rotation): it starts as the whole frame, or the largest
 * centred rectangle of the fixed ratio. Dragging inside it moves it; dragging near a corner
 * resizes it from the opposite corner, keeping the ratio when one is fixed. Outside the window
 * the video is darkened.
 */
package com.pritafen.videocropper.cropview.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class MGS_CropVideoView extends FrameLayout {

    private final TextureView textureView;
    private final Paint paint = new Paint();
    /**
     * Crop window in video pixels, inside 0..videoW x 0..videoH.
     */
    private final RectF window = new RectF();
    /**
     * Where the video is drawn in this view, in view pixels.
     */
    private final RectF fit = new RectF();
    private float videoW, videoH, lastX, lastY;
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;
    /**
     * -1 while moving the window, 0..3 while resizing from a corner (bit 0 right, bit 1 bottom).
     */
    private int corner = -1;

    public MGS_CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayer(Player player) {
        player.setVideoTextureView(textureView);
    }

    /**
     * The width and height are the stored frame size; a rotation of 90 or 270 swaps them, as the
     * player and FFmpeg both show the frame turned.
     */
    public void initBounds(int width, int height, int rotation) {
        boolean turned = rotation % 180 != 0;
        videoW = turned ? height : width;
        videoH = turned ? width : height;
        resetWindow();
        requestLayout();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            resetWindow();
        }
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        if (fixedAspectRatio) {
            resetWindow();
        }
    }

    /**
     * Returns left and top of the window, with its width in right and its height in bottom, all in
     * video pixels; width and height are rounded down to even numbers, as H.264 needs.
     */
    public Rect getCropRect() {
        return new Rect((int) window.left, (int) window.top, (int) window.width() & ~1, (int) window.height() & ~1);
    }

    private void resetWindow() {
        float w = videoW, h = videoH;
        if (fixedAspectRatio) {
            w = Math.min(videoW, videoH * aspectX / aspectY);
            h = w * aspectY / aspectX;
        }
        window.set((videoW - w) / 2, (videoH - h) / 2, (videoW + w) / 2, (videoH + h) / 2);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        float scale = videoW > 0 ? Math.min(width / videoW, height / videoH) : 0;
        float w = videoW > 0 ? videoW * scale : width, h = videoH > 0 ? videoH * scale : height;
        fit.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        textureView.measure(MeasureSpec.makeMeasureSpec((int) w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) h, MeasureSpec.EXACTLY));
    }

    private float scale() {
        return videoW > 0 ? fit.width() / videoW : 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float s = scale();
        if (s <= 0) {
            return;
        }
        float l = fit.left + window.left * s, t = fit.top + window.top * s;
        float r = fit.left + window.right * s, b = fit.top + window.bottom * s;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(fit.left, fit.top, fit.right, t, paint);
        canvas.drawRect(fit.left, b, fit.right, fit.bottom, paint);
        canvas.drawRect(fit.left, t, l, b, paint);
        canvas.drawRect(r, t, fit.right, b, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawRect(l, t, r, b, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float s = scale();
        if (s <= 0) {
            return false;
        }
        float x = (event.getX() - fit.left) / s, y = (event.getY() - fit.top) / s;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float reach = 24 * getResources().getDisplayMetrics().density / s;
            corner = -1;
            for (int i = 0; i < 4; i++) {
                float cx = (i & 1) == 0 ? window.left : window.right, cy = (i & 2) == 0 ? window.top : window.bottom;
                if (Math.abs(x - cx) < reach && Math.abs(y - cy) < reach) {
                    corner = i;
                }
            }
            if (corner < 0 && !window.contains(x, y)) {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (corner < 0) {
                float dx = Math.max(-window.left, Math.min(x - lastX, videoW - window.right));
                float dy = Math.max(-window.top, Math.min(y - lastY, videoH - window.bottom));
                window.offset(dx, dy);
            } else {
                resize(x, y);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Moves the dragged corner to (x, y) while the opposite corner stays, within the video and no
     * smaller than a tenth of its shorter side.
     */
    private void resize(float x, float y) {
        boolean right = (corner & 1) != 0, bottom = (corner & 2) != 0;
        float anchorX = right ? window.left : window.right, anchorY = bottom ? window.top : window.bottom;
        float maxW = right ? videoW - anchorX : anchorX, maxH = bottom ? videoH - anchorY : anchorY;
        float min = Math.min(videoW, videoH) / 10;
        float w = Math.max(min, Math.min(Math.abs(x - anchorX), maxW));
        float h = Math.max(min, Math.min(Math.abs(y - anchorY), maxH));
        if (fixedAspectRatio) {
            h = w * aspectY / aspectX;
            if (h > maxH) {
                h = maxH;
                w = h * aspectX / aspectY;
            }
        }
        window.set(right ? anchorX : anchorX - w, bottom ? anchorY : anchorY - h, right ? anchorX + w : anchorX, bottom ? anchorY + h : anchorY);
    }
}
