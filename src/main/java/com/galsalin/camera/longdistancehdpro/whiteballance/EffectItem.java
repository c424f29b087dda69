package com.galsalin.camera.longdistancehdpro.whiteballance;

/**
 * One row of the effects list.
 */
public class EffectItem {
    private final String title;

    public EffectItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
