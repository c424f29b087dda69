/*
 * Tests the gallery grid, the viewer, the permission screen and FileManager against empty files
 * created in the media folder. files prepares the device, writes the named files and rescans them
 * into the FileManager singleton, so each test starts from the folder's contents. grid idles the
 * main looper first, so the RecyclerView has laid out its cells before they are read. Video
 * lengths come from metadata registered with Robolectric's MediaMetadataRetriever shadow for each
 * file's uri.
 */
package com.galsalin.camera.longdistancehdpro.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsalin.camera.longdistancehdpro.Device;
import com.galsalin.camera.longdistancehdpro.R;
import com.galsalin.camera.longdistancehdpro.utils.FileManager;
import com.galsalin.camera.longdistancehdpro.utils.GridSpacingItemDecoration;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static FileManager files(String... names) throws Exception {
        Device.prepare(2);
        Device.mediaFolder(names);
        // Rescans the folder, so the singleton's list holds the files just written.
        FileManager.getInstance().initPhotosPaths();
        return FileManager.getInstance();
    }

    private static void duration(String path, String millis) {
        // Metadata is keyed by the data source built from this uri, and only a lookup with the
        // same uri finds it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
    }

    private static RecyclerView grid(g_Act gallery) {
        shadowOf(Looper.getMainLooper()).idle();
        return gallery.findViewById(R.id.recView);
    }

    @Test
    public void gridShowsEveryFileWithVideoMarksAndLengths() throws Exception {
        FileManager fm = files("a.jpg", "b.jpeg", "c.mp4", "d.mp4");
        for (int i = 0; i < 4; i++) {
            // Positions follow FileManager's order, not the order of the names, so each uri is
            // matched by its ending.
            String uri = fm.getUriForPosition(i);
            if (uri.endsWith("c.mp4")) duration(uri, "7000");
            if (uri.endsWith("d.mp4")) duration(uri, "3725000");
        }
        g_Act gallery = Robolectric.buildActivity(g_Act.class).setup().get();
        RecyclerView recView = grid(gallery);
        // Three columns in the default rotation.
        assertEquals(3, ((GridLayoutManager) recView.getLayoutManager()).getSpanCount());
        assertEquals(4, recView.getChildCount());
        int cellWidth = gallery.getResources().getDisplayMetrics().widthPixels / 3;
        int videoAt = -1, photoAt = -1;
        for (int i = 0; i < 4; i++) {
            View cell = recView.getLayoutManager().findViewByPosition(i);
            String path = fm.getPath(i);
            boolean video = path.endsWith(".mp4");
            if (video) videoAt = i; else photoAt = i;
            assertEquals(path, video ? View.VISIBLE : View.GONE, cell.findViewById(R.id.iconVideo).getVisibility());
            assertEquals(path, video ? View.VISIBLE : View.GONE, cell.findViewById(R.id.txtLength).getVisibility());
            if (video) {
                String length = ((TextView) cell.findViewById(R.id.txtLength)).getText().toString();
                // 7000 ms is 7 s, shown as 00:07; 3725000 ms is 3725 s, which is 1 h 2 min 5 s,
                // shown as 01:02:05 with an hours field.
                assertEquals(path.endsWith("c.mp4") ? "00:07" : "01:02:05", length);
            }
            // Each image cell is square, one third of the screen width.
            assertEquals(cellWidth, cell.findViewById(R.id.img).getLayoutParams().width);
            assertEquals(cellWidth, cell.findViewById(R.id.img).getLayoutParams().height);
        }
        assertTrue(gallery.findViewById(R.id.adView) instanceof AdView);
        // A cell that showed a video and is reused for a photo loses the mark and length.
        RecyclerView.ViewHolder reused = recView.getAdapter().createViewHolder(recView, 0);
        recView.getAdapter().bindViewHolder(reused, videoAt);
        recView.getAdapter().bindViewHolder(reused, photoAt);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.iconVideo).getVisibility());
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.txtLength).getVisibility());

        gallery.onBackPressed();
        // Back leaves the gallery open; the close button finishes it.
        assertFalse(gallery.isFinishing());
        gallery.findViewById(R.id.btnClose).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void rotatedDisplayGivesFiveColumns() throws Exception {
        files("a.jpg");
        // Turning the default display by 90 degrees gives five columns instead of three.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        g_Act gallery = Robolectric.buildActivity(g_Act.class).setup().get();
        assertEquals(5, ((GridLayoutManager) grid(gallery).getLayoutManager()).getSpanCount());
    }

    @Test
    public void scrollPositionIsKeptWhenTheScreenIsRecreated() throws Exception {
        String[] names = new String[15];
        for (int i = 0; i < names.length; i++) names[i] = i + ".jpg";
        files(names);
        ActivityController<g_Act> controller = Robolectric.buildActivity(g_Act.class).setup();
        GridLayoutManager manager = (GridLayoutManager) grid(controller.get()).getLayoutManager();
        // With 15 files, the grid opens scrolled away from the top, toward the last items.
        assertTrue("opens near the end", manager.findFirstCompletelyVisibleItemPosition() > 0);
        manager.scrollToPosition(0);
        // Idles again, so the scroll is laid out before the state is saved.
        grid(controller.get());
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // The new activity gets the saved bundle, and the first fully visible cell is position 0
        // again.
        g_Act again = Robolectric.buildActivity(g_Act.class).setup(state).get();
        assertEquals(0, ((GridLayoutManager) grid(again).getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void cellSpacingSplitsTheGapBetweenColumns() throws Exception {
        files("1.jpg", "2.jpg", "3.jpg", "4.jpg");
        RecyclerView recView = grid(Robolectric.buildActivity(g_Act.class).setup().get());
        // Each row is {left, right, top} for positions 0 to 3, in three columns with spacing 10.
        // Without edges, a column's left offset is column × 10 / 3 and its right offset is 10 −
        // (column + 1) × 10 / 3, in integer math. The middle column therefore gets 3 and 10 − 6 =
        // 4, and rows after the first get 10 on top.
        int[][] inner = {{0, 7, 0}, {3, 4, 0}, {6, 0, 0}, {0, 7, 10}};
        // With edges, the left offset is 10 − column × 10 / 3 and the right offset is (column + 1)
        // × 10 / 3, giving the middle column 7 and 6. The first row gets 10 on top, and every cell
        // gets 10 at the bottom.
        int[][] edge = {{10, 3, 10}, {7, 6, 10}, {4, 10, 10}, {10, 3, 0}};
        for (int i = 0; i < 4; i++) {
            View cell = recView.getLayoutManager().findViewByPosition(i);
            Rect rect = new Rect();
            new GridSpacingItemDecoration(3, 10, false).getItemOffsets(rect, cell, recView, null);
            // Rect takes left, top, right, bottom, which is why the table values are reordered
            // here.
            assertEquals(new Rect(inner[i][0], inner[i][2], inner[i][1], 0), rect);
            rect = new Rect();
            new GridSpacingItemDecoration(3, 10, true).getItemOffsets(rect, cell, recView, null);
            assertEquals(new Rect(edge[i][0], edge[i][2], edge[i][1], 10), rect);
        }
    }

    @Test
    public void tappingACellOpensTheViewerOnThatFile() throws Exception {
        files("a.jpg", "b.mp4");
        g_Act gallery = Robolectric.buildActivity(g_Act.class).setup().get();
        grid(gallery).getLayoutManager().findViewByPosition(1).findViewById(R.id.img).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Ph_View_f.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("pos", -1));
    }

    @Test
    public void viewerShowsAPhotoOrPlaysAVideo() throws Exception {
        FileManager fm = files("a.jpg", "b.mp4");
        // FileManager's order may differ from the order of the names, so the photo's position is
        // looked up.
        int photo = fm.getPath(0).endsWith(".jpg") ? 0 : 1;
        Ph_View_f viewer = Robolectric.buildActivity(Ph_View_f.class,
                new Intent().putExtra("pos", photo)).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imgPhoto).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.videoView).getVisibility());
        assertEquals(photo, shadowOf(viewer).getResultIntent().getIntExtra("newPosition", -1));

        viewer = Robolectric.buildActivity(Ph_View_f.class, new Intent().putExtra("pos", 1 - photo)).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.imgPhoto).getVisibility());
        ShadowVideoView video = shadowOf((VideoView) viewer.findViewById(R.id.videoView));
        assertEquals(fm.getPath(1 - photo), video.getVideoPath());
        // The video starts as soon as the viewer is created.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void permissionScreenAsksUntilGrantedThenOpensCamera() throws Exception {
        Application app = Device.prepare(2);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Per per = Robolectric.buildActivity(Per.class).setup().get();
        // Per asks for the camera as soon as it is created.
        ShadowActivity.PermissionsRequest asked = shadowOf(per).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        per.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(per.isFinishing());
        // Drains every recorded start; none may name a component, so no screen of the app was
        // opened after the refusal.
        for (Intent started; (started = shadowOf(per).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        per.findViewById(R.id.btnAllow).performClick();
        // The allow button makes a new request.
        assertNotSame(asked, shadowOf(per).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        per.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted answer opens the camera screen and finishes Per.
        assertEquals(M_Ac.class.getName(), shadowOf(per).getNextStartedActivity().getComponent().getClassName());
        assertTrue(per.isFinishing());
    }

    @Test
    public void fileManagerCountsPhotosAndVideos() throws Exception {
        FileManager fm = files("a.jpg", "b.png", "c.jpeg", "d.JPG", "e.mp4");
        assertEquals(5, fm.getFilesCount());
        assertEquals(3, fm.getPhotosCount());
        assertEquals(2, fm.getVideosCount());
        assertTrue(fm.getUriForPosition(0).startsWith("file:///"));
        fm.addPhoto("/x/f.jpg");
        fm.addVideo(new java.io.File("/x/g.mp4"));
        // The newest added file, here a video, is what getLastPhotoUri returns.
        assertEquals("file:////x/g.mp4", fm.getLastPhotoUri());
        // The two added entries come after the five scanned ones; the higher one is deleted first,
        // so the lower position still names its entry.
        fm.deleteFile(6);
        fm.deleteFile(5);
        assertEquals(3, fm.getPhotosCount());
        assertEquals(2, fm.getVideosCount());

        for (java.io.File f : Device.mediaFolder().listFiles()) f.delete();
        fm.initPhotosPaths();
        // Once the folder is emptied and rescanned, an out-of-range position gives "0" as its uri
        // and an empty path instead of throwing.
        assertEquals("0", fm.getUriForPosition(3));
        assertEquals("", fm.getPath(3));
    }
}
