/*
 * Shows one file from the shared FileManager list full screen, picked by the "pos" extra, which
 * defaults to 0. A photo path loads into the image view through Glide and the video view is
 * hidden; any other path plays in the video view and the image view is hidden.
 */
package com.galsalin.camera.longdistancehdpro.all;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.galsalin.camera.longdistancehdpro.R;
import com.galsalin.camera.longdistancehdpro.utils.FileManager;

/**
 * Full-screen view of FileManager's file at extra "pos": a photo as an image, a video played.
 * The position goes back to the gallery as "newPosition".
 */
public class Ph_View_f extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_viewer);

        int pos = getIntent().getIntExtra("pos", 0);
        String path = FileManager.getInstance().getPath(pos);
        ImageView imgPhoto = findViewById(R.id.imgPhoto);
        VideoView videoView = findViewById(R.id.videoView);
        if (FileManager.isPhoto(path)) {
            videoView.setVisibility(View.GONE);
            Glide.with(this).load(path).into(imgPhoto);
        } else {
            imgPhoto.setVisibility(View.GONE);
            videoView.setVideoPath(path);
            videoView.start();
        }
        // The result is set during creation, so whenever the viewer closes, the caller gets
        // RESULT_OK with the same position it sent.
        setResult(RESULT_OK, new Intent().putExtra("newPosition", pos));
    }
}
