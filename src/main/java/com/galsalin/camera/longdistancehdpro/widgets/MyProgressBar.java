/*
 * Looping progress bar driven by the clock rather than by real progress. start records a start
 * time and posts a runnable that every 10 ms sets progress from the elapsed time modulo one second
 * and redraws, so the bar fills once per second and then restarts. stop removes the runnable and
 * resets progress to zero. Both work only through the view's handler, so they do nothing while the
 * view is detached.
 */
package com.galsalin.camera.longdistancehdpro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.galsalin.camera.longdistancehdpro.utils.Utilities;

public class MyProgressBar extends View {
    private Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF backRect = new RectF();
    private float radius;
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF progressRect = new RectF();
    private int progress;
    private long startTime;
    private boolean started;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Progress runs from 0 to 99. For example, 2350 ms elapsed gives 350 / 10 = 35.
            progress = (int) ((System.currentTimeMillis() - startTime) % 1000 / 10);
            invalidate();
            if (getHandler() != null) {
                // Re-posts itself until stop removes it or the view no longer has a handler.
                getHandler().postDelayed(runnable, 10);
            }
        }
    };

    public MyProgressBar(Context context) {
        super(context);
        init();
    }

    public MyProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(Color.parseColor("#7f7b78"));
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor("#2fc6c3"));
        radius = Utilities.dpToPx(2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width and height are each reduced by 1 dp, and the progress width scales linearly. For
        // example, width 200 at progress 35 gives 70.
        int width = getWidth() - Utilities.dpToPx(1.0f);
        int progressWidth = this.progress * width / 100;
        int height = getHeight() - Utilities.dpToPx(1.0f);
        this.backRect.set(0.0f, 0.0f, width, height);
        this.progressRect.set(0.0f, 0.0f, progressWidth, height);
        canvas.drawRoundRect(this.backRect, this.radius, this.radius, this.backPaint);
        // The progress rectangle is drawn over the background one, and both start at the left
        // edge.
        canvas.drawRoundRect(this.progressRect, this.radius, this.radius, this.progressPaint);
    }

    public void start() {
        this.started = true;
        this.progress = 0;
        this.startTime = System.currentTimeMillis();
        if (getHandler() != null) {
            getHandler().post(this.runnable);
        }
    }

    public void stop() {
        this.started = false;
        this.progress = 0;
        if (getHandler() != null) {
            getHandler().removeCallbacks(this.runnable);
        }
    }
}
