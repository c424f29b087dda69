/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and shows it on
 * optional views. start registers this object for both sensors. Each event updates a smoothed copy
 * of that sensor's vector, and the two vectors then give a rotation matrix whose first orientation
 * angle becomes the azimuth. The arrow and text views are updated from it when they are set.
 * Accuracy changes are only forwarded to the OnAccuracyChanged callback.
 */
package com.galsalin.camera.longdistancehdpro.widgets;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class Compass implements SensorEventListener {
    private ImageView arrowImageView;
    /**
     * Latest heading in degrees, kept in [0, 360) by onSensorChanged.
     */
    private float azimuth;
    private TextView azimuthTextView;
    private TextView bearingTextView;
    /**
     * Heading the arrow was last rotated to, used as the start angle of the next animation.
     */
    private float currentAzimuth;
    /**
     * Filtered sensor vectors. Both start at zero, so early readings are pulled toward zero until
     * the filter catches up.
     */
    private float[] mGeomagnetic;
    private float[] mGravity;
    private OnAccuracyChanged onAccuracyChanged;
    private Sensor gsensor;
    private Sensor msensor;
    private SensorManager sensorManager;

    public interface OnAccuracyChanged {
        void onAccuracyChanged(Sensor sensor, int accuracy);
    }

    public Compass(Context context) {
        this.azimuth = 0.0f;
        this.currentAzimuth = 0.0f;
        this.mGeomagnetic = new float[3];
        this.mGravity = new float[3];
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.gsensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.msensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void start() {
        // stop() unregisters both sensors in one call.
        this.sensorManager.registerListener(this, this.gsensor, SensorManager.SENSOR_DELAY_GAME);
        this.sensorManager.registerListener(this, this.msensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        this.sensorManager.unregisterListener(this);
    }

    private void adjustArrow() {
        if (this.arrowImageView != null) {
            // Angles are negated so the arrow turns against the heading, pivoting on the view's
            // center. Example: going from 10 to 40 degrees, the image turns from -10 to -40.
            RotateAnimation rotateAnimation = new RotateAnimation(-this.currentAzimuth, -this.azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.currentAzimuth = this.azimuth;
            rotateAnimation.setDuration(500);
            rotateAnimation.setRepeatCount(0);
            // fillAfter keeps the final angle after the 500 ms animation ends, so the next
            // animation starts where this one left off.
            rotateAnimation.setFillAfter(true);
            this.arrowImageView.startAnimation(rotateAnimation);
        }
    }

    private void adjustText() {
        if (this.azimuthTextView != null) {
            // Degrees are truncated, so 359.7 shows as 359.
            this.azimuthTextView.setText(String.format("%d°%s", (int) this.azimuth, getDirection()));
        }
        if (this.bearingTextView != null) {
            this.bearingTextView.setText(String.format("%d°", (int) this.azimuth));
        }
    }

    public String getDirection() {
        // Sectors are 20 degrees wide around N, E, S and W and 60 degrees wide for the diagonals.
        // For example, 355 gives N, 45 gives NE and 275 gives W.
        if ((this.azimuth >= 0.0f && this.azimuth <= 10.0f) || (this.azimuth <= 360.0f && this.azimuth >= 350.0f)) {
            return "N";
        }
        if (this.azimuth > 10.0f && this.azimuth < 80.0f) {
            return "NE";
        }
        if (this.azimuth >= 80.0f && this.azimuth <= 100.0f) {
            return "E";
        }
        if (this.azimuth > 100.0f && this.azimuth < 170.0f) {
            return "SE";
        }
        if (this.azimuth >= 170.0f && this.azimuth <= 190.0f) {
            return "S";
        }
        if (this.azimuth > 190.0f && this.azimuth < 260.0f) {
            return "SW";
        }
        if (!(this.azimuth < 260.0f) && !(this.azimuth > 280.0f)) {
            return "W";
        }
        // With azimuth in [0, 360) this is reached only above 280. Values below 350 give NW, and
        // anything else gives N.
        return (!(this.azimuth <= 280.0f) && !(this.azimuth >= 350.0f)) ? "NW" : "N";
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Low-pass filter the raw readings to smooth the heading
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Each new value keeps 97% of the old one and adds 3% of the raw reading. For example,
            // old 0 and raw 9.8 give about 0.29.
            this.mGravity[0] = 0.97f * this.mGravity[0] + (sensorEvent.values[0] * 0.029999971f);
            this.mGravity[1] = 0.97f * this.mGravity[1] + (sensorEvent.values[1] * 0.029999971f);
            this.mGravity[2] = 0.97f * this.mGravity[2] + (sensorEvent.values[2] * 0.029999971f);
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            this.mGeomagnetic[0] = 0.97f * this.mGeomagnetic[0] + (sensorEvent.values[0] * 0.029999971f);
            this.mGeomagnetic[1] = 0.97f * this.mGeomagnetic[1] + (sensorEvent.values[1] * 0.029999971f);
            this.mGeomagnetic[2] = 0.97f * this.mGeomagnetic[2] + (sensorEvent.values[2] * 0.029999971f);
        }
        float[] inclination = new float[9];
        float[] rotation = new float[9];
        // Runs on every event of either sensor, using the other sensor's last filtered vector.
        // When getRotationMatrix returns false, the heading and views are left unchanged.
        if (SensorManager.getRotationMatrix(rotation, inclination, this.mGravity, this.mGeomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            this.azimuth = (float) Math.toDegrees(orientation[0]);
            // getOrientation gives -180 to 180 degrees. Adding 360 and taking the remainder maps,
            // for example, -90 to 270.
            this.azimuth = (this.azimuth + 360.0f) % 360.0f;
            adjustArrow();
            adjustText();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (this.onAccuracyChanged != null) {
            this.onAccuracyChanged.onAccuracyChanged(sensor, accuracy);
        }
    }

    public void setAzimuthTextView(TextView textView) {
        this.azimuthTextView = textView;
    }

    public void setBearingTextView(TextView textView) {
        this.bearingTextView = textView;
    }

    public void setArrowImageView(ImageView imageView) {
        this.arrowImageView = imageView;
    }

    public void setOnAccuracyChanged(OnAccuracyChanged onAccuracyChanged) {
        this.onAccuracyChanged = onAccuracyChanged;
    }
}
