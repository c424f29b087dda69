package com.galsalin.camera.longdistancehdpro.utils;

/**
 * Tints the image with one RGBA colour; intensity 1 gives the full tint.
 */
public class GPUImageMonochromeFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter {
    public GPUImageMonochromeFilter(float intensity, float[] color) {
        super(intensity, color);
    }
}
