/*
 * Seek bar shown vertically by reusing the horizontal one with its axes swapped. Measurement and
 * size callbacks get width and height swapped, drawing rotates the canvas, and touches are mapped
 * from the y coordinate to progress. The top of the view is the maximum and the bottom is zero.
 */
package com.galsalin.camera.longdistancehdpro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Secondary progress follows the primary value. The swapped size pass then runs again so
        // the drawing is recomputed for the new value.
        super.setSecondaryProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public VerticalSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Width and height are swapped so the bar is laid out vertically
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The parent measured with the specs swapped, so its result is swapped back to give a tall
        // view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    // Rotate the canvas so the horizontal bar is drawn bottom to top
    @Override
    public void onDraw(Canvas canvas) {
        canvas.rotate(-90.0f);
        canvas.translate(-getHeight(), 0.0f);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            return false;
        }
        int action = motionEvent.getAction();
        // Only down, up and move change progress. Other actions are consumed unchanged.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        // Example: max 100, height 400 and a touch at y 100 give 100 - 25 = 75. A y outside the
        // view is clamped by setProgress.
        setProgress(getMax() - (int) (getMax() * motionEvent.getY() / getHeight()));
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        return true;
    }
}
