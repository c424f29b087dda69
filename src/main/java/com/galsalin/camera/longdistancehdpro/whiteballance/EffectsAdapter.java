/*
 * Feeds the effect list of an EffectsContainer into list rows. Each row is inflated from
 * row_effect once, and its title view is cached in a ViewHolder stored as the row's tag. Recycled
 * rows reuse that holder. The container's current index decides which row is drawn as selected, so
 * a change of index shows only after the list binds its rows again.
 */
package com.galsalin.camera.longdistancehdpro.whiteballance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galsalin.camera.longdistancehdpro.R;

class EffectsAdapter extends ArrayAdapter<EffectItem> {

  private final EffectsContainer effectsContainer;
  private final LayoutInflater inflater;

  EffectsAdapter(Context context, EffectsContainer effectsContainer) {
    super(context, R.layout.row_effect, effectsContainer.getEffectItems());

    this.effectsContainer = effectsContainer;
    this.inflater = LayoutInflater.from(context);
  }

  @NonNull
  @Override
  public View getView(int position, View rowView, @NonNull ViewGroup parentView) {
    ViewHolder holder;

    if (rowView == null) {
      rowView = inflater.inflate(R.layout.row_effect, parentView, false);
      holder = new ViewHolder();
      holder.titleTextView = rowView.findViewById(R.id.titleTextView);
      rowView.setTag(holder);
    } else {
      holder = (ViewHolder) rowView.getTag();
    }

    EffectItem item = getItem(position);
    holder.titleTextView.setText(item.getTitle().toUpperCase());
    // Selection is compared against the container on every bind rather than stored per row, so a
    // recycled row never keeps an old highlight.
    holder.titleTextView.setSelected(position == effectsContainer.getCurrentIndex());
    return rowView;
  }

  private static class ViewHolder {
    TextView titleTextView;
  }
}
