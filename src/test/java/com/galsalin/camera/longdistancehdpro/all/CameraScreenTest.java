/*
 * Drives the camera screen through its launcher intent on a prepared Robolectric device. It checks
 * what views, the GPUImage filter chain and camera parameters show after clicks, held buttons,
 * sensor readings and permission answers. launch keeps the controller and activity in fields for
 * the helpers. The helpers read the preview as layRoot's first child, whose filter group holds
 * zoom transform, exposure and saturation at indexes 0 to 2, then the movie writer or, with an
 * effect, a tint. Time passes through the main looper's clock, or through Thread.sleep where real
 * time is needed.
 */
package com.galsalin.camera.longdistancehdpro.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsalin.camera.longdistancehdpro.Device;
import com.galsalin.camera.longdistancehdpro.R;
import com.galsalin.camera.longdistancehdpro.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private ActivityController<M_Ac> controller;
    private M_Ac activity;

    @SuppressWarnings("unchecked")
    private M_Ac launch() throws Exception {
        // The cast is unchecked because Device.launch returns a wildcard; these tests rely on M_Ac
        // being the manifest's launcher.
        controller = (ActivityController<M_Ac>) Device.launch();
        activity = controller.get();
        // Runs work posted during start-up, so views and camera are ready before any assertion.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void touch(View v, int action, float x, float y) {
        // The short obtain form: down time and event time 0, one pointer at (x, y), no meta state.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(event);
        // Events come from a pool, so each one is returned after dispatch.
        event.recycle();
    }

    /** Presses a button, keeps it down for the given time, and lets go. */
    private static void hold(View v, long millis) {
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        // Moves the main looper's clock forward by the given time, running each delayed repeat
        // that falls due while the button is down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(v, MotionEvent.ACTION_UP, 1, 1);
        idle();
    }

    private List<GPUImageFilter> filters() {
        // The preview is read as layRoot's first child, and its filter is read as a group.
        GPUImageView preview = (GPUImageView) ((android.view.ViewGroup) view(R.id.layRoot)).getChildAt(0);
        return ((GPUImageFilterGroup) preview.getFilter()).getFilters();
    }

    private float gpuScale() {
        // Entry 0 of the 4x4 transform matrix is the x scale when no rotation is applied, so it
        // reads the GPU zoom factor.
        return ((GPUImageTransformFilter) filters().get(0)).getTransform3D()[0];
    }

    private Camera camera() {
        return activity.cameraLoader.getCamera();
    }

    private int lightOn() {
        int[] lights = {R.id.standardLight, R.id.redLight, R.id.greenLight, R.id.yellowLight};
        int[] on = {R.drawable.standard_light_on, R.drawable.red_light_on, R.drawable.green_light_on, R.drawable.yellow_light_on};
        int found = -1;
        for (int i = 0; i < 4; i++) {
            // Each light's drawable remembers the resource it was made from, and that is compared
            // with the light's "on" image.
            int res = shadowOf(((ImageView) view(lights[i])).getDrawable()).getCreatedFromResId();
            if (res == on[i]) {
                // Fails if two lights are on; otherwise the result is the index of the lit light,
                // or -1 when none is lit.
                assertEquals("only one light is on", -1, found);
                found = i;
            }
        }
        return found;
    }

    private void feed(int type, float x, float y, float z) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        // The event goes to every listener registered with the shadow sensor manager for this
        // sensor.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build(), sensor);
    }

    @Test
    public void opensWithPreviewCameraFilterAndStats() throws Exception {
        Device.prepare(2);
        launch();
        assertTrue(((android.view.ViewGroup) view(R.id.layRoot)).getChildAt(0) instanceof GPUImageView);
        assertNotNull(camera());
        List<GPUImageFilter> standard = filters();
        // Transform, exposure, saturation and movie writer, with no effect applied.
        assertEquals(4, standard.size());
        assertTrue(standard.get(3) instanceof GPUImageMovieWriter);
        assertEquals(" 1.0 X ZOOM", text(R.id.txtZoom));
        assertEquals("0 PHOTO", text(R.id.photosTextView));
        assertEquals("0 VIDEO", text(R.id.videosTextView));
        assertNull(ShadowToast.getLatestToast());

        Device.mediaFolder("a.jpg", "b.png", "c.mp4");
        // Pausing and resuming is how the screen picks up the new files; the counts then use the
        // plural form where there is more than one.
        controller.pause().resume();
        idle();
        assertEquals("2 PHOTOS", text(R.id.photosTextView));
        assertEquals("1 VIDEO", text(R.id.videosTextView));
        // Glide stores its request on the view under this tag, and the request's model field holds
        // what it was asked to load, expected to be the newest file's uri.
        Object thumbnail = view(R.id.imgGallery).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertEquals(FileManager.getInstance().getLastPhotoUri(), ReflectionHelpers.getField(thumbnail, "model"));
        android.view.ViewGroup root = view(R.id.layRoot);
        int previews = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            previews += root.getChildAt(i) instanceof GPUImageView ? 1 : 0;
        }
        assertEquals("the old preview is removed on pause", 1, previews);
    }

    @Test
    public void withoutCameraPermissionOpensPermissionScreen() throws Exception {
        Application app = Device.prepare(2);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        launch();
        // Without the permission, the screen starts Per and finishes itself.
        assertEquals(Per.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zoomButtonsRepeatWhileHeldAndClamp() throws Exception {
        Device.prepare(2);
        launch();
        hold(view(R.id.plusZoomButton), 300);
        // 1.0 + 0.01 on the press, then 0.11, 0.21, 0.31 and 0.41 as the step grows.
        assertEquals(2.05f, Float.parseFloat(text(R.id.txtZoom).replace("X ZOOM", "")), 0.051f);
        hold(view(R.id.plusZoomButton), 10000);
        // This hold is long enough to reach the limit: zoom stops at 45, and with the default
        // camera parameters all of it appears as GPU scale.
        assertEquals("45.0 X ZOOM", text(R.id.txtZoom));
        assertEquals(45f, gpuScale(), 0.001f);
        hold(view(R.id.minusZoomButton), 10000);
        // The minus button stops at 1.0.
        assertEquals(" 1.0 X ZOOM", text(R.id.txtZoom));
    }

    @Test
    public void zoomUsesCameraRatiosThenScalesTheRest() throws Exception {
        Device.prepare(2);
        launch();
        Camera.Parameters parameters = camera().getParameters();
        // These keys make the fake camera report four zoom steps, given as ratios in hundredths:
        // 1x, 1.5x, 2x and 3x.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "3");
        parameters.set("zoom-ratios", "100,150,200,300");
        camera().setParameters(parameters);

        activity.zoomTo(2.5f);
        // A target of 2.5 is expected to land on step 2 (ratio 200), and the leftover is not made
        // up on the GPU, which stays at 1.
        assertEquals(2, camera().getParameters().getZoom());
        assertEquals(1f, gpuScale(), 0.001f);
        activity.zoomTo(1.5f);
        // Exactly 1.5 maps to step 0, not step 1, so the chosen ratio stays strictly below the
        // target.
        assertEquals(0, camera().getParameters().getZoom());
        activity.zoomTo(6f);
        assertEquals(3, camera().getParameters().getZoom());
        // Past the top ratio the camera stays at step 3 and the GPU scales the rest: 6 / 3 = 2.
        assertEquals(2f, gpuScale(), 0.001f);
        activity.zoomIn(-1000);
        // A negative step far below the floor clamps to 1.0.
        assertEquals(" 1.0 X ZOOM", text(R.id.txtZoom));
    }

    @Test
    public void exposureAndSaturationBarsDriveTheFilters() throws Exception {
        Device.prepare(2);
        launch();
        android.widget.SeekBar exposure = view(R.id.exposureSeekBar);
        android.widget.SeekBar saturation = view(R.id.saturationSeekBar);
        exposure.setProgress(100);
        saturation.setProgress(50);
        // At the ends of the bars, exposure spans -2 to 5; saturation reaches 2 at 100, and 50
        // gives 1, GPUImage's unchanged value.
        assertEquals(5f, (float) ReflectionHelpers.getField(filters().get(1), "exposure"), 0.001f);
        assertEquals(1f, (float) ReflectionHelpers.getField(filters().get(2), "saturation"), 0.001f);
        exposure.setProgress(0);
        saturation.setProgress(100);
        assertEquals(-2f, (float) ReflectionHelpers.getField(filters().get(1), "exposure"), 0.001f);
        assertEquals(2f, (float) ReflectionHelpers.getField(filters().get(2), "saturation"), 0.001f);
    }

    @Test
    public void effectButtonCyclesFiltersAndLights() throws Exception {
        Device.prepare(2);
        launch();
        // Light 0, the standard light, is on before any effect is chosen.
        assertEquals(0, lightOn());
        float[][] colours = {{1f, 0f, 0f, 1f}, {0.396078431f, 1f, 0f, 1f}, {1f, 0.823529412f, 0f, 1f}};
        for (int effect = 1; effect <= 3; effect++) {
            // Each click moves to the next light and puts a monochrome tint at index 3; only the
            // green channel of its colour is compared.
            view(R.id.btnEffect).performClick();
            assertEquals(effect, lightOn());
            GPUImageFilter tint = filters().get(3);
            assertTrue(tint instanceof GPUImageMonochromeFilter);
            assertEquals(colours[effect - 1][1], ((float[]) ReflectionHelpers.getField(tint, "color"))[1], 0.0001f);
        }
        // The fourth click wraps back to the standard light and removes the tint, leaving four
        // filters.
        view(R.id.btnEffect).performClick();
        assertEquals(0, lightOn());
        assertEquals(4, filters().size());
    }

    @Test
    public void compassShowsHidesAndFollowsTheSensors() throws Exception {
        Device.prepare(2);
        launch();
        View compass = view(R.id.compassLayout);
        assertEquals(View.VISIBLE, compass.getVisibility());
        // The compass button toggles the layout between shown and gone.
        view(R.id.compassButton).performClick();
        assertEquals(View.GONE, compass.getVisibility());
        view(R.id.compassButton).performClick();
        assertEquals(View.VISIBLE, compass.getVisibility());
        // Lying flat, with magnetic north to the right of the top edge: the phone points west.
        for (int i = 0; i < 30; i++) {
            feed(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
            feed(Sensor.TYPE_MAGNETIC_FIELD, 20, 0, -40);
        }
        // The heading reads as whole degrees, a degree sign and a direction letter.
        assertEquals("270°W", text(R.id.compassTextView));
    }

    @Test
    public void eclipseOverlayShowsAndResizesWithinBounds() throws Exception {
        Device.prepare(2);
        launch();
        View eclipse = view(R.id.eclipseView);
        // isShown also needs every parent to be visible, so this checks the overlay's container as
        // well.
        assertFalse(eclipse.isShown());
        view(R.id.eclipseButton).performClick();
        assertTrue(eclipse.isShown());
        assertTrue(view(R.id.zoomButtons).isShown());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The overlay opens at half the screen width.
        assertEquals(screenWidth / 2, eclipse.getLayoutParams().width);
        hold(view(R.id.radiusPlusButton), 300);
        assertTrue(eclipse.getLayoutParams().width > screenWidth / 2);
        hold(view(R.id.radiusPlusButton), 10000);
        // Growth stops at the screen width, and the height follows the width, so the overlay stays
        // square.
        assertEquals(screenWidth, eclipse.getLayoutParams().width);
        assertEquals(screenWidth, eclipse.getLayoutParams().height);
        hold(view(R.id.radiusMinusButton), 10000);
        assertEquals(0, eclipse.getLayoutParams().width);
        hold(view(R.id.opacityMinusButton), 300);
        assertTrue(eclipse.getAlpha() < 0.8f);
        hold(view(R.id.opacityMinusButton), 10000);
        // Opacity clamps at 0 and at 1.
        assertEquals(0f, eclipse.getAlpha(), 0f);
        hold(view(R.id.opacityPlusButton), 10000);
        assertEquals(1f, eclipse.getAlpha(), 0f);
        view(R.id.eclipseButton).performClick();
        // Clicking the button again hides both the overlay and the zoom buttons.
        assertFalse(eclipse.isShown());
        assertFalse(view(R.id.zoomButtons).isShown());
    }

    @Test
    public void modeButtonsSwapShutters() throws Exception {
        Device.prepare(2);
        launch();
        // Photo mode is the default: the photo shutter is visible and the video shutter is
        // invisible but still takes its space.
        assertEquals(View.VISIBLE, view(R.id.photoButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.videoButton).getVisibility());
        view(R.id.videoModeButton).performClick();
        assertEquals(View.INVISIBLE, view(R.id.photoButton).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.videoButton).getVisibility());
        // The video mode toggle is checked in video mode and unchecked again once photo mode is
        // chosen.
        assertTrue(((ToggleButton) view(R.id.videoModeButton)).isChecked());
        view(R.id.photoModeButton).performClick();
        assertEquals(View.VISIBLE, view(R.id.photoButton).getVisibility());
        assertFalse(((ToggleButton) view(R.id.videoModeButton)).isChecked());
    }

    @Test
    public void photoAsksForStorageThenRequestsThePicture() throws Exception {
        Application app = Device.prepare(2);
        launch();
        view(R.id.photoButton).performClick();
        // Request code 100 is the storage request; code 200, used later, is the audio request.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal shows the info panel with the storage message.
        assertEquals(View.VISIBLE, view(R.id.layInfo).getVisibility());
        assertEquals(activity.getString(R.string.storagePermission), text(R.id.txtInfo));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(R.id.photoButton).performClick();
        // The camera is in auto focus mode, so the picture waits for the focus pass.
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        // Reports a successful focus pass to the camera's callback, which lets the capture go
        // ahead.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        GPUImageView preview = (GPUImageView) ((android.view.ViewGroup) view(R.id.layRoot)).getChildAt(0);
        // Waits in real time for the preview to get a forced size: up to 100 checks, 20 ms apart,
        // about 2 s in all.
        for (int i = 0; i < 100 && preview.forceSize == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull("the preview view was asked for a picture", preview.forceSize);
        // The forced width matches the preview's own width, so the picture is taken at the view's
        // size.
        assertEquals(preview.getWidth(), (int) ReflectionHelpers.getField(preview.forceSize, "width"));
    }

    @Test
    public void videoRecordsCountsAndIsAddedToTheFiles() throws Exception {
        Application app = Device.prepare(2);
        launch();
        view(R.id.videoModeButton).performClick();
        view(R.id.videoButton).performClick();
        // In video mode the shutter asks for audio first, with request code 200.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.audioPermission), text(R.id.txtInfo));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        view(R.id.videoButton).performClick();
        // While recording, the gallery thumbnail and the camera switch are disabled.
        assertFalse(view(R.id.imgGallery).isEnabled());
        assertFalse(view(R.id.btnSwitchCamera).isEnabled());
        File[] files = Device.mediaFolder().listFiles();
        assertEquals(1, files.length);
        // Starting a recording creates exactly one file in the media folder: VID_, eight digits,
        // an underscore, six digits, then .mp4.
        assertTrue(files[0].getName(), files[0].getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        // Real time passes here; after 1.3 s and an idle, the timer is expected to show one whole
        // second.
        Thread.sleep(1300);
        idle();
        assertEquals("00:00:01", text(R.id.txtDuration));
        // The effect stays while recording.
        view(R.id.btnEffect).performClick();
        assertEquals(0, lightOn());

        view(R.id.videoButton).performClick();
        // Stopping adds the video to the count and resets the timer to zero.
        assertEquals("1 VIDEO", text(R.id.videosTextView));
        assertEquals("00:00:00", text(R.id.txtDuration));
        assertTrue(view(R.id.imgGallery).isEnabled());
        assertTrue(view(R.id.btnSwitchCamera).isEnabled());

        // A pause ends a recording: the timer stops and the buttons come back.
        view(R.id.videoButton).performClick();
        controller.pause().resume();
        Thread.sleep(1300);
        idle();
        assertEquals("00:00:00", text(R.id.txtDuration));
        assertTrue(view(R.id.imgGallery).isEnabled());
        assertTrue(view(R.id.btnSwitchCamera).isEnabled());
    }

    @Test
    public void flashTurnsTheTorchOnAndOff() throws Exception {
        Application app = Device.prepare(2);
        launch();
        view(R.id.flashImageView).performClick();
        // The default device has no flash feature, so a tap only shows this toast.
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        // The first activity is torn down completely before a second one is launched on the
        // changed device.
        controller.pause().stop().destroy();

        // With the flash feature declared, a fresh launch lets the button switch the torch and its
        // icon.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        launch();
        ImageView flash = view(R.id.flashImageView);
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void autofocusRefocusesOnMotionAndTapFocusesWhenOff() throws Exception {
        Device.prepare(2);
        launch();
        View processing = view(R.id.processingLayout);
        feed(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        // A change of 0.3 on one axis does not count as motion.
        feed(Sensor.TYPE_ACCELEROMETER, 0, 0.3f, 9.8f);
        assertEquals(View.INVISIBLE, processing.getVisibility());
        feed(Sensor.TYPE_ACCELEROMETER, 0, 1f, 9.8f);
        // The next reading, 0.7 from the last one and 1 from the first, does count, and the
        // processing layout appears.
        assertEquals(View.VISIBLE, processing.getVisibility());
        controller.pause().resume();
        idle();
        // Pausing and resuming clears the processing layout.
        assertEquals(View.INVISIBLE, processing.getVisibility());

        view(R.id.focusButton).performClick();
        // The focus button is a toggle, and one click turns auto focus off.
        assertFalse(((ToggleButton) view(R.id.focusButton)).isChecked());
        feed(Sensor.TYPE_ACCELEROMETER, 0, 5f, 9.8f);
        // With auto focus off, even a large shake leaves the processing layout hidden.
        assertEquals(View.INVISIBLE, processing.getVisibility());
        MotionEvent.PointerCoords finger = new MotionEvent.PointerCoords();
        finger.x = 100;
        finger.y = 100;
        finger.touchMajor = 40;
        finger.touchMinor = 30;
        // The full obtain form is needed to set the contact size. After one pointer's properties
        // and coordinates come meta state, button state, x and y precision of 1, device, edge
        // flags, source and flags.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[]{finger}, 0, 0, 1, 1, 0, 0, 0, 0);
        view(R.id.bottomLayout).dispatchTouchEvent(tap);
        Camera.Parameters parameters = camera().getParameters();
        // A tap with auto focus off sets auto focus mode with a single focus area, and the focus
        // image appears.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        assertEquals(1, parameters.getFocusAreas().size());
        // The area spans the finger's contact, not a line.
        android.graphics.Rect area = parameters.getFocusAreas().get(0).rect;
        assertTrue(area.toShortString(), area.width() > 0 && area.height() > 0);
        assertEquals(View.VISIBLE, view(R.id.imgFocus).getVisibility());
        assertEquals(R.drawable.focus, shadowOf(((ImageView) view(R.id.imgFocus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchCameraAfterItsAnimationAndHiddenWithOneCamera() throws Exception {
        Device.prepare(2);
        launch();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        view(R.id.btnSwitchCamera).performClick();
        // The switch waits for its animation; one second of looper time lets it finish and the
        // camera reopen with id 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera());
        controller.pause().stop().destroy();

        // A fresh prepare with one camera replaces the camera list, and the switch button is then
        // invisible.
        Device.prepare(1);
        launch();
        assertEquals(View.INVISIBLE, view(R.id.btnSwitchCamera).getVisibility());
    }

    @Test
    public void refusedPermissionPanelOpensSettingsAndBackClosesIt() throws Exception {
        Device.prepare(2);
        launch();
        // Passes a storage refusal straight to the activity to bring up the info panel.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Back closes the panel instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.layInfo).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        View layInfo = view(R.id.layInfo);
        // The panel's button, as the layout wires it.
        ((android.view.ViewGroup) layInfo).getChildAt(1).performClick();
        // Clicking the button hides the panel and opens the system details page for this app.
        assertEquals(View.GONE, layInfo.getVisibility());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    @Test
    public void settingsAreKeptAcrossAPauseAndANewStart() throws Exception {
        Device.prepare(2);
        launch();
        hold(view(R.id.plusZoomButton), 300);
        ((android.widget.SeekBar) view(R.id.exposureSeekBar)).setProgress(100);
        ((android.widget.SeekBar) view(R.id.saturationSeekBar)).setProgress(25);
        view(R.id.btnEffect).performClick();
        view(R.id.compassButton).performClick();
        view(R.id.eclipseButton).performClick();
        view(R.id.videoModeButton).performClick();
        view(R.id.focusButton).performClick();
        hold(view(R.id.radiusPlusButton), 300);
        int eclipseWidth = view(R.id.eclipseView).getLayoutParams().width;
        String zoom = text(R.id.txtZoom);
        // Exposure compensation is set on the camera loader directly, separately from the seek
        // bar.
        activity.cameraLoader.setCurrentExposure(3);
        controller.pause().stop().destroy();

        // launch builds a new activity without a saved-state bundle, so every setting checked
        // below has to be kept somewhere that outlives the activity.
        launch();
        assertEquals(zoom, text(R.id.txtZoom));
        assertEquals(100, ((android.widget.SeekBar) view(R.id.exposureSeekBar)).getProgress());
        assertEquals(25, ((android.widget.SeekBar) view(R.id.saturationSeekBar)).getProgress());
        assertEquals(1, lightOn());
        // Five filters: the effect's tint adds one to the standard four.
        assertEquals(5, filters().size());
        assertEquals(View.GONE, view(R.id.compassLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.eclipseLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.videoButton).getVisibility());
        assertFalse(((ToggleButton) view(R.id.focusButton)).isChecked());
        assertEquals(eclipseWidth, view(R.id.eclipseView).getLayoutParams().width);
        assertEquals(3, camera().getParameters().getExposureCompensation());
    }

    @Test
    public void galleryThumbnailOpensTheGallery() throws Exception {
        Device.prepare(2);
        launch();
        view(R.id.imgGallery).performClick();
        assertEquals(g_Act.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
