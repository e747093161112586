/*
 * A horizontal range bar over a video's length in milliseconds. Two round thumbs mark the chosen
 * slice; dragging the one nearest the touch moves it (never closer than the minimum gap to the
 * other, never past the ends) and reports both values. A thin line marks the playing position.
 */
package com.pritafen.videocropper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MGS_VideoSliceSeekBarH extends View {

    /**
     * One paint is reused for every shape; onDraw sets its color and stroke width before each
     * group of draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;
    /**
     * All four values share the unit of maxValue; both screens here pass milliseconds.
     */
    private long maxValue, leftProgress, rightProgress, playingProgress;
    /**
     * progressMinDiff is the smallest gap a drag keeps between the thumbs; selectedThumb is the
     * thumb picked by the last ACTION_DOWN.
     */
    private int progressMinDiff, selectedThumb;
    /**
     * While sliceBlocked is set, touches are ignored; showPlaying decides whether onDraw paints
     * the playhead.
     */
    private boolean sliceBlocked, showPlaying;

    public MGS_VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(long progress) {
        leftProgress = progress;
        changed();
    }

    public void setRightProgress(long progress) {
        rightProgress = progress;
        changed();
    }

    public long getLeftProgress() {
        return leftProgress;
    }

    public long getRightProgress() {
        return rightProgress;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    /**
     * 1 when the left thumb was last touched, 2 for the right one, 0 before any touch.
     */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void videoPlayingProgress(long progress) {
        playingProgress = progress;
        showPlaying = true;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        showPlaying = false;
        invalidate();
    }

    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
    }

    /**
     * Both the setters and drags come through here, so a listener hears values set in code as well
     * as user drags.
     */
    private void changed() {
        invalidate();
        if (listener != null) {
            listener.seekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float radius() {
        // A third of the height, so each thumb's diameter fills two thirds of it and the track is
        // inset by one radius at each end.
        return getHeight() / 3f;
    }

    private float toX(long value) {
        float r = radius();
        // Maps a value linearly onto the track from r to width - r. With width 300 and height 30,
        // r is 10, and value 500 of maxValue 1000 lands at 10 + 500 * 280 / 1000 = 150. Without a
        // maximum, every value sits at the left end.
        return maxValue <= 0 ? r : r + value * (getWidth() - 2 * r) / maxValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a positive maximum and a track of positive length, the move math would divide by
        // zero or flip sign, so the touch is not consumed.
        if (sliceBlocked || maxValue <= 0 || getWidth() <= 2 * radius()) {
            return false;
        }
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float dl = Math.abs(x - toX(leftProgress)), dr = Math.abs(x - toX(rightProgress));
            // The thumb nearest the touch is picked. When both sit at the same x, a touch to their
            // left takes the left thumb and any other takes the right, so stacked thumbs can still
            // be pulled apart.
            selectedThumb = dl < dr || (dl == dr && x < toX(leftProgress)) ? 1 : 2;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float r = radius();
            // This is the inverse of toX: x = 150 on the track above gives (150 - 10) * 1000 / 280
            // = 500. Touches beyond the track ends give values below 0 or above maxValue, which
            // the clamps below absorb.
            long value = (long) ((x - r) * maxValue / (getWidth() - 2 * r));
            if (selectedThumb == 1) {
                // The left thumb stays at least progressMinDiff below the right one and never
                // below 0; the right thumb mirrors this against leftProgress and maxValue.
                leftProgress = Math.max(0, Math.min(value, rightProgress - progressMinDiff));
            } else {
                rightProgress = Math.min(maxValue, Math.max(value, leftProgress + progressMinDiff));
            }
            // Reports after every move event, even when the clamped value did not change.
            changed();
        }
        // Consuming the down event is what lets the following move events arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, r = radius();
        float lx = toX(leftProgress), rx = toX(rightProgress);
        paint.setStrokeWidth(r / 2);
        paint.setColor(Color.GRAY);
        // The gray full track is drawn first, then the orange span and thumbs over it, then the
        // playhead last so it stays visible above a thumb.
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        paint.setColor(Color.rgb(255, 152, 0));
        canvas.drawLine(lx, cy, rx, cy, paint);
        canvas.drawCircle(lx, cy, r, paint);
        canvas.drawCircle(rx, cy, r, paint);
        if (showPlaying) {
            float px = toX(playingProgress);
            paint.setColor(Color.WHITE);
            // The playhead is a bar r/2 wide spanning the full height, centered on the playing
            // position.
            canvas.drawRect(px - r / 4, 0, px + r / 4, getHeight(), paint);
        }
    }

    public interface SeekBarChangeListener {
        void seekBarValueChanged(long leftThumb, long rightThumb);
    }
}
