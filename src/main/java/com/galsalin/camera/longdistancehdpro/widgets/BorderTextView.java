/*
 * Text view that can paint an outline around its glyphs. The stroke settings come from the
 * BorderTextView XML attributes in init or from setStroke. onDraw paints the text twice: first
 * filled in the normal color, then stroked in the outline color. While strokeColor is null no
 * outline is drawn and only the filled pass runs.
 */
package com.galsalin.camera.longdistancehdpro.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galsalin.camera.longdistancehdpro.R;

public class BorderTextView extends AppCompatTextView {
    /**
     * Null until setStroke runs. onDraw uses it as the switch for the outline pass.
     */
    private Integer strokeColor;
    private Paint.Join strokeJoin;
    private float strokeMiter;
    private float strokeWidth;

    public BorderTextView(Context context) {
        super(context);
        init(null);
    }

    public BorderTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(attributeSet);
    }

    public BorderTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(attributeSet);
    }

    public void init(AttributeSet attributeSet) {
        Paint.Join join;
        if (attributeSet != null) {
            // The stroke is set only when the strokeColor attribute is present. Without it no
            // outline is drawn. Defaults are 1 px width, opaque black and miter 10.
            TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.BorderTextView);
            if (attributes.hasValue(R.styleable.BorderTextView_strokeColor)) {
                float width = attributes.getDimensionPixelSize(R.styleable.BorderTextView_strokeWidth, 1);
                int color = attributes.getColor(R.styleable.BorderTextView_strokeColor, Color.BLACK);
                float miter = attributes.getDimensionPixelSize(R.styleable.BorderTextView_strokeMiter, 10);
                // strokeJoinStyle maps 0 to MITER, 1 to BEVEL and 2 to ROUND. Any other value
                // leaves the join null.
                int joinStyle = attributes.getInt(R.styleable.BorderTextView_strokeJoinStyle, 0);
                if (!(joinStyle == 0 || joinStyle == 1)) {
                    if (joinStyle != 2) {
                        join = null;
                    } else {
                        join = Paint.Join.ROUND;
                    }
                } else if (joinStyle == 1) {
                    join = Paint.Join.BEVEL;
                } else {
                    join = Paint.Join.MITER;
                }
                setStroke(width, color, join, miter);
            }
            attributes.recycle();
        }
    }

    /**
     * Stores the settings only, and the outline appears at the next draw. A null join is handed as
     * is to the paint's setStrokeJoin.
     */
    public void setStroke(float strokeWidth, int color, Paint.Join strokeJoin, float strokeMiter) {
        this.strokeWidth = strokeWidth;
        this.strokeColor = color;
        this.strokeJoin = strokeJoin;
        this.strokeMiter = strokeMiter;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The fill pass comes first, so the stroke from the second pass lies on top of the glyph
        // edges.
        super.onDraw(canvas);
        int currentTextColor = getCurrentTextColor();
        if (this.strokeColor != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(this.strokeJoin);
            paint.setStrokeMiter(this.strokeMiter);
            // The outline color is applied through setTextColor because the view draws text in its
            // current text color. The original color saved above is restored after the pass.
            setTextColor(this.strokeColor);
            paint.setStrokeWidth(this.strokeWidth);
            super.onDraw(canvas);
            // The paint style and text color are put back so the next draw starts again from the
            // fill state.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(currentTextColor);
        }
    }
}
