/*
 * Image view that tints itself with a white color filter as touch feedback. It listens to its own
 * touches, sets a translucent filter on press and clears it on release or cancel. It never
 * consumes the event, so normal click handling still runs. setEnabled resets the filter: fully
 * clear when enabled, alpha 1 when disabled.
 */
package com.galsalin.camera.longdistancehdpro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class HighlightButton extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Unlike the two-argument constructor, this one does not make the view focusable.
     */
    public HighlightButton(Context context) {
        super(context);
        setOnTouchListener(this);
        setClickable(true);
    }

    public HighlightButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnTouchListener(this);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Down, or any touch while disabled, applies the translucent white overlay. Returning false
        // leaves click handling to the view.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || !isEnabled()) {
            setColorFilter(Color.argb(155, 255, 255, 255));
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            setColorFilter(Color.argb(0, 255, 255, 255));
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setColorFilter(Color.argb(0, 255, 255, 255));
        } else {
            setColorFilter(Color.argb(1, 255, 255, 255));
        }
    }
}
