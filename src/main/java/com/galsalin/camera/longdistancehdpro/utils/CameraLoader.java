/*
 * Wraps the legacy android.hardware.Camera API around one open camera that feeds a GPUImageView
 * preview. openCamera opens the current id, applies continuous autofocus and any stored white
 * balance and exposure, and passes the camera to GPUImage with the display-corrected orientation.
 * White balance and exposure are kept per camera id in two maps. Those maps and the current id are
 * loaded by restoreState and saved by saveState through UserDefaults, so restoreState should run
 * before openCamera. switchCamera releases the camera and reopens the next id.
 */
package com.galsalin.camera.longdistancehdpro.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraLoader {

    /**
     * Settings per camera id; an empty string or 0 means "leave the camera default".
     */
    private final HashMap<Integer, String> currentWhiteBalances = new HashMap<>();
    private final HashMap<Integer, Integer> currentExposures = new HashMap<>();
    private Camera camera;
    private Activity activity;
    private GPUImageView gpuImageView;
    /**
     * Read once at construction; switchCamera and the id cycle depend on it.
     */
    public final int NumberOfCameras;
    private int currentCameraId;

    public CameraLoader(Activity activity) {
        this.activity = activity;
        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Clears the preview callback before release so no frames arrive for a released camera;
     * calling it with no camera open does nothing.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        if (NumberOfCameras > 1) {
            releaseCamera();
            // Cycles ids modulo the count; with 2 cameras, 0 goes to 1 and then back to 0.
            currentCameraId = (currentCameraId + 1) % NumberOfCameras;
            openCamera();
        }
    }

    /**
     * setGpuImageView must be called first. Any failure, including a camera in use, shows a toast,
     * and camera may then be left null.
     */
    public void openCamera() {
        try {
            camera = Camera.open(currentCameraId);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // The support checks query the camera opened just above, so they must run after
            // Camera.open.
            if (supportWhiteBalance() && currentWhiteBalances.get(currentCameraId) != null &&
                    !currentWhiteBalances.get(currentCameraId).isEmpty())
                parameters.setWhiteBalance(currentWhiteBalances.get(currentCameraId));
            if (supportExposure() && currentExposures.get(currentCameraId) != null &&
                    currentExposures.get(currentCameraId) != 0)
                parameters.setExposureCompensation(currentExposures.get(currentCameraId));

            camera.setParameters(parameters);
            int orientation = getCameraDisplayOrientation(activity, currentCameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(currentCameraId, info);
            // The front camera image is mirrored so the preview reads like a mirror.
            boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            gpuImageView.getGPUImage().setUpCamera(camera,
                    orientation,
                    flipHorizontal,
                    false);
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to open the camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Combines sensor mounting and display rotation. A back camera mounted at 90 with the display
     * at 90 gives (90-90+360)%360=0, and a front camera at 270 with the display at 90 gives
     * (270+90)%360=0.
     */
    public int getCameraDisplayOrientation(Activity activity,
            int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
        } else {
            // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Needs an open camera; any failure is only logged. Passing null focus areas lets the camera
     * choose where to focus.
     */
    public void changeToVideo() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeToPhoto() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false with no open camera or when it lists no white-balance modes.
     */
    public boolean supportWhiteBalance() {
        if (camera == null) return false;
        try {
            List<String> whiteBalances = camera.getParameters().getSupportedWhiteBalance();
            return whiteBalances != null && whiteBalances.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requires both the minimum and maximum exposure compensation to be nonzero; a range of 0..0
     * means the camera has none.
     */
    public boolean supportExposure() {
        if (camera == null) return false;
        try {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.getMinExposureCompensation() != 0 && parameters.getMaxExposureCompensation() != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores only cameras 0 and 1, and expects restoreState or the setters to have filled those
     * entries first, since the int values are unboxed.
     */
    public void saveState(Context context) {
        UserDefaults.putString(context, "currentWhiteBalanceCam0", this.currentWhiteBalances.get(0));
        UserDefaults.putString(context, "currentWhiteBalanceCam1", this.currentWhiteBalances.get(1));
        UserDefaults.putInt(context, "currentExposureCam0", this.currentExposures.get(0));
        UserDefaults.putInt(context, "currentExposureCam1", this.currentExposures.get(1));
        UserDefaults.putInt(context, "currentCameraId", currentCameraId);
    }

    /**
     * Missing keys fall back to "" and 0, which openCamera treats as "no override".
     */
    public void restoreState(Context context) {
        this.currentWhiteBalances.put(0, UserDefaults.getString(context, "currentWhiteBalanceCam0", ""));
        this.currentWhiteBalances.put(1, UserDefaults.getString(context, "currentWhiteBalanceCam1", ""));
        this.currentExposures.put(0, UserDefaults.getInt(context, "currentExposureCam0", 0));
        this.currentExposures.put(1, UserDefaults.getInt(context, "currentExposureCam1", 0));
        currentCameraId = UserDefaults.getInt(context, "currentCameraId", 0);
    }

    public void setCurrentWhiteBalance(String whiteBalance) {
        this.currentWhiteBalances.put(currentCameraId, whiteBalance);
    }

    /**
     * Needs an entry for the current id, which restoreState supplies for ids 0 and 1.
     */
    public int getCurrentExposure() {
        return this.currentExposures.get(currentCameraId);
    }

    public void setCurrentExposure(int exposure) {
        this.currentExposures.put(currentCameraId, exposure);
    }
}
