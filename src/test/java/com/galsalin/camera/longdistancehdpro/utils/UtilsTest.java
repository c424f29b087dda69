/*
 * Checks the coordinate and size helpers in Utilities, the typed UserDefaults store, and
 * CameraLoader, all under Robolectric with shadowed cameras and display. The camera tests build
 * each loader through one helper, then drive it through open, switch, focus mode, saved settings,
 * release and display rotation. They read the results back through ShadowCamera and the Camera
 * parameters.
 */
package com.galsalin.camera.longdistancehdpro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import com.galsalin.camera.longdistancehdpro.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void utilitiesConvertCoordinatesAndSizes() {
        // For 37.7749, 0.7749×60 = 46.494 gives 46 minutes and 0.494×60 = 29.64 gives 29 seconds,
        // so seconds are truncated rather than rounded. A negative latitude keeps the same digits
        // and takes S.
        assertEquals("37°46'29\" N", Utilities.convertLatitudeToDMS(37.7749));
        assertEquals("37°46'29\" S", Utilities.convertLatitudeToDMS(-37.7749));
        // For 122.4194, 0.4194×60 = 25.164 gives 25 minutes and 0.164×60 = 9.84 gives 9 seconds.
        // The sign alone picks W or E.
        assertEquals("122°25'9\" W", Utilities.convertLongitudeToDMS(-122.4194));
        assertEquals("122°25'9\" E", Utilities.convertLongitudeToDMS(122.4194));
        // Zero takes a separate format on both axes, with zero-padded fields, two single quotes
        // for seconds and no hemisphere letter.
        assertEquals("00°00'00''", Utilities.convertLatitudeToDMS(0));
        assertEquals("00°00'00''", Utilities.convertLongitudeToDMS(0));
        // At xhdpi the density is 2, so 10.9 dp is 21.8 px, and the expected 21 shows truncation
        // toward zero.
        assertEquals(21, Utilities.dpToPx(10.9f));
        assertEquals(10f, Utilities.pxToDp(20), 0f);
        // With the default font scale, sp converts like dp at this density, so 10 sp is 20 px.
        assertEquals(20, Utilities.spToPx(RuntimeEnvironment.getApplication(), 10));
    }

    @Test
    public void userDefaultsRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        UserDefaults.putString(context, "s", "daylight");
        // Writing null must leave the stored string in place, as the next read shows.
        UserDefaults.putString(context, "s", null);
        assertEquals("daylight", UserDefaults.getString(context, "s", ""));
        UserDefaults.removeKey(context, "s");
        // After removeKey, the caller's default comes back.
        assertEquals("", UserDefaults.getString(context, "s", ""));
        UserDefaults.putInt(context, "i", -3);
        // 1L << 40 is beyond the int range, so reading it back proves the full 64-bit value is
        // kept.
        UserDefaults.putLong(context, "l", 1L << 40);
        UserDefaults.putFloat(context, "f", 2.5f);
        UserDefaults.putBoolean(context, "b", true);
        assertEquals(-3, UserDefaults.getInt(context, "i", 0));
        assertEquals(1L << 40, UserDefaults.getLong(context, "l", 0));
        assertEquals(2.5f, UserDefaults.getFloat(context, "f", 0), 0f);
        assertTrue(UserDefaults.getBoolean(context, "b", false));
        // A key never written returns the given default.
        assertFalse(UserDefaults.getBoolean(context, "missing", false));
    }

    /**
     * Builds each loader the same way: the preview view is attached and saved state restored
     * before the camera opens. That is why a later loader starts on the camera and settings saved
     * earlier.
     */
    private static CameraLoader loader(Activity activity) {
        CameraLoader loader = new CameraLoader(activity);
        loader.setGpuImageView(new GPUImageView(activity));
        loader.restoreState(activity);
        loader.openCamera();
        return loader;
    }

    @Test
    public void cameraLoaderOpensSwitchesAndReleases() {
        Device.prepare(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraLoader loader = loader(activity);
        // The first handle is kept so its release can be checked after the switch.
        Camera back = loader.getCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        loader.switchCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // A switch opens the other id and releases the previous handle.
        assertTrue(shadowOf(back).isReleased());
        loader.switchCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera open = loader.getCamera();
        loader.releaseCamera();
        assertNull(loader.getCamera());
        assertTrue(shadowOf(open).isReleased());

        // With Device.prepare(1) there is no other camera to switch to, so the same Camera object
        // stays open.
        Device.prepare(1);
        loader = loader(activity);
        Camera only = loader.getCamera();
        loader.switchCamera();
        assertSame(only, loader.getCamera());
    }

    @Test
    public void cameraLoaderSetsPhotoAndVideoFocus() {
        Device.prepare(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraLoader loader = loader(activity);
        Camera camera = loader.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        // Listing the focus modes as supported lets the mode changes apply. Setting a focus area
        // lets the video switch be seen clearing it.
        parameters.set("focus-mode-values", "auto,continuous-picture,continuous-video");
        parameters.set("focus-areas", "(-100,-100,100,100,1000)");
        camera.setParameters(parameters);
        loader.changeToVideo();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
        assertNull(camera.getParameters().getFocusAreas());
        loader.changeToPhoto();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
        loader.releaseCamera();
        // This runs after release, and the test passes only if it completes without throwing.
        loader.changeToVideo();
    }

    @Test
    public void cameraLoaderKeepsWhiteBalanceAndExposurePerCamera() {
        Device.prepare(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraLoader loader = loader(activity);
        // The default parameters list no whitebalance-values, while exposure is reported as
        // supported.
        assertFalse("the default camera lists no white balance", loader.supportWhiteBalance());
        assertTrue(loader.supportExposure());
        loader.setCurrentWhiteBalance("daylight");
        // Camera 0 gets daylight and exposure 2, then camera 1 gets -1. saveState runs while
        // camera 1 is the open one.
        loader.setCurrentExposure(2);
        loader.switchCamera();
        loader.setCurrentExposure(-1);
        loader.saveState(activity);
        loader.releaseCamera();

        loader = loader(activity);
        // The new loader reopens camera 1, the one open at save time, and applies its exposure of
        // -1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(-1, loader.getCamera().getParameters().getExposureCompensation());
        loader.switchCamera();
        assertEquals(2, loader.getCurrentExposure());
        Camera.Parameters parameters = loader.getCamera().getParameters();
        assertEquals(2, parameters.getExposureCompensation());
        // Daylight was set for camera 0 but is not applied, because that camera lists no white
        // balance values.
        assertNull("not applied where unsupported", parameters.getWhiteBalance());
        parameters.set("whitebalance-values", "auto,daylight");
        loader.getCamera().setParameters(parameters);
        // Once the list includes daylight, support is reported. After release, both support checks
        // return false because no camera is open.
        assertTrue(loader.supportWhiteBalance());
        loader.releaseCamera();
        assertFalse(loader.supportWhiteBalance());
        assertFalse(loader.supportExposure());
    }

    @Test
    public void cameraLoaderTurnsThePreviewWithTheDisplay() {
        Device.prepare(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraLoader loader = new CameraLoader(activity);
        // At natural rotation, camera 0 expects 90 and camera 1 expects 270.
        assertEquals(90, loader.getCameraDisplayOrientation(activity, 0));
        assertEquals(270, loader.getCameraDisplayOrientation(activity, 1));
        // Turning the default display to ROTATION_90 brings both cameras to 0.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(0, loader.getCameraDisplayOrientation(activity, 0));
        assertEquals(0, loader.getCameraDisplayOrientation(activity, 1));
    }
}
