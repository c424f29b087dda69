/*
 * Runs a full-screen camera screen. It shows the live preview through a GPUImage filter chain and
 * zooms by combining the camera's hardware zoom with a GPU scale. It also takes photos, records
 * video and adds the results to the device media store. onResume builds a fresh GPUImageView,
 * opens the camera through CameraLoader and builds the filter chain; onPause tears all of that
 * down and saves the settings that onCreate reads back. Click handlers, held-button repeats and
 * seek bars change shared fields such as currentZoom, currentExp, currentSat, currentEffect and
 * the eclipse size and opacity, and the update methods push those into the filters, camera
 * parameters or views. Accelerometer motion or a tap sets needFocus, and a half-second timer
 * starts autofocus once no new request has come for over a second.
 */
package com.galsalin.camera.longdistancehdpro.all;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.InterstitialAd;
import com.galsalin.camera.longdistancehdpro.R;
import com.galsalin.camera.longdistancehdpro.utils.CameraLoader;
import com.galsalin.camera.longdistancehdpro.utils.FileManager;
import com.galsalin.camera.longdistancehdpro.utils.UserDefaults;
import com.galsalin.camera.longdistancehdpro.utils.Utilities;
import com.galsalin.camera.longdistancehdpro.widgets.Compass;
import com.galsalin.camera.longdistancehdpro.widgets.MyProgressBar;
import com.galsalin.camera.longdistancehdpro.widgets.Typefaces;
import com.galsalin.camera.longdistancehdpro.widgets.VerticalSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Implements the seek bar, click and sensor listener interfaces, but only onClick and
 * onSensorChanged do work here. The activity's own seek bar callbacks are empty because the two
 * seek bars get their own listeners in onCreate.
 */
public class M_Ac extends AppCompatActivity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {
    /**
     * Preference keys used with UserDefaults. onCreate reads each setting back with a default, and
     * saveUserDefaults writes the same set on every pause.
     */
    private static final String KEY_zoom = "currentZoom";
    private static final String KEY_scale = "currentScale";
    private static final String KEY_autoFocus = "autoFocusEnabled";
    private static final String KEY_compass = "compassEnabled";
    private static final String KEY_eclipse = "eclipseEnabled";
    private static final String KEY_videoMode = "videoMode";
    private static final String KEY_effect = "currentEffect";
    private static final String KEY_exp = "currentExp";
    private static final String KEY_sat = "currentSat";
    private static final String KEY_eclipseSize = "eclipseSize";
    private static final String KEY_eclipseOpacity = "eclipseOpacity";
    private static final String KEY_lastAdShown = "lastAdShown";

    /**
     * Holds the Camera used by getCamera, so flash, zoom, focus and capture code all go through
     * it. Those callers check for or catch a null camera.
     */
    CameraLoader cameraLoader;
    /**
     * Created anew by initGpuImageView on each resume and removed from layRoot on pause, so
     * anything attached to it lasts only one resume-to-pause cycle.
     */
    private GPUImageView mGPUImageView;
    private RelativeLayout layRoot;
    private View layInfo, btnEffect, compassLayout, eclipseLayout, eclipseView, zoomButtons, viewAnim, processingLayout;
    private ToggleButton focusButton, photoModeButton, videoModeButton;
    private ImageView btnSwitchCamera, imgGallery , imgFocus, flashImageView, photoButton, videoButton, imgAnim;
    private VerticalSeekBar exposureSeekBar, saturationSeekBar;
    private TextView txtZoom, txtInfo, txtDuration, videosTextView, photosTextView, imageProcessingTextView, pleaseWaitTextView;
    /**
     * These filters are replaced each time a set...Filter method rebuilds the chain. exposureTo,
     * saturationTo and updateZoom write into whichever instances are current. They are null until
     * the first updateEffect.
     */
    private GPUImageExposureFilter exposureFilter;
    private GPUImageSaturationFilter saturationFilter;
    private GPUImageTransformFilter scaleFilter;
    /**
     * Last stage of the current filter chain, so it records the output of the filters before it.
     * It is replaced on every chain rebuild, which is why the effect button is ignored while
     * recording.
     */
    private GPUImageMovieWriter mMovieWriter;
    private Button compassButton, eclipseButton;
    /**
     * True from startRecording until stopRecording or onPause. While it is set, effect changes are
     * blocked, capture saves without focusing, and toggleRecording chooses stop.
     */
    private boolean isRecording;
    /**
     * currentZoom is the zoom shown to the user, kept in 1..TOTAL_ZOOM. currentScale is the part
     * of that zoom the GPU transform filter applies after hardware zoom has done what it can.
     */
    private float currentExp = 0.0f, currentSat = 0f, currentScale = 1f, currentZoom = 1.0f;
    /**
     * Set while the switch-camera animation and its delayed switch are running, so that repeated
     * taps are ignored.
     */
    private boolean isFlipping;
    private long lastCapture;
    private Timer timerVideo;
    private TimerTask tTask;
    /**
     * Seconds of the running recording. It is incremented on the Timer thread and read for display
     * on the UI thread.
     */
    private long duration = 0;
    private boolean compassEnabled;
    private boolean eclipseEnabled;
    /**
     * Index 0..3 into the four filter chains in updateEffect and the four light icons. The effect
     * button cycles it modulo 4.
     */
    private int currentEffect;
    /**
     * Opacity of the eclipse overlay, 0..1, clamped by the opacity buttons and applied as the
     * view's alpha.
     */
    private float eclipseOpacity = 1.0f;
    /**
     * Diameter of the eclipse overlay as a percentage of screen width, 0..100, clamped by the
     * radius buttons.
     */
    private float eclipseSize = 50.0f;
    private boolean autoFocusEnabled, videoMode;
    private boolean hasFlash;
    private boolean isFlashOn;
    /**
     * Set by needFocus() and cleared once autoFocus has started a camera focus. The half-second
     * timer polls it.
     */
    private boolean needFocus;
    private MyProgressBar myProgressBar;
    private Compass compass;
    /**
     * False until the first accelerometer event arrives. That event only seeds mLastX..mLastZ, so
     * its deltas are zero and cannot trigger a refocus.
     */
    private boolean mInitialized;
    private SensorManager mSensorManager;
    private Sensor mAccel;
    /**
     * focusRunnable hides the focus indicator. It is posted one second after a focus result, and
     * touchFocus removes any pending run before showing a new indicator.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };
    /**
     * Focus poll timer. It is non-null only between startTimer and stopTimer.
     */
    private Timer timer;
    /**
     * Time in milliseconds of the latest focus request. The timer waits until more than 1000 ms
     * have passed since this time.
     */
    private long lastNeedFocus;
    private int screenWidth;
    private InterstitialAd mInterstitialAd;
    private int screenHeight;

