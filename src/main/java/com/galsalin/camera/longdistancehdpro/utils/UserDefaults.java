/*
 * Holds static helpers that read and write typed values in a single private SharedPreferences file
 * named "Telescope". Each call fetches the preferences from the given Context. Writes use apply,
 * which updates memory at once and saves to disk in the background. Reads return the caller's
 * default when the key is absent.
 */
package com.galsalin.camera.longdistancehdpro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDefaults {
    private static final String PREFS_NAME = "Telescope";

    /**
     * Only static helpers are used, so no instances are made.
     */
    private UserDefaults() {
    }

    public static void putString(Context context, String key, String stringValue) {
        SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        // A null value writes nothing, so the old value under the key stays; removeKey is the way
        // to clear it.
        if (stringValue != null) {
            editor.putString(key, stringValue);
        }
        // apply returns at once, and a following get in this process already sees the new value.
        editor.apply();
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.remove(key);
        editor.apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a different type; the other
        // getters work the same way.
        return shp.getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean booleanValue) {
        SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putBoolean(key, booleanValue);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return shp.getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int intValue) {
        SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putInt(key, intValue);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return shp.getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long longValue) {
        SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putLong(key, longValue);
        editor.apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return shp.getLong(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float floatValue) {
        SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putFloat(key, floatValue);
        editor.apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return shp.getFloat(key, defaultValue);
    }

}
