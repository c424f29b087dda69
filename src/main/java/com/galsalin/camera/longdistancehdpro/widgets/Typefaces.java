/*
 * Loads fonts from the assets fonts folder and caches each Typeface by name. All lookups and loads
 * run under a lock on the cache, so a name is created at most once as long as loading succeeds.
 */
package com.galsalin.camera.longdistancehdpro.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {
    private static final String TAG = "Info";
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context context, String name) {
        if (name != null && name.length() != 0) {
            synchronized (cache) {
                if (!cache.containsKey(name)) {
                    try {
                        // A failed load is logged and not cached, so the next call tries again.
                        // Null or empty names return null without locking.
                        cache.put(name, Typeface.createFromAsset(context.getAssets(), "fonts/" + name));
                    } catch (Exception e) {
                        Log.e(TAG, "Could not get typeface '" + name + "' because " + e.getMessage());
                        return null;
                    }
                }
                return cache.get(name);
            }
        }
        return null;
    }
}
