/*
 * Holds the list of effect items together with the index of the selected one, which EffectsAdapter
 * reads when binding rows. The index is stored as given, with no check that it falls inside the
 * list.
 */
package com.galsalin.camera.longdistancehdpro.whiteballance;

import java.util.List;

public class EffectsContainer {
  private final List<EffectItem> effectItems;
  private int currentIndex;

  public EffectsContainer(List<EffectItem> effectItems, int currentIndex) {
    this.effectItems = effectItems;
    this.currentIndex = currentIndex;
  }

  public List<EffectItem> getEffectItems() {
    return effectItems;
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  public void setCurrentIndex(int currentIndex) {
    this.currentIndex = currentIndex;
  }
}
