/*
 * Shows an EffectsDialog inside a FrameLayout with three items and a current index. It checks the
 * rows' text and selection, that a tap reports the tapped item to the dismiss listener, and that a
 * tap removes the list from its parent whether or not a listener is set.
 */
package com.galsalin.camera.longdistancehdpro.whiteballance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalin.camera.longdistancehdpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectsDialogTest {
    /**
     * Three items; show always passes index 1 as the current choice.
     */
    private final List<EffectItem> items = Arrays.asList(new EffectItem("auto"), new EffectItem("daylight"), new EffectItem("cloudy"));

    private ListView show(FrameLayout parent, EffectsDialog dialog) {
        dialog.setParentView(parent, new EffectsContainer(items, 1));
        // Idling the main looper runs any posted work, so the list holds its rows before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's list is expected as the parent's first child.
        return (ListView) parent.getChildAt(0);
    }

    @Test
    public void listsItemsHighlightsCurrentAndReportsTheTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        EffectsDialog dialog = new EffectsDialog();
        final EffectItem[] chosen = new EffectItem[1];
        // The one-element array lets the anonymous listener hand the tapped item back to the test.
        dialog.setOnDismissListener(new EffectsDialog.OnDismissListener() {
            @Override
            public void onDismiss(EffectItem item) {
                chosen[0] = item;
            }
        });
        ListView list = show(parent, dialog);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.titleTextView);
            // Titles are shown upper-cased, and only the row at the current index, 1, is selected.
            assertEquals(items.get(i).getTitle().toUpperCase(), title.getText().toString());
            assertEquals(i == 1, title.isSelected());
        }
        // Tapping row 2 must report that exact item object and leave the parent empty.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertSame(items.get(2), chosen[0]);
        assertEquals(0, parent.getChildCount());

        // A fresh dialog with no listener: row 0 is not current, and tapping it must still close
        // the list without failing.
        list = show(parent, new EffectsDialog());
        assertFalse(list.getChildAt(0).findViewById(R.id.titleTextView).isSelected());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue("closes without a listener", parent.getChildCount() == 0);
    }
}
