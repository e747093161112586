/*
 * Draws a horizontal track near the bottom of the view, with a thicker coloured part from the
 * start up to the thumb, optional section marks and labels, and the thumb on top. Settings go
 * through ConfigBuilder, whose build() keeps the range valid, clamps progress and asks for layout
 * and redraw. Touch drives progress: down and move set it from the finger's x, snapped to sections
 * when seekBySection is on. Up or cancel ends the drag, snaps when autoAdjustSectionMark is on,
 * and reports the final value. A single Paint is reconfigured before each drawing step.
 */
package com.pritafen.bubble_seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

// A seek bar between min and max with section marks; while dragged, a bubble over the thumb shows the value
public class MGS_BubbleSeekBar extends View {

    /**
     * This is the only position value onDraw checks.
     */
    private static final int TEXT_POSITION_BELOW_SECTION_MARK = 2;

    /**
     * build() makes max greater than min and clamps progress into min..max, and moveTo keeps it
     * there.
     */
    private float min = 0, max = 100, progress = 0;
    /**
     * ConfigBuilder keeps sectionCount at least 1, so snap and the mark loop in onDraw never
     * divide by zero.
     */
    private int sectionCount = 10, sectionTextPosition = 0;
    private int trackColor = Color.GRAY, secondTrackColor = Color.BLUE, thumbColor = Color.BLUE;
    private int sectionTextColor = Color.GRAY, thumbTextColor = Color.GRAY, bubbleTextColor = Color.WHITE, bubbleColor = Color.BLUE;
    /**
     * These sizes are in pixels, converted from sp by sp().
     */
    private float sectionTextSize, thumbTextSize, bubbleTextSize;
    private boolean showSectionText, showThumbText, showSectionMark, seekBySection, autoAdjustSectionMark;
    /**
     * This is true from a down event until up or cancel; while true, onDraw shows the bubble and a
     * larger thumb.
     */
    private boolean isDragging;
    private OnProgressChangedListener listener;
    /**
     * The text is centre aligned, so the x passed to drawText is the middle of the label.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MGS_BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 14sp default becomes pixels through the display's scaled density.
        sectionTextSize = thumbTextSize = bubbleTextSize = sp(14);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Multiplies by the screen density, so at density 2 dp(16) is 32 px.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * Whole values print without decimals and others with one decimal, so 50.0 gives "50" and
     * 12.34 gives "12.3"; Locale.US keeps the dot as separator.
     */
    private String format(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.1f", value);
    }

    /**
     * The radius is sized from the text of max, so it stays the same while dragging, and it is
     * never below 10dp; as a side effect it leaves the bubble text size on the paint.
     */
    private float bubbleRadius() {
        paint.setTextSize(bubbleTextSize);
        return Math.max(dp(10), paint.measureText(format(max)) / 2 + dp(4));
    }

    // The track sits above the section text, at the bottom of the view; the bubble uses the room above it
    private float trackY() {
        // With section text shown, the labels' baseline at y + 6dp + sectionTextSize stays 2dp
        // above the bottom padding.
        return getHeight() - getPaddingBottom() - (showSectionText ? sectionTextSize + dp(8) : dp(12));
    }

    /**
     * A 16dp inset on each side leaves room for the thumb at the ends.
     */
    private float trackLeft() {
        return getPaddingLeft() + dp(16);
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - dp(16);
    }

    /**
     * This is a linear map; for example, with range 0..100 and a track from 32 to 332 px, value 25
     * gives 32 + 0.25 * 300 = 107.
     */
    private float xOf(float value) {
        return trackLeft() + (value - min) / (max - min) * (trackRight() - trackLeft());
    }

