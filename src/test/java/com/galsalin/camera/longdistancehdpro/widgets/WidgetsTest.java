/*
 * Exercises the custom widgets through real input and drawing under Robolectric. Synthetic touches
 * drive HighlightButton and VerticalSeekBar, and a rendered bitmap shows whether BorderTextView
 * strokes. Private fields of MyProgressBar and Compass are read or set by reflection to check the
 * animation and the heading names.
 */
package com.galsalin.camera.longdistancehdpro.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galsalin.camera.longdistancehdpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Sends one event at x=1 and the given y through normal dispatch, then recycles it to the
     * event pool.
     */
    private static void touch(View v, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Draws a black 40 sp "W" into a 100×100 bitmap and scans every pixel for a near-opaque,
     * strongly red one. Because the fill is black, any red can only come from the stroke.
     */
    private static boolean drawsRed(BorderTextView text) {
        text.setText("W");
        text.setTextSize(40);
        text.setTextColor(Color.BLACK);
        text.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * NATIVE graphics mode makes draw produce real pixels for drawsRed to scan.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void borderTextViewStrokesOnlyWithItsAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Red stroke colour, 4 px width and round joins.
        AttributeSet stroke = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeColor, "#FF0000")
                .addAttribute(R.attr.strokeWidth, "4px")
                .addAttribute(R.attr.strokeJoinStyle, "round")
                .build();
        assertTrue(drawsRed(new BorderTextView(activity, stroke)));
        // With no attributes no red appears, so there is no default stroke.
        assertFalse(drawsRed(new BorderTextView(activity, Robolectric.buildAttributeSet().build())));
    }

    @Test
    public void textViewWithFontUsesDigitalFont() {
        TextViewWithFont text = new TextViewWithFont(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        assertNotNull(text.getTypeface());
        // assertSame requires the view to hold the very instance that Typefaces.get returns for
        // "Digital.ttf".
        assertSame(Typefaces.get(RuntimeEnvironment.getApplication(), "Digital.ttf"), text.getTypeface());
    }

    @Test
    public void highlightButtonFiltersPressedReleasedAndDisabled() {
        HighlightButton button = new HighlightButton(RuntimeEnvironment.getApplication());
        touch(button, MotionEvent.ACTION_DOWN, 1);
        // A press gives a white SRC_ATOP filter at alpha 155. The assertion compares filters by
        // colour and mode.
        assertEquals(new PorterDuffColorFilter(Color.argb(155, 255, 255, 255), PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
        touch(button, MotionEvent.ACTION_UP, 1);
        // Release drops the tint to alpha 0.
        assertEquals(new PorterDuffColorFilter(Color.argb(0, 255, 255, 255), PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
        button.setEnabled(false);
        // Disabling sets alpha 1.
        assertEquals(new PorterDuffColorFilter(Color.argb(1, 255, 255, 255), PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
        // onTouch is called directly. While the button is disabled, an UP still sets the pressed
        // alpha of 155.
        button.onTouch(button, up);
        assertEquals(new PorterDuffColorFilter(Color.argb(155, 255, 255, 255), PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
    }

    @Test
    public void verticalSeekBarMapsTopToMaxAndBottomToZero() {
        VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        // Height 400 with max 100: y=0 gives 100, y=100 gives 100 − 100×100/400 = 75, and y=400
        // gives 0.
        bar.layout(0, 0, 40, 400);
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        assertEquals(100, bar.getProgress());
        touch(bar, MotionEvent.ACTION_MOVE, 100);
        assertEquals(75, bar.getProgress());
        touch(bar, MotionEvent.ACTION_UP, 400);
        assertEquals(0, bar.getProgress());
        bar.setEnabled(false);
        // Once disabled, a touch at the top leaves progress at 0.
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void progressBarSweepsWhileStartedAndStops() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyProgressBar bar = new MyProgressBar(activity);
        activity.setContentView(bar);
        bar.start();
        // The sweep follows the wall clock.
        Thread.sleep(350);
        // After the real 350 ms sleep, idling 10 ms of looper time runs the pending update, which
        // must have reached at least 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue((int) ReflectionHelpers.getField(bar, "progress") >= 30);
        bar.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After stop and 200 ms of looper time, progress is back at 0.
        assertEquals(0, (int) ReflectionHelpers.getField(bar, "progress"));
    }

    @Test
    public void compassNamesTheDirectionBands() {
        Compass compass = new Compass(RuntimeEnvironment.getApplication());
        // Headings pair with names by index. The samples show 10, 100, 190 and 280 staying in N,
        // E, S and W, while 10.5, 100.5, 190.5 and 280.5 move to the diagonal name. 80 and 350
        // already give E and N, and 360 gives N.
        float[] headings = {0, 10, 10.5f, 79.9f, 80, 100, 100.5f, 170, 190, 190.5f, 260, 280, 280.5f, 349.9f, 350, 360};
        String[] names = {"N", "N", "NE", "NE", "E", "E", "SE", "S", "S", "SW", "W", "W", "NW", "NW", "N", "N"};
        for (int i = 0; i < headings.length; i++) {
            // azimuth is set by reflection, so getDirection is checked without sensor input.
            ReflectionHelpers.setField(compass, "azimuth", headings[i]);
            assertEquals("heading " + headings[i], names[i], compass.getDirection());
        }
    }
}
