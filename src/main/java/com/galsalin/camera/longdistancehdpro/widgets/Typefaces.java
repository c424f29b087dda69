package com.galsalin.camera.longdistancehdpro.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

/**
 * Process-wide font cache keyed by file name, with files loaded from assets/fonts/.
 */
public class Typefaces {
    private static final String TAG = "Info";
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context context, String str) {
        if (str != null && str.length() != 0) {
            // The check and the put must happen together, so two callers cannot both load the same
            // font.
            synchronized (cache) {
                if (!cache.containsKey(str)) {
                    try {
                        cache.put(str, Typeface.createFromAsset(context.getAssets(), "fonts/" + str));
                    } catch (Exception e) {
                        Log.e(TAG, "Could not get typeface '" + str + "' because " + e.getMessage());
                        return null;
                    }
                }
                return cache.get(str);
            }
        }
        return null;
    }
}