    /**
     * Rounds to the nearest section boundary: with 0..100 and 10 sections the step is 10, so 37
     * becomes round(3.7) = 4 steps, which is 40.
     */
    private float snap(float value) {
        float step = (max - min) / sectionCount;
        return min + Math.round((value - min) / step) * step;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the top padding, the bubble diameter, 20dp, the section text plus 8dp, and
        // the bottom padding; resolveSize lets the parent's spec override both this and the 180dp
        // width.
        int height = (int) (getPaddingTop() + bubbleRadius() * 2 + dp(20) + sectionTextSize + dp(8) + getPaddingBottom());
        setMeasuredDimension(resolveSize((int) dp(180), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing order matters: the thin track from the thumb to the right, then the coloured
        // part on the left, then the marks, then the thumb over them, then the bubble or thumb
        // text.
        float y = trackY(), x = xOf(progress);
        paint.setStrokeWidth(dp(2));
        paint.setColor(trackColor);
        canvas.drawLine(x, y, trackRight(), y, paint);
        paint.setStrokeWidth(dp(4));
        paint.setColor(secondTrackColor);
        canvas.drawLine(trackLeft(), y, x, y, paint);
        paint.setTextSize(sectionTextSize);
        for (int i = 0; i <= sectionCount; i++) {
            // Mark i holds the value min + range * i / sectionCount, so i = 3 of 10 over 0..100 is
            // 30.
            float value = min + (max - min) * i / sectionCount, markX = xOf(value);
            if (showSectionMark) {
                // Marks at or left of the thumb take the progress colour.
                paint.setColor(markX <= x ? secondTrackColor : trackColor);
                canvas.drawCircle(markX, y, dp(3), paint);
            }
            // When section text is shown, the two ends are always labelled.
            if (showSectionText && (i == 0 || i == sectionCount || sectionTextPosition == TEXT_POSITION_BELOW_SECTION_MARK)) {
                paint.setColor(sectionTextColor);
                canvas.drawText(format(value), markX, y + dp(6) + sectionTextSize, paint);
            }
        }
        paint.setColor(thumbColor);
        canvas.drawCircle(x, y, dp(isDragging ? 10 : 7), paint);
        if (isDragging) {
            // The bubble centre sits 10dp plus the radius above the track, but never higher than
            // touching the top padding.
            float radius = bubbleRadius(), cy = Math.max(getPaddingTop() + radius, y - dp(10) - radius);
            paint.setColor(bubbleColor);
            canvas.drawCircle(x, cy, radius, paint);
            paint.setColor(bubbleTextColor);
            // The baseline is lowered by a third of the text size, which roughly centres the
            // digits in the circle.
            canvas.drawText(format(progress), x, cy + bubbleTextSize / 3, paint);
        } else if (showThumbText) {
            paint.setColor(thumbTextColor);
            paint.setTextSize(thumbTextSize);
            canvas.drawText(format(progress), x, y - dp(10), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while the thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // falls through: the touch point moves the thumb at once
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the last progress; only up also moves the thumb to where the finger
                // lifted.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveTo(event.getX());
                }
                isDragging = false;
                if (autoAdjustSectionMark) {
                    // The snap on release happens even when seekBySection is off, and it does not
                    // fire onProgressChanged.
                    progress = snap(progress);
                }
                invalidate();
                if (listener != null) {
                    // Both callbacks get the same values in this order, the int being progress
                    // rounded.
                    listener.getProgressOnActionUp(Math.round(progress), progress);
                    listener.getProgressOnFinally(Math.round(progress), progress);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float touchX) {
        // The fraction is clamped to 0..1, so touches past the ends give min or max; touch 182 on
        // a 32..332 track gives 0.5, which is 50 on 0..100.
        float fraction = (touchX - trackLeft()) / (trackRight() - trackLeft());
        float value = min + Math.max(0f, Math.min(1f, fraction)) * (max - min);
        if (seekBySection) {
            value = snap(value);
        }
        // The listener is called only when the value really changes, so repeated moves at one spot
        // report nothing.
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(Math.round(progress), progress);
            }
        }
    }

    /**
     * The setters write straight into the view's fields without layout or redraw, so build() must
     * be called after them.
     */
    public class ConfigBuilder {
        public ConfigBuilder min(float value) { min = value; return this; }

        public ConfigBuilder max(float value) { max = value; return this; }

        public ConfigBuilder progress(float value) { progress = value; return this; }

        public ConfigBuilder sectionCount(int count) { sectionCount = Math.max(1, count); return this; }

        public ConfigBuilder trackColor(int color) { trackColor = color; return this; }

        public ConfigBuilder secondTrackColor(int color) { secondTrackColor = color; return this; }

        public ConfigBuilder thumbColor(int color) { thumbColor = color; return this; }

        public ConfigBuilder showSectionText() { showSectionText = true; return this; }

        public ConfigBuilder sectionTextColor(int color) { sectionTextColor = color; return this; }

        public ConfigBuilder sectionTextSize(int size) { sectionTextSize = sp(size); return this; }

        public ConfigBuilder showThumbText() { showThumbText = true; return this; }

        public ConfigBuilder thumbTextColor(int color) { thumbTextColor = color; return this; }

        public ConfigBuilder thumbTextSize(int size) { thumbTextSize = sp(size); return this; }

        public ConfigBuilder bubbleTextColor(int color) { bubbleTextColor = color; return this; }

        public ConfigBuilder bubbleColor(int color) { bubbleColor = color; return this; }

        public ConfigBuilder bubbleTextSize(int size) { bubbleTextSize = sp(size); return this; }

        public ConfigBuilder showSectionMark() { showSectionMark = true; return this; }

        public ConfigBuilder seekBySection() { seekBySection = true; return this; }

        public ConfigBuilder autoAdjustSectionMark() { autoAdjustSectionMark = true; return this; }

        // 2 puts a value under every section mark; otherwise only the two ends are labelled
        public ConfigBuilder sectionTextPosition(int position) { sectionTextPosition = position; return this; }

        /**
         * If max <= min, max becomes min + 1, so min 5 and max 5 gives 5..6; requestLayout is
         * needed because onMeasure depends on the bubble and section text sizes.
         */
        public void build() {
            if (max <= min) {
                max = min + 1;
            }
            progress = Math.max(min, Math.min(max, progress));
            requestLayout();
            invalidate();
        }
    }

    /**
     * In every callback the int is Math.round of the float.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, float progressFloat);

        void getProgressOnActionUp(int progress, float progressFloat);

        void getProgressOnFinally(int progress, float progressFloat);
    }

    // Override only the callbacks needed
    public static abstract class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnActionUp(int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnFinally(int progress, float progressFloat) {
        }
    }
}