    /**
     * Exposure range given to GPUImageExposureFilter. The exposure seek bar maps progress 0..100
     * linearly onto it, so 100 steps span 7 units.
     */
    private static final float MIN_EXP = -2;
    private static final float MAX_EXP = 5;
    private static final long AdInterval = 1000 * 60;//60 seconds
    /**
     * Saturation range. Progress 50 maps to 1, which the filter chain also starts with.
     */
    private static final float MIN_SAT = 0;
    private static final float MAX_SAT = 2;
    /**
     * Upper bound of currentZoom; zoomTo and zoomIn both clamp to 1..45.
     */
    private static final float TOTAL_ZOOM = 45.0f;
    private OrientationEventListener myOrientationEventListener;
    private int screenDegree = 0;
    private View.OnTouchListener focusTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on the first touch-down, and only while auto focus is off. It returns
            // false so the event is not consumed. The listener is attached to both the bottom
            // layout and the preview.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                int x = (int) event.getRawX(), y = (int) event.getRawY();
                float newX = event.getX(), newY = event.getY();
                float touchMajor = event.getTouchMajor();
                float touchMinor = event.getTouchMinor();

                // With newX 540, newY 300, touchMajor 100 and touchMinor 60, the rect runs from
                // 490,240 to 590,360 in view coordinates. The raw screen point is passed
                // separately and used to place the focus icon.
                Rect touchRect = new Rect(
                        (int) (newX - touchMajor / 2),
                        (int) (newY - touchMinor / 1),
                        (int) (newX + touchMajor / 2),
                        (int) (newY + touchMinor / 1));
                touchFocus(touchRect, new Point(x, y));
            }
            return false;
        }
    };

    /**
     * Type codes for getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Runs touchRunnable on the main thread for press-and-hold repeats.
     */
    private final Handler handler = new Handler();
    private boolean isPressed = false;
    /**
     * Last view pressed among the eclipse and zoom buttons. touchRunnable replays that view's
     * action while it is held.
     */
    private View touchedView;
    /**
     * These arrays share indices with currentEffect: index i shows onLights[i] when currentEffect
     * is i, and offLights[i] otherwise.
     */
    private ImageView[] lightsImageViews = new ImageView[4];
    /**
     * Previous accelerometer reading per axis, compared with each new event in onSensorChanged.
     */
    private float mLastX = 0;
    private float mLastY = 0;
    private float mLastZ = 0;
    @DrawableRes
    private int[] offLights = new int[4];
    @DrawableRes
    private int[] onLights = new int[4];
    private float startX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        layRoot = findViewById(R.id.layRoot);

        // initScreenSize looks up views in the content view, so it has to run after
        // setContentView.
        initScreenSize();

        // The ads object is created once here. The photo and gallery buttons later call
        // displayInterstitial on it.
        ads = new admob(getApplication());
        ads.loadInterstitial();

        layInfo = findViewById(R.id.layInfo);
        txtInfo = findViewById(R.id.txtInfo);
        txtZoom = findViewById(R.id.txtZoom);
        imageProcessingTextView = findViewById(R.id.imageProcessingTextView);
        pleaseWaitTextView = findViewById(R.id.pleaseWaitTextView);
        focusButton = findViewById(R.id.focusButton);
        btnEffect = findViewById(R.id.btnEffect);
        compassButton = findViewById(R.id.compassButton);
        eclipseButton = findViewById(R.id.eclipseButton);
        photoModeButton = findViewById(R.id.photoModeButton);
        videoModeButton = findViewById(R.id.videoModeButton);
        compassLayout = findViewById(R.id.compassLayout);
        eclipseLayout = findViewById(R.id.eclipseLayout);
        eclipseView = findViewById(R.id.eclipseView);
        zoomButtons = findViewById(R.id.zoomButtons);
        txtDuration = findViewById(R.id.txtDuration);
        viewAnim = findViewById(R.id.viewAnim);
        imgFocus = findViewById(R.id.imgFocus);
        flashImageView = findViewById(R.id.flashImageView);
        photoButton = findViewById(R.id.photoButton);
        videoButton = findViewById(R.id.videoButton);
        imgGallery = findViewById(R.id.imgGallery);
        imgAnim = findViewById(R.id.imgAnim);
        processingLayout = findViewById(R.id.processingLayout);
        videosTextView = findViewById(R.id.videosTextView);
        photosTextView = findViewById(R.id.photosTextView);
        myProgressBar = findViewById(R.id.myProgressBar);
        // The four light views and their on and off drawables use the same indices as
        // currentEffect.
        lightsImageViews[0] = findViewById(R.id.standardLight);
        lightsImageViews[1] = findViewById(R.id.redLight);
        lightsImageViews[2] = findViewById(R.id.greenLight);
        lightsImageViews[3] = findViewById(R.id.yellowLight);
        offLights[0] = R.drawable.standard_light_off;
        offLights[1] = R.drawable.red_light_off;
        offLights[2] = R.drawable.green_light_off;
        offLights[3] = R.drawable.yellow_light_off;
        onLights[0] = R.drawable.standard_light_on;
        onLights[1] = R.drawable.red_light_on;
        onLights[2] = R.drawable.green_light_on;
        onLights[3] = R.drawable.yellow_light_on;
        imageProcessingTextView.setTypeface(Typefaces.get(this, "Digital.ttf"));
        pleaseWaitTextView.setTypeface(Typefaces.get(this, "Digital.ttf"));
        compass = new Compass(this);
        compass.setArrowImageView(findViewById(R.id.compassArrow));
        compass.setAzimuthTextView(findViewById(R.id.compassTextView));

        focusButton.setOnClickListener(this);
        btnEffect.setOnClickListener(this);
        compassButton.setOnClickListener(this);
        eclipseButton.setOnClickListener(this);
        photoModeButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        flashImageView.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        // The eclipse and zoom plus/minus buttons use a touch listener rather than a click
        // listener. Holding one repeats the change with a growing step.
        findViewById(R.id.radiusPlusButton).setOnTouchListener(this.touchListener);
        findViewById(R.id.radiusMinusButton).setOnTouchListener(this.touchListener);
        findViewById(R.id.opacityPlusButton).setOnTouchListener(this.touchListener);
        findViewById(R.id.opacityMinusButton).setOnTouchListener(this.touchListener);
        findViewById(R.id.plusZoomButton).setOnTouchListener(this.touchListener);
        findViewById(R.id.minusZoomButton).setOnTouchListener(this.touchListener);
        findViewById(R.id.bottomLayout).setOnTouchListener(this.focusTouchListener);

        // The accelerometer listener is registered only in onResume and unregistered in onPause.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraLoader = new CameraLoader(this);
        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);
        // With fewer than two cameras the switch button is hidden, though it keeps its click
        // listener.
        if (cameraLoader.NumberOfCameras < 2)
            btnSwitchCamera.setVisibility(View.INVISIBLE);

        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (orientation >= 315 || orientation < 45) {
                    screenDegree = 0;
                }
                if (orientation >= 45 && orientation < 135) {
                    screenDegree = 90;
                }
                if (orientation >= 135 && orientation < 225) {
                    screenDegree = 0;
                }
                if (orientation >= 225 && orientation < 315) {
                    screenDegree = 270;
                }
                screenDegree = 0;
            }
        };

        // Checked in the flash click handler before any torch change is tried.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // One Timer thread for the whole activity life. Recording tick tasks are scheduled on it,
        // and onDestroy cancels it.
        timerVideo = new Timer();

        exposureSeekBar = findViewById(R.id.exposureSeekBar);
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips changes that arrive before the first updateEffect has built
                // exposureFilter, such as setProgress calls from the layout listener.
                if (exposureFilter == null)
                    return;
                // Progress 50 gives a ratio of 50 * 7 / 100 = 3.5 and an exposure of -2 + 3.5 =
                // 1.5. Progress 0 gives -2, and progress 100 gives 5.
                float ratio = progress * (MAX_EXP - MIN_EXP) / 100f;
                currentExp = MIN_EXP + ratio;
                exposureTo(currentExp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        saturationSeekBar = findViewById(R.id.saturationSeekBar);
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same guard as the exposure bar: nothing happens until the filter chain exists.
                if (saturationFilter == null)
                    return;
                // Progress 50 gives 50 * 2 / 100 = 1.0, progress 0 gives 0, and progress 100 gives
                // 2.
                float ratio = progress * (MAX_SAT - MIN_SAT) / 100f;
                currentSat = MIN_SAT + ratio;
                saturationTo(currentSat);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each layout pass of the bottom bar moves both seek bars to the stored values.
        // setProgress reports each change to the listeners above, which then recompute currentExp
        // and currentSat from the truncated progress.
        findViewById(R.id.bottomLayout).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateExposureSeekBar();
                updateSaturationSeekBar();
            }
        });

        // First-run defaults: zoom 1, auto focus and compass on, eclipse off, photo mode, effect
        // 0, exposure 0, saturation 1, and an eclipse of 50 percent at 0.8 opacity.
        currentZoom = UserDefaults.getFloat(this, KEY_zoom, 1);
        currentScale = UserDefaults.getFloat(this, KEY_scale, 1);
        autoFocusEnabled = UserDefaults.getBoolean(this, KEY_autoFocus, true);
        compassEnabled = UserDefaults.getBoolean(this, KEY_compass, true);
        eclipseEnabled = UserDefaults.getBoolean(this, KEY_eclipse, false);
        videoMode = UserDefaults.getBoolean(this, KEY_videoMode, false);
        currentEffect = UserDefaults.getInt(this, KEY_effect, 0);
        currentExp = UserDefaults.getFloat(this, KEY_exp, 0);
        currentSat = UserDefaults.getFloat(this, KEY_sat, 1);
        eclipseSize = UserDefaults.getFloat(this, KEY_eclipseSize, 50);
        eclipseOpacity = UserDefaults.getFloat(this, KEY_eclipseOpacity, 0.8f);

        // Only the views are synced here. The filters and zoom receive these values in onResume,
        // through updateEffect.
        focusButton.setChecked(autoFocusEnabled);
        imgAnim.setVisibility(View.INVISIBLE);
        this.updateCompassView();
        this.updateEclipseLayout();
        this.updateEclipseView();
        this.updateLights();
        this.updatePhotoVideoButtons();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the recording timer thread. onPause has already cancelled any tick task through
        // stopVideoTimer.
        timerVideo.cancel();
    }

    /**
     * Called from onPause. It writes every setting that onCreate reads and lets CameraLoader save
     * its own state, which onResume restores before opening the camera.
     */
    private void saveUserDefaults() {
        UserDefaults.putFloat(this, KEY_zoom, currentZoom);
        UserDefaults.putFloat(this, KEY_scale, currentScale);
        UserDefaults.putBoolean(this, KEY_autoFocus, autoFocusEnabled);
        UserDefaults.putBoolean(this, KEY_compass, compassEnabled);
        UserDefaults.putBoolean(this, KEY_eclipse, eclipseEnabled);
        UserDefaults.putBoolean(this, KEY_videoMode, videoMode);
        UserDefaults.putInt(this, KEY_effect, currentEffect);
        UserDefaults.putFloat(this, KEY_exp, currentExp);
        UserDefaults.putFloat(this, KEY_sat, currentSat);
        UserDefaults.putFloat(this, KEY_eclipseSize, eclipseSize);
        UserDefaults.putFloat(this, KEY_eclipseOpacity, eclipseOpacity);
        cameraLoader.saveState(this);
    }

    private void updateExposureSeekBar() {
        // Inverse of the exposure listener. Exposure 0 gives (0 + 2) / 7 = 0.2857, truncated to
        // progress 28. Reading 28 back gives -2 + 1.96 = -0.04, so a round trip can shift the
        // value slightly.
        float pr = (currentExp - MIN_EXP) / Math.abs(MIN_EXP - MAX_EXP);
        int progress = (int) (pr * 100);
        exposureSeekBar.setProgress(progress);
    }

    private void updateSaturationSeekBar() {
        // Saturation 1 gives (1 - 0) / 2 = 0.5, which becomes progress 50.
        float pr = (currentSat - MIN_SAT) / Math.abs(MIN_SAT - MAX_SAT);
        int progress = (int) (pr * 100);
        saturationSeekBar.setProgress(progress);
    }

    private void updateCompassView() {
        if (compassEnabled)
            compassLayout.setVisibility(View.VISIBLE);
        else
            compassLayout.setVisibility(View.GONE);

    }

    /**
     * The zoom buttons are shown and hidden together with the eclipse panel.
     */
    private void updateEclipseLayout() {
        if (eclipseEnabled) {
            eclipseLayout.setVisibility(View.VISIBLE);
            zoomButtons.setVisibility(View.VISIBLE);
        } else {
            eclipseLayout.setVisibility(View.GONE);
            zoomButtons.setVisibility(View.GONE);
        }
    }

    private void updateEclipseView() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) eclipseView.getLayoutParams();
        // The overlay is a square sized as a percentage of screen width: 50 percent on a 1080 px
        // screen gives 540 x 540 px, and 0 percent hides it at zero size.
        lp.height = lp.width = (int) (screenWidth * eclipseSize / 100);
        eclipseView.setLayoutParams(lp);
        eclipseView.setAlpha(eclipseOpacity);
    }

    private void updateLights() {
        for (int i = 0; i < 4; i++) {
            if (currentEffect == i) {
                lightsImageViews[i].setImageResource(onLights[i]);
            } else {
                lightsImageViews[i].setImageResource(offLights[i]);
            }
        }
    }

    private void updatePhotoVideoButtons() {
        if (videoMode) {
            photoButton.setVisibility(View.INVISIBLE);
            videoButton.setVisibility(View.VISIBLE);
        } else {
            photoButton.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.INVISIBLE);
        }
        photoModeButton.setChecked(!videoMode);
        videoModeButton.setChecked(videoMode);
    }

    /**
     * Values outside 0..3 match no case and leave the current filter chain in place.
     */
    private void updateEffect() {
        switch (currentEffect) {
            case 0:
                setStandardFilter();
                break;
            case 1:
                setRedFilter();
                break;
            case 2:
                setGreenFilter();
                break;
            case 3:
                setYellowFilter();
                break;
        }
    }

    /**
     * Index 0 puts the preview below every other child of layRoot. The preview gets
     * focusTouchListener so taps on it can focus, and CameraLoader is given the view before
     * onResume opens the camera.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cameraLoader.setGpuImageView(mGPUImageView);
        mGPUImageView.setOnTouchListener(focusTouchListener);
    }

    /**
     * Builds a fresh chain that runs in list order: transform (zoom scale), exposure, saturation,
     * then the movie writer, so recordings capture the filtered image. The new filters start
     * neutral, and the three calls at the end load the current zoom, exposure and saturation into
     * them.
     */
    private void setStandardFilter() {
        List<GPUImageFilter> filters = new LinkedList<>();
        scaleFilter = new GPUImageTransformFilter();
        filters.add(scaleFilter);
        exposureFilter = new GPUImageExposureFilter(0);
        filters.add(exposureFilter);
        saturationFilter = new GPUImageSaturationFilter(1);
        filters.add(saturationFilter);
        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);
        GPUImageFilterGroup groupFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(groupFilter);
        zoomTo(currentZoom);
        exposureTo(currentExp);
        saturationTo(currentSat);
    }

    /**
     * Same chain as the standard one, but with a full-intensity monochrome filter using this
     * method's color array inserted before the movie writer.
     */
    private void setRedFilter() {
        List<GPUImageFilter> filters = new LinkedList<>();
        scaleFilter = new GPUImageTransformFilter();
        filters.add(scaleFilter);
        exposureFilter = new GPUImageExposureFilter(0);
        filters.add(exposureFilter);
        saturationFilter = new GPUImageSaturationFilter(1);
        filters.add(saturationFilter);
        filters.add(new GPUImageMonochromeFilter(1.0f, new float[]{1.0f, 0.0f, 0.0f, 1.0f}));
        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);
        GPUImageFilterGroup groupFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(groupFilter);
        zoomTo(currentZoom);
        exposureTo(currentExp);
        saturationTo(currentSat);
    }

    /**
     * Same as setRedFilter except for the monochrome color array.
     */
    private void setGreenFilter() {
        List<GPUImageFilter> filters = new LinkedList<>();
        scaleFilter = new GPUImageTransformFilter();
        filters.add(scaleFilter);
        exposureFilter = new GPUImageExposureFilter(0);
        filters.add(exposureFilter);
        saturationFilter = new GPUImageSaturationFilter(1);
        filters.add(saturationFilter);
        filters.add(new GPUImageMonochromeFilter(1.0f, new float[]{0.396078431f, 1.0f, 0.0f, 1.0f}));
        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);
        GPUImageFilterGroup groupFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(groupFilter);
        zoomTo(currentZoom);
        exposureTo(currentExp);
        saturationTo(currentSat);
    }

    /**
     * Same as setRedFilter except for the monochrome color array.
     */
    private void setYellowFilter() {
        List<GPUImageFilter> filters = new LinkedList<>();
        scaleFilter = new GPUImageTransformFilter();
        filters.add(scaleFilter);
        exposureFilter = new GPUImageExposureFilter(0);
        filters.add(exposureFilter);
        saturationFilter = new GPUImageSaturationFilter(1);
        filters.add(saturationFilter);
        filters.add(new GPUImageMonochromeFilter(1.0f, new float[]{1.0f, 0.823529412f, 0.0f, 1.0f}));
        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);
        GPUImageFilterGroup groupFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(groupFilter);
        zoomTo(currentZoom);
        exposureTo(currentExp);
        saturationTo(currentSat);
    }

    /**
     * Clamps to 1..TOTAL_ZOOM, so 50 becomes 45 and 0.5 becomes 1. It then starts currentScale at
     * the full zoom, and updateZoom reduces that to whatever hardware zoom cannot cover.
     */
    public void zoomTo(float zoomLevel) {
        this.currentZoom = zoomLevel;
        if (currentZoom > TOTAL_ZOOM)
            currentZoom = TOTAL_ZOOM;
        else if (currentZoom < 1.0f)
            currentZoom = 1f;
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Clamps to MIN_EXP..MAX_EXP before writing to the filter, so 9 becomes 5. exposureFilter must
     * already exist, which is why callers run after updateEffect.
     */
    public void exposureTo(float exposureLevel) {
        this.currentExp = exposureLevel;
        if (currentExp > MAX_EXP)
            currentExp = MAX_EXP;
        else if (currentExp < MIN_EXP)
            currentExp = MIN_EXP;
        exposureFilter.setExposure(currentExp);
    }

    /**
     * Clamps to 0..2 before writing to the current saturation filter, which must already exist.
     */
    public void saturationTo(float saturationLevel) {
        this.currentSat = saturationLevel;
        if (currentSat > MAX_SAT)
            currentSat = MAX_SAT;
        else if (currentSat < MIN_SAT)
            currentSat = MIN_SAT;
        saturationFilter.setSaturation(currentSat);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The torch is switched off while the camera is still open, before releaseCamera below.
        turnOffFlash();
        // isRecording is cleared here first, so the stopRecording call below returns at its guard.
        // A recording cut short by a pause is therefore not added to FileManager or the gallery,
        // but its timer stops and the buttons that recording disabled come back.
        if (isRecording) {
            isRecording = false;
            mMovieWriter.stopRecording();
            stopVideoTimer();
            imgGallery.setEnabled(true);
            btnSwitchCamera.setEnabled(true);
            imgAnim.setVisibility(View.INVISIBLE);
        }
        // Sensor, compass and focus polling stop together with the camera, and onResume starts all
        // of them again.
        mSensorManager.unregisterListener(this);
        compass.stop();
        stopTimer();
        stopRecording();
        cameraLoader.releaseCamera();
        // The GPU view is dropped here, and initGpuImageView builds a new one on resume.
        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }
        myOrientationEventListener.disable();
        // Settings are persisted on every pause, so onCreate sees them the next time the activity
        // is created.
        saveUserDefaults();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CameraLoader's saved state is restored before the camera is opened below.
        cameraLoader.restoreState(this);
        imgFocus.setVisibility(View.GONE);
        // Without camera access this screen hands off to Per and finishes.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            startActivity(new Intent(this, Per.class));
            finish();
            return;
        }
        // Order matters here. initGpuImageView must come first so mGPUImageView exists for
        // setFilter. updateEffect creates the filters that its own zoomTo, exposureTo and
        // saturationTo calls write into.
        try {
            initGpuImageView();
            cameraLoader.openCamera();
            updateEffect();
            startTimer();
            mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);
            compass.start();
            FileManager.getInstance().initPhotosPaths();
            displayImage(false);
            if (myOrientationEventListener.canDetectOrientation())
                myOrientationEventListener.enable();
            updateStats();
        } catch (Throwable e) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the newest FileManager file as the gallery thumbnail, or clears the thumbnail when
     * there is none, and skips Glide while the activity is finishing. With fadeAnimation it
     * animates viewAnim to alpha 1 over 200 ms and then resets it to 0 for the next flash.
     */
    private void displayImage(final boolean fadeAnimation) {
        String imgPath = FileManager.getInstance().getLastPhotoUri();
        if (imgPath == null)
            imgGallery.setImageResource(android.R.color.transparent);
        else {
            if (!isFinishing()) {
                Glide.with(M_Ac.this).load(imgPath).into(imgGallery);
            }
        }
        if (fadeAnimation)
            viewAnim.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAnim.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEffect:
                // The chain cannot change during recording, because rebuilding it replaces
                // mMovieWriter.
                if (isRecording)
                    return;
                // Cycles through 0, 1, 2, 3 and back to 0.
                currentEffect = (currentEffect + 1) % 4;
                this.updateLights();
                updateEffect();

                break;
            case R.id.btnSwitchCamera:

                // Ignores taps while a switch is in progress or when no camera is open.
                if (isFlipping || getCamera() == null)
                    return;
                isFlipping = true;
                // The torch is turned off on the current camera before that camera is switched
                // away.
                if (isFlashOn)
                    turnOffFlash();
                Animation myRotation = AnimationUtils.loadAnimation(M_Ac.this.getApplicationContext(), R.anim.rotate_animation);
                myRotation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The switch runs 100 ms after the rotate animation ends. Zoom is then
                        // reapplied to the new camera's parameters and both seek bars are
                        // resynced. isFlipping is cleared even when the switch throws.
                        btnSwitchCamera.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    cameraLoader.switchCamera();
                                    updateZoom();
                                    updateExposureSeekBar();
                                    updateSaturationSeekBar();
                                } catch (Exception ex) {
                                    Toast.makeText(M_Ac.this, "Unable to open the camera", Toast.LENGTH_LONG).show();
                                }
                                isFlipping = false;
                            }
                        }, 100);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                btnSwitchCamera.startAnimation(myRotation);

                break;
            case R.id.compassButton:
                compassEnabled = !compassEnabled;
                this.updateCompassView();

                break;
            case R.id.eclipseButton:
                eclipseEnabled = !eclipseEnabled;
                this.updateEclipseLayout();

                break;
            case R.id.photoModeButton:
                videoMode = false;
                updatePhotoVideoButtons();

                break;
            case R.id.videoModeButton:
                videoMode = true;
                updatePhotoVideoButtons();

                break;
            case R.id.flashImageView:
                // Without the flash feature, only a short toast is shown.
                if (!hasFlash) {
                    Toast.makeText(Pasa_N_Ac.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isFlashOn) {
                    turnOnFlash();
                } else {
                    turnOffFlash();
                }

                break;
            case R.id.focusButton:
                // With auto focus on, accelerometer motion triggers refocusing. With it off, taps
                // focus through focusTouchListener instead.
                autoFocusEnabled = !autoFocusEnabled;
                focusButton.setChecked(autoFocusEnabled);
                break;

            case R.id.photoButton:
                // CameraLoader is put in photo mode before each capture, and the interstitial is
                // requested 500 ms later.
                cameraLoader.changeToPhoto();
                capture();

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ads.displayInterstitial();
                    }
                },500);
                break;

            case R.id.videoButton:

                // The same button both starts and stops a recording.
                cameraLoader.changeToVideo();
                toggleRecording();
                break;

            case R.id.imgGallery:
                // Opens the gallery screen and asks for the interstitial straight away.
                startActivity(new Intent(this, g_Act.class));

                ads.displayInterstitial();


                break;

        }
    }

    /**
     * Applies one step of the pressed button's action and remembers the view for touchRunnable.
     * Radius moves by 10 * step percent and opacity by step / 10, so step 0.11 changes them by 1.1
     * and 0.011. Zoom moves by step itself, through zoomTo, which clamps it. Any other view
     * returns without a change.
     */
    private void touchedView(View v) {
        this.touchedView = v;
        switch (v.getId()) {
            case R.id.radiusPlusButton:
                eclipseSize = eclipseSize + (10.0f * this.step);
                if (eclipseSize > 100) {
                    eclipseSize = 100.0f;
                }
                this.updateEclipseView();
                break;
            case R.id.radiusMinusButton:
                eclipseSize = eclipseSize - (10.0f * this.step);
                if (eclipseSize < 0.0f) {
                    eclipseSize = 0.0f;
                }
                this.updateEclipseView();
                break;
            case R.id.opacityPlusButton:
                eclipseOpacity = eclipseOpacity + (this.step / 10.0f);
                if (eclipseOpacity > 1.0f) {
                    eclipseOpacity = 1.0f;
                }
                this.updateEclipseView();
                break;
            case R.id.opacityMinusButton:
                eclipseOpacity = eclipseOpacity - (this.step / 10.0f);
                if (eclipseOpacity < 0.0f) {
                    eclipseOpacity = 0.00f;
                }
                this.updateEclipseView();
                break;
            case R.id.plusZoomButton:
                zoomTo(currentZoom + this.step);
                break;
            case R.id.minusZoomButton:
                zoomTo(currentZoom - this.step);
                break;
            default:
                return;
        }
    }

    /**
     * Puts the open camera in torch mode. isFlashOn and the icon change only if setParameters
     * succeeds; a null camera or rejected parameters are caught and only logged.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(parameters);
                isFlashOn = true;
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Mirror of turnOnFlash, setting the flash mode off. It does nothing unless isFlashOn is true.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(parameters);
                isFlashOn = false;
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The icon follows isFlashOn, so it is called only after a torch change has succeeded.
     */
    private void toggleButtonImage() {
        if (isFlashOn)
            flashImageView.setImageResource(R.drawable.ic_flash_on);
        else
            flashImageView.setImageResource(R.drawable.ic_flash);
    }

    void startVideoTimer() {

        // Cancels any earlier tick task so only one counts at a time, and counts from zero even if
        // a late tick of the last recording ran after its reset.
        if (tTask != null)
            tTask.cancel();
        duration = 0;

        tTask = new TimerTask() {
            @Override
            public void run() {

                duration++;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Splits the seconds count into hours, minutes and seconds. 3725 gives hr
                        // 1, min (3725 - 3600) / 60 = 2 and sec 5, shown as 01:02:05; 75 gives
                        // 00:01:15.
                        long hr = duration / 3600;
                        long min = (duration - (hr * 3600)) / 60;
                        long sec = duration - ((hr * 3600) + (min * 60));

                        String minute, second;
                        if (min < 10)
                            minute = String.format(Locale.US, "0%d", min);
                        else
                            minute = String.valueOf(min);
                        if (sec < 10)
                            second = String.format(Locale.US, "0%d", sec);
                        else
                            second = String.valueOf(sec);
                        if (hr == 0)
                            txtDuration.setText("00:" + minute + ":" + second);
                        else
                            txtDuration.setText("0" + hr + ":" + minute + ":" + second);
                        // Toggles imgAnim once per tick, so it blinks during recording.
                        if (imgAnim.getVisibility() != View.VISIBLE)
                            imgAnim.setVisibility(View.VISIBLE);
                        else
                            imgAnim.setVisibility(View.GONE);

                    }
                });


            }
        };

        // The first tick comes after one second and then one every second, so the label reads
        // 00:00:01 one second into the recording.
        timerVideo.schedule(tTask, 1000, 1000);
    }

    /**
     * Only acts while a tick task exists. It resets the counter and label and cancels the task. It
     * leaves imgAnim visible; stopRecording and onPause hide it right after.
     */
    void stopVideoTimer() {
        if (tTask != null) {
            duration = 0;
            txtDuration.setText("00:00:00");
            imgAnim.setVisibility(View.VISIBLE);
            tTask.cancel();
            tTask = null;
        }
    }

    /**
     * Requires storage permission and an open camera. During recording it saves at once. Otherwise
     * it saves immediately in continuous-picture mode; in other modes it saves after an autofocus
     * pass, whatever that pass's outcome, and it also saves when reading the mode or starting
     * autofocus throws.
     */
    private void capture() {
        if (!checkPermissionsForCapture())
            return;

        if (getCamera() == null)
            return;

        lastCapture = System.currentTimeMillis();

        if (isRecording) {

            takePicture();

        } else
        {

            try {

                String focusMode = getCamera().getParameters().getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

                    takePicture();

                } else {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {

                            takePicture();
                        }
                    });

                }

            } catch (Exception e) {
                takePicture();
            }


        }

    }

    /**
     * Needs storage and audio permission, no recording already running, and an open camera. The
     * writer records at the screen's pixel size into the file named by getOutputMediaFile.
     */
    private void startRecording() {
        if (!checkPermissionsForRecord())
            return;
        if (isRecording)
            return;
        if (getCamera() == null)
            return;

        // A null file means the app folder under Pictures could not be created.
        recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO, 0);
        if (recordFile == null) {
            Toast.makeText(M_Ac.this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            return;
        }
        isRecording = true;

        mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight);
        // Gallery and camera switching stay disabled until stopRecording or onPause re-enables them.
        imgGallery.setEnabled(false);
        btnSwitchCamera.setEnabled(false);
        startVideoTimer();
    }

    private File recordFile;

    /**
     * Finishes the writer, registers the file with FileManager, refreshes the counts and
     * thumbnail, and inserts the video into the media store. displayImage(true) plays the fade
     * now, and the delayed call reloads the thumbnail one second later.
     */
    private void stopRecording() {
        if (!isRecording)
            return;

        isRecording = false;

        mMovieWriter.stopRecording();

        FileManager.getInstance().addVideo(recordFile);
        updateStats();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                displayImage(false);
            }
        }, 1000);
        displayImage(true);
        stopVideoTimer();
        imgGallery.setEnabled(true);
        btnSwitchCamera.setEnabled(true);
        imgAnim.setVisibility(View.INVISIBLE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
        values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        // The bucket id is the hash of the lowercased full path and the bucket name is the
        // lowercased file name; _data carries the absolute path.
        values.put(MediaStore.Video.Media.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
        values.put("_data", recordFile.getAbsolutePath());
        addToGallery(recordFile, values);
    }

    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Saves the current filtered frame, at the preview view's size, into the named Pictures folder
     * as the current milliseconds plus .jpg. The callback turns the returned content URI into a
     * file path, records it in FileManager, fades the thumbnail in and adds the photo to the media
     * store.
     */
    private void takePicture() {
        mGPUImageView.saveToPictures(getString(R.string.folder_name), System.currentTimeMillis() + ".jpg", mGPUImageView.getWidth(), mGPUImageView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                String path = getRealPathFromURI(getApplicationContext(), uri);
                FileManager.getInstance().addPhoto(path);
                displayImage(true);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DESCRIPTION, "quch be");
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.BUCKET_ID, new File(path).toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(path).getName().toLowerCase(Locale.US));
                values.put("_data", new File(path).getAbsolutePath());
                addToGallery(new File(path), values);

            }
        });

    }

    /**
     * Queries the DATA column for the URI and returns that column from the first row. The finally
     * block closes the cursor whether the lookup returns or throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * FileManager.isPhoto chooses between the images table and the video table. If the insert
     * throws, the file is handed to the media scanner instead, and a failure there is only logged.
     */
    private void addToGallery(File file, ContentValues values) {
        try {
            getContentResolver().insert(FileManager.isPhoto(file.getPath()) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ex) {
            try {
                String filename = file.getAbsolutePath();
                MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {

                    }
                };
                MediaScannerConnection.scanFile(this, new String[]{filename}, null, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts come from FileManager: 0 gives "0 PHOTO", 1 gives "1 PHOTO" and 2 gives "2 PHOTOS";
     * the S is added only for counts above one.
     */
    @SuppressLint("DefaultLocale")
    private void updateStats() {
        FileManager fm = FileManager.getInstance();
        String photosText = String.format("%d PHOTO", fm.getPhotosCount());
        String videosText = String.format("%d VIDEO", fm.getVideosCount());
        if (fm.getPhotosCount() > 1)
            photosText += "S";
        if (fm.getVideosCount() > 1)
            videosText += "S";
        photosTextView.setText(photosText);
        videosTextView.setText(videosText);
    }

    /**
     * Builds, but does not create, a file in the app's folder under public Pictures, creating the
     * folder if it is missing. The name is the IMG_ or VID_ prefix plus a yyyyMMdd_HHmmss stamp,
     * with number appended when it is non-zero. Two calls in the same second with the same number
     * therefore get the same name.
     */
    private File getOutputMediaFile(int type, int number) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (number != 0)
            timeStamp += number;
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Step for held buttons. Each press resets it to 0.01, and it rises by 0.1 on every 100 ms
     * repeat while the button is held.
     */
    private float step = 0.1f;
    /**
     * ACTION_DOWN applies one small step at once, then posts touchRunnable. The listener returns
     * false so the event is not consumed.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    isPressed = true;
                    step = 0.01f;
                    touchedView(view);
                    handler.post(touchRunnable);
                    break;
                }
                // ACTION_UP or ACTION_CANCEL clears isPressed and so stops the repeat.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    isPressed = false;
                    break;
                }
            }
            return false;
        }
    };
    private final Runnable touchRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass while the button is held raises step to 0.11, 0.21, 0.31 and so on, so the
            // change speeds up the longer it is held. The first pass runs straight after the
            // press, without the 100 ms delay.
            if (isPressed) {
                M_Ac.this.step = (float) (step + 0.1d);
                M_Ac.this.touchedView(M_Ac.this.touchedView);
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Takes hundredths: zoomIn(50) adds 0.5 to currentZoom. It then clamps to 1..TOTAL_ZOOM and
     * applies the result the same way zoomTo does.
     */
    public void zoomIn(float i) {
        this.currentZoom += (i / 100);
        if (currentZoom > TOTAL_ZOOM)
            currentZoom = TOTAL_ZOOM;
        else if (currentZoom < 1.0f)
            currentZoom = 1f;
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Splits currentZoom between hardware and GPU. Below the last hardware zoom index, the
     * hardware step alone is used and the GPU scale is 1. At the last index, the GPU scales by
     * what remains: with ratios ending at 400 and currentZoom 10, the scale is 10 / 4 = 2.5.
     * Without zoom support, or if the camera call throws, currentScale keeps its earlier value.
     */
    private void updateZoom() {
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zoomRatios = parameters.getZoomRatios();
                // Substitutes a single 1x ratio so getCurrentZoomIndex returns 0 and
                // zoomRatios.get(zoomIndex) below stays in range.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                int zoomIndex = getCurrentZoomIndex(zoomRatios);
                // Parameters are written back only when the zoom index actually changes.
                if (parameters.getZoom() != zoomIndex) {
                    parameters.setZoom(zoomIndex);
                    getCamera().setParameters(parameters);
                }

                if (zoomIndex < zoomRatios.size() - 1) {
                    currentScale = 1.0f;
                } else {
                    currentScale = currentZoom / (zoomRatios.get(zoomIndex) / 100f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same factor scales all three axes of the transform filter, enlarging the preview
        // around its centre.
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        Matrix.scaleM(transform, 0, currentScale, currentScale, currentScale);
        scaleFilter.setTransform3D(transform);
        // A leading space below 10 keeps the label width steady: 2.5 shows " 2.5 X ZOOM" and 12
        // shows "12.0 X ZOOM".
        if (currentZoom < 10)
            txtZoom.setText(String.format(Locale.US, " %.1f X ZOOM", currentZoom));
        else
            txtZoom.setText(String.format(Locale.US, "%.1f X ZOOM", currentZoom));
    }

    /**
     * Returns the first index i where currentZoom lies between ratios i and i+1 divided by 100,
     * ends included; otherwise it returns the last index. With ratios 100, 120, 150, 200, 300,
     * 400: 1.2 gives 0, 2.5 gives 3, 4.0 gives 4 and 4.5 gives 5. A single-entry list skips the
     * loop and returns 0.
     */
    private int getCurrentZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double upperRatio = zoomRatios.get(i + 1);
            double lowerRatio = zoomRatios.get(i);
            if (lowerRatio / 100 <= currentZoom && currentZoom <= upperRatio / 100)
                return i;
        }
        return zoomRatios.size() - 1;
    }

    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    /**
     * Compares each accelerometer reading with the previous one. A change above 0.5 on any axis
     * counts as movement and, with auto focus on, requests a refocus. For example, x going from
     * 0.1 to 0.7 differs by 0.6 and triggers it.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }

        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);

        if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
            needFocus();
        }

        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Creates the timer only if none is running and polls every 500 ms on the UI thread. autoFocus
     * runs once a request is pending and more than 1000 ms have passed since the latest one, so
     * continued motion keeps postponing it. Requests at 0, 300 and 600 ms are served at the 2000
     * ms tick, because 1500 - 600 is only 900.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long currentTime = new Date().getTime();
                            if (needFocus && currentTime - lastNeedFocus > 1000) {
                                autoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Also hides the focus progress display, since no later tick will run autoFocus to hide it.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            processingLayout.setVisibility(View.INVISIBLE);
            myProgressBar.stop();
        }
    }

    /**
     * Marks a refocus as pending, shows the progress indicator and stamps the time the poll timer
     * measures from. Each new call moves that time forward.
     */
    private void needFocus() {
        needFocus = true;
        processingLayout.setVisibility(View.VISIBLE);
        myProgressBar.start();
        lastNeedFocus = new Date().getTime();
    }

    /**
     * Starts a camera autofocus only in AUTO or MACRO focus mode, clearing needFocus once it has
     * started. The callback hides the progress, shows the success or failed icon and hides that
     * icon a second later. In other modes, or if a call throws, the progress is hidden but
     * needFocus stays set, so later ticks try again.
     */
    private void autoFocus() {
        if (getCamera() != null) {
            try {
                String focusMode = getCamera().getParameters().getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            processingLayout.setVisibility(View.INVISIBLE);
                            myProgressBar.stop();
                            if (success) {
                                imgFocus.setImageResource(R.drawable.focus);
                            } else {
                                imgFocus.setImageResource(R.drawable.focus_failed);
                            }
                            focusHandler.postDelayed(focusRunnable, 1000);
                        }
                    });
                    needFocus = false;
                } else {
                    processingLayout.setVisibility(View.INVISIBLE);
                    myProgressBar.stop();
                }
            } catch (Exception e) {
                processingLayout.setVisibility(View.INVISIBLE);
                myProgressBar.stop();
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when the camera reports at least one focus area. It then switches the camera to
     * AUTO focus on the tapped area and centres imgFocus on the raw touch point. In every case it
     * ends with needFocus, so the poll timer runs autoFocus more than a second later.
     */
    private void touchFocus(final Rect tfocusRect, final Point position) {
        if (getCamera() != null) {
            try {
                focusHandler.removeCallbacks(focusRunnable);
                imgFocus.setImageResource(R.drawable.focus);
                Camera.Parameters parameters = getCamera().getParameters();
                if (parameters.getMaxNumFocusAreas() != 0) {
                    // Map view coordinates to the camera's -1000..1000 focus area space
                    Rect focusRect = new Rect();
                    // Integer arithmetic: left 440 in a 1080 px wide view gives 440 * 2000 / 1080
                    // = 814, and 814 - 1000 = -186.
                    focusRect.set(tfocusRect.left * 2000 / mGPUImageView.getWidth() - 1000,
                            tfocusRect.top * 2000 / mGPUImageView.getHeight() - 1000,
                            tfocusRect.right * 2000 / mGPUImageView.getWidth() - 1000,
                            tfocusRect.bottom * 2000 / mGPUImageView.getHeight() - 1000);

                    ArrayList<Camera.Area> focusList = new ArrayList<>();
                    // Weight 1000 is the top of the range the Camera API accepts; with a single
                    // area, any weight in range has the same effect.
                    Camera.Area focusArea = new Camera.Area(focusRect, 1000);
                    focusList.add(focusArea);

                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(focusList);
                    getCamera().setParameters(parameters);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // The margins put the icon's top-left corner so that its centre lands on the
                    // touch point in screen coordinates.
                    layoutParams.setMargins(position.x - imgFocus.getWidth() / 2,
                            position.y - imgFocus.getHeight() / 2, 0, 0);

                    imgFocus.setVisibility(View.VISIBLE);
                    imgFocus.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure, the failed icon shows for one second and needFocus below still runs.
                imgFocus.setImageResource(R.drawable.focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            }
            needFocus();
        }
    }

    /**
     * Scales the top and bottom bars so their design widths fill the screen: a 1080 px screen and
     * a 360 px design width give scale 3. Scaling a view does not change its layout size, so the
     * processing panel's top margin and the compass and eclipse bottom margins are derived from
     * the same scale, e.g. 185.1 dp times 3.
     */
    public void initScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int topWidth = getResources().getDimensionPixelSize(R.dimen.topLayoutWidth);
        int topHeight = getResources().getDimensionPixelSize(R.dimen.topLayoutHeight);

        FrameLayout topBar = findViewById(R.id.topBar);
        View topLayout = findViewById(R.id.topLayout);

        float topScale = (float) screenWidth / topWidth;
        topLayout.setScaleX(topScale);
        topLayout.setScaleY(topScale);

        View processing = findViewById(R.id.processingLayout);
        RelativeLayout.LayoutParams lpProcessing = (RelativeLayout.LayoutParams) processing.getLayoutParams();
        lpProcessing.topMargin = (int) (topHeight * topScale + Utilities.dpToPx(10));
        processing.setLayoutParams(lpProcessing);

        int bottomWidth = getResources().getDimensionPixelSize(R.dimen.bottomLayoutWidth);
        int bottomHeight = getResources().getDimensionPixelSize(R.dimen.bottomLayoutHeight);
        FrameLayout bottomBar = findViewById(R.id.bottomBar);
        View bottomLayout = findViewById(R.id.bottomLayout);


        float bottomScale = (float) screenWidth / bottomWidth;
        bottomLayout.setScaleX(bottomScale);
        bottomLayout.setScaleY(bottomScale);

        View cLayout = findViewById(R.id.compassLayout);
        RelativeLayout.LayoutParams lpCompass = (RelativeLayout.LayoutParams) cLayout.getLayoutParams();
        lpCompass.bottomMargin = (int) (bottomScale * Utilities.dpToPx(185.1f));
        cLayout.setLayoutParams(lpCompass);

        View eLayout = findViewById(R.id.eclipseLayout);
        RelativeLayout.LayoutParams lpEclipse = (RelativeLayout.LayoutParams) eLayout.getLayoutParams();
        lpEclipse.bottomMargin = (int) (bottomScale * Utilities.dpToPx(185.1f));
        eLayout.setLayoutParams(lpEclipse);
    }

    /**
     * When storage permission is missing, it asks for it with request code 100 and returns false.
     * onRequestPermissionsResult retries the capture after a grant.
     */
    private boolean checkPermissionsForCapture() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        }
        return true;
    }

    /**
     * Asks for storage and audio together, with request code 200, if either one is missing.
     */
    private boolean checkPermissionsForRecord() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.RECORD_AUDIO}, 200);
            return false;
        }
        return true;
    }

    /**
     * Any denied entry counts as a denial, and an empty result array leaves isDenied false. On a
     * grant, the original action is retried a second later if the preview exists, and that action
     * checks permissions again itself. On a denial, the info panel names the permission that is
     * needed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isDenied = false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                isDenied = true;
        }
        switch (requestCode) {
            case 100: {
                if (!isDenied) {

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(mGPUImageView !=null)
                                capture();

                        }
                    },1000);
                } else {
                    txtInfo.setText(getString(R.string.storagePermission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 200: {
                if (!isDenied) {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(mGPUImageView !=null)
                                toggleRecording();

                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.audioPermission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }

    /**
     * Hides the info panel and opens this app's page in system settings, where the missing
     * permission can be granted.
     */
    public void btnTurnOn_Click(View sender) {
        layInfo.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
      // Back first closes a visible info panel; it leaves the screen only when the panel is
      // already hidden.
      if (layInfo.getVisibility() == View.VISIBLE)
           layInfo.setVisibility(View.GONE);
       else
           super.onBackPressed();
    }
  admob ads;

    private long getLastAdShown()
    {
        return UserDefaults.getLong(this, KEY_lastAdShown, 0);
    }

    private void setLastAdShown(long date)
    {
        UserDefaults.putLong(this, KEY_lastAdShown, date);
    }

}
