/*
 * Checks PhotoViewDialog over a feed post's pictures against a local backend. Tapping the second
 * picture of a two-picture post opens a pager at index 1. The test waits for the big image to
 * reach the app's disk cache, then finds the page on screen by matching its left edge to the
 * pager's scroll offset; a down and an up at one point on it close the dialog. A long press on a
 * single-picture post opens a popup whose save action writes the picture to DCIM/Camera, and the
 * file is compared byte for byte with what the backend stores.
 */
package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.DynamicTestSupport;
import com.ymts.wwzb.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;
import backend.DynamicArea;

/** The photo viewer over a post's pictures. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewDialogTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void tappingAPostPictureShowsItsBigPictureAndATapCloses() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10002", "bob123");
        RecyclerView list = DynamicTestSupport.openFeed(main);
        GridView grid = (GridView) DynamicTestSupport.row(list, 0).findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1 is the second picture, so the pager is expected to open on item 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PhotoViewDialog);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        String big = server.httpUrl() + "/files/luna-backstage.png";
        // Waits until the big picture's URL is in the disk cache, so the page holds the loaded
        // picture before it is touched.
        AppTestSupport.waitFor(() -> MelritiaApplication.getInstance().diskCache.get(big) != null);

        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager also keeps neighbouring pages laid out; the current one is the child whose
            // left edge equals the scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        assertNotNull(page);
        // a tap on the zoomable picture
        long now = SystemClock.uptimeMillis();
        // Both events fall on the same point, 50 ms apart, so they read as a tap rather than a
        // drag or a long press.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        // Lets the tap handler run before the dialog's state is checked.
        AppDriver.run(500);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aLongPressSavesTheBigPictureToTheCameraFolder() throws Exception {
        server = AppTestSupport.startBackend();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The folder has to exist before the save; mkdirs returns false when it is already there,
        // hence the isDirectory check.
        assertTrue(camera.mkdirs() || camera.isDirectory());
        MainActivity main = AppTestSupport.launchLoggedIn("10002", "bob123");
        RecyclerView list = DynamicTestSupport.openFeed(main);
        View single = DynamicTestSupport.row(list, 1).findViewById(R.id.dynamic_single_image);
        single.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
        // Lets the pager lay out its page before the long press.
        AppDriver.run(300);

        pager.getChildAt(0).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.photoview_save_picture).performClick();
        byte[] stored = DynamicArea.storedPicture(server, "mia-cover.png");
        // Polls until exactly one file exists and its size equals the stored picture's, since a
        // file can appear before it is fully written.
        AppTestSupport.waitFor(() -> camera.list().length == 1 && camera.listFiles()[0].length() == stored.length);
        // Only then are the bytes compared.
        assertTrue(Arrays.equals(stored, Files.readAllBytes(camera.listFiles()[0].toPath())));
    }
}
