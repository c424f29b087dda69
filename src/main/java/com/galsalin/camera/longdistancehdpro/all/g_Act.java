/*
 * Shows every captured file that FileManager holds as a square-thumbnail grid, with a play icon
 * and a duration label for anything that is not a photo. Tapping a cell opens Ph_View_f with that
 * cell's position. On return, onActivityReenter scrolls to the position sent back, and the exit
 * SharedElementCallback maps "photo" to that cell for the return transition. The adapter reads
 * FileManager on every bind and count, so onResume only needs to notify it to pick up list
 * changes. The scroll position survives recreation through the saved-state bundle.
 */
package com.galsalin.camera.longdistancehdpro.all;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.galsalin.camera.longdistancehdpro.R;
import com.galsalin.camera.longdistancehdpro.utils.FileManager;
import com.galsalin.camera.longdistancehdpro.utils.GridSpacingItemDecoration;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class g_Act extends AppCompatActivity {
    /**
     * First visible grid position, or -1 when none is known; onResume treats -1 as "open at the
     * newest files".
     */
    private int lastFirstVisiblePosition = -1;
    /**
     * Position handed back by the viewer; it stays -1 unless a return transition is pending.
     */
    private int newSharedPos = -1;

    private GalleryAdapter adapter;
    private int screenWidth;
    private GridLayoutManager manager;
    /**
     * One retriever shared by all binds to read video durations; it is released in onDestroy.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * Columns in the grid: 3 in portrait and 5 in landscape. It also sets the thumbnail size in
     * RegularViewHolder.
     */
    private int spanCount = 3;
    private static String LASTPOS = "lastPos";
    admob ads;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);

        initScreenWidth();
        AdView adView = findViewById(R.id.adView);
        ads = new admob(getApplication());
        ads.loadInterstitial();
        ads.loadBanner(adView);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is requested first; finish then closes the gallery.
                ads.displayInterstitial();
                finish();
            }
        });
        if(savedInstanceState != null) {
            lastFirstVisiblePosition = savedInstanceState.getInt(LASTPOS, -1);
        }

        spanCount = 3;
        // A display turned 90 or 270 degrees is treated as landscape, so more columns fit across
        // it.
        int rotation=((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if(rotation==Surface.ROTATION_90||rotation==Surface.ROTATION_270){
            spanCount = 5;
        }
        RecyclerView recyclerView = findViewById(R.id.recView);
        recyclerView.setHasFixedSize(true);
        manager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(manager);
        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);
        // Uses 10 px gaps between cells and none on the outer edges.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));
        manager.scrollToPosition(lastFirstVisiblePosition);
        setExitSharedElementCallback(
                new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                        // Map the shared photo to the item view at the new position.
                        if(newSharedPos > -1){
                            View rv = manager.findViewByPosition(newSharedPos);
                            sharedElements.put("photo",rv);
                            newSharedPos = -1;
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter reads FileManager directly, so this redraws whatever list it holds now.
        adapter.notifyDataSetChanged();
        if(lastFirstVisiblePosition == -1){
            // With nothing saved, it starts near the end of the list; with 20 files it scrolls to
            // position 17, so the newest row shows.
            lastFirstVisiblePosition = FileManager.getInstance().getFilesCount() - 3;
            manager.scrollToPosition(lastFirstVisiblePosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Falls back to the last known position when the viewer sent no "newPosition".
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);
    }

    public void initScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    /**
     * Every cell uses one view type; its data comes straight from FileManager by position.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RegularViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            RegularViewHolder holder = (RegularViewHolder) viewHolder;
            String path = FileManager.getInstance().getUriForPosition(position);

            Glide
                    .with(g_Act.this)
                    .load(path)
                    .into(holder.img);
            // Anything that is not a photo gets the video icon and duration label.
            if(!FileManager.isPhoto(path)){
                holder.iconVideo.setVisibility(View.VISIBLE);
                holder.txtLength.setVisibility(View.VISIBLE);
                // Placeholder that stays if the file can't be read, or the duration is missing or
                // not numeric, since setDataSource or parseLong throws.
                holder.txtLength.setText("00:00");
                try {
                    // Each bind points the shared retriever at a new file, so binds must stay on
                    // one thread.
                    retriever.setDataSource(Pasa_N_Ac.getContext(), Uri.parse(path));
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // For example, 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s and is
                    // shown as "01:02:05". A duration of 65000 ms shows as "01:05".
                    long timeInSeconds = Long.parseLong(time) / 1000;
                    long hours = timeInSeconds / 3600;
                    if (hours > 0) {
                        timeInSeconds = timeInSeconds - (hours * 3600);
                    }
                    long minutes = timeInSeconds / 60;
                    if (minutes > 0) {
                        timeInSeconds = timeInSeconds - (minutes * 60);
                    }
                    long seconds = timeInSeconds;
                    // Pads single digits with a zero, so 5 becomes "05".
                    String strMinutes = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                    String strSeconds = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                    if (hours == 0) {
                        holder.txtLength.setText(strMinutes + ":" + strSeconds);
                    } else {
                        holder.txtLength.setText("0" + hours + ":" + strMinutes + ":" + strSeconds);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                // A recycled cell may have shown a video before.
                holder.iconVideo.setVisibility(View.GONE);
                holder.txtLength.setVisibility(View.GONE);
            }

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(g_Act.this, Ph_View_f.class);
                    // Reads the holder's position at click time, not the bound one, so it stays
                    // correct after inserts or removals.
                    myIntent.putExtra("pos",viewHolder.getAdapterPosition());
                    startActivity(myIntent);
                }
            });


        }

        @Override
        public int getItemCount() {
            // The count is live, so any change in FileManager shows after notifyDataSetChanged.
            return FileManager.getInstance().getFilesCount();
        }
        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            ImageView iconVideo;
            TextView txtLength;

            RegularViewHolder(View v) {
                super(v);
                img = v.findViewById(R.id.img);
                iconVideo = v.findViewById(R.id.iconVideo);
                txtLength = v.findViewById(R.id.txtLength);
                // Cells are square, each one column wide; on a 1080 px screen with 3 columns that
                // is 360 px.
                img.getLayoutParams().width = screenWidth / spanCount;
                img.getLayoutParams().height = img.getLayoutParams().width;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the first fully visible cell, so onCreate can restore it after recreation.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
        outState.putInt(LASTPOS, lastFirstVisiblePosition);
    }
    /**
     * Back is swallowed; the gallery closes only through the close button.
     */
    @Override
    public void onBackPressed() {

    }
}
