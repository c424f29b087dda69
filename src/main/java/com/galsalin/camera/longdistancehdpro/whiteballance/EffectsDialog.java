/*
 * Shows the effects of a container as a padded ListView added into a ViewGroup the caller
 * supplies. Tapping a row passes that row's EffectItem to the dismiss listener, if one is set, and
 * then empties the ViewGroup, which removes the list and anything else it held. The listener field
 * is read at click time, so it may be set before or after setParentView.
 */
package com.galsalin.camera.longdistancehdpro.whiteballance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsalin.camera.longdistancehdpro.R;
import com.galsalin.camera.longdistancehdpro.all.Pasa_N_Ac;

public class EffectsDialog {
    private OnDismissListener onDismissListener;

    public int dpToPx(int dp) {
        // Converts with the horizontal density xdpi over the 160 baseline. With xdpi 320, 16 dp
        // gives 32 px.
        return Math.round(dp * (Pasa_N_Ac.getContext()
                .getResources()
                .getDisplayMetrics().xdpi / 160f));
    }

    public void setParentView(final ViewGroup viewGroup, final EffectsContainer effectsContainer) {
        final ListView listView = new ListView(Pasa_N_Ac.getContext());
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundResource(R.drawable.bg_wb_dialog);
        listView.setPadding(0, dpToPx(16), 0, dpToPx(16));
        listView.setAdapter(new EffectsAdapter(Pasa_N_Ac.getContext(), effectsContainer));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                if (EffectsDialog.this.onDismissListener != null) {
                    EffectsDialog.this.onDismissListener.onDismiss(effectsContainer.getEffectItems().get(pos));
                }
                viewGroup.removeAllViews();
            }
        });
        viewGroup.addView(listView);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss(EffectItem item);
    }
}
