/*
 * Sets up the Robolectric device that the camera and gallery tests need, then starts the app as a
 * home screen would. prepare must run before launch, so the fake cameras, sensors and camera
 * permission exist when the launcher activity starts. mediaFolder fills the folder that
 * FileManager scans and also returns that folder so tests can list it.
 */
package com.galsalin.camera.longdistancehdpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;

/**
 * The phone the app runs on: OpenGL ES 2, the given number of cameras (back, then front),
 * accelerometer and magnetometer, camera permission granted.
 */
public final class Device {
    private Device() {
    }

    public static Application prepare(int cameras) {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        // Version 2.0 in packed form, with the major version in the upper 16 bits.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        // Clearing first stops cameras from an earlier prepare call from adding to this one, so
        // prepare(1) really leaves a single camera.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            // Sensor mounting angle: 90 degrees for the back camera, 270 for the front.
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return app;
    }

    /** Starts the activity that the manifest names as the launcher, as the home screen does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's class name comes from the manifest through the package manager;
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Puts empty files into the app's folder under the public Pictures folder, where FileManager looks. */
    public static File mediaFolder(String... names) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.folder_name));
        dir.mkdirs();
        for (String name : names) {
            // createNewFile leaves an existing file untouched; with no names, the folder is only
            // created and returned.
            new File(dir, name).createNewFile();
        }
        return dir;
    }
}
