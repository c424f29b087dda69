package com.galsalin.camera.longdistancehdpro.all;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for classes that have no context of
 * their own.
 */
public class Pasa_N_Ac extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
