/*
 * Text view that, when inflated with attributes, applies the Digital.ttf asset font through the
 * Typefaces cache.
 */
package com.galsalin.camera.longdistancehdpro.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galsalin.camera.longdistancehdpro.R;

public class TextViewWithFont extends AppCompatTextView {
    String ttfName;

    public TextViewWithFont(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        try {
            // Reads the first attribute of the ActionBarLayout styleable into ttfName.
            TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.ActionBarLayout);
            this.ttfName = attributes.getString(0);
            if (attributes != null) {
                attributes.recycle();
            }
            init();
        } catch (Throwable e) {
            // Attribute errors are ignored and the default typeface is kept
        }

    }

    private void init() {
        // The font name is fixed here. If Typefaces.get returns null, setTypeface falls back to
        // the default typeface.
        setTypeface(Typefaces.get(getContext(), "Digital.ttf"));
    }
}
