/*
 * Publishes posts from the dynamics tab's editor against the test backend. Pictures are supplied
 * by answering the editor's ACTION_PICK request with PNG files the test writes. The main test adds
 * two pictures and posts. It compares the .jpg files found in the SdcardFileUtils.getImCacheDir
 * directory, byte for byte, with the pictures the backend stored. It then returns the editor's
 * result to the main screen so the new post leads the feed with two pictures. The other tests
 * check three cases. A square picture sends no avatarUpload. Text of only spaces with no picture
 * sends nothing. An ended session shows the server's reason in a dialog and starts no editor.
 */
package com.cn.melritia.activity;

import static com.cn.melritia.DynamicTestSupport.openFeed;
import static com.cn.melritia.DynamicTestSupport.row;
import static com.cn.melritia.DynamicTestSupport.size;
import static com.cn.melritia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.DynamicTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.dialog.DynamicPermissionDialog;
import com.cn.melritia.util.SdcardFileUtils;
import com.ymts.wwzb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;
import backend.DynamicArea;

/** Publishing a post with text and pictures from the dynamics tab. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTopicActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /** Taps the feed's release button and returns the editor it opens, with the intent that opened it. */
    static ReleaseTopicActivity openEditor(MainActivity main, Intent[] opened) throws Exception {
        main.findViewById(R.id.dynamic_tv_release).performClick();
        // peekNextStartedActivity leaves the intent queued, so follow below can still move into
        // the editor. The same intent is also kept in opened[0].
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // A one-element array acts as an out parameter, because the method already returns the
        // editor.
        opened[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return (ReleaseTopicActivity) AppDriver.follow(main);
    }

    /** Answers the gallery the editor opened with a picture of one colour and this size. */
    static void pickPicture(Activity editor, int color, int width, int height) throws Exception {
        // getNextStartedActivity removes the queued pick intent, so each call must match exactly
        // one gallery request made by the editor.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = File.createTempFile("gallery", ".png", editor.getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with the one colour, so each picture is uniform in colour.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's URI is returned as the result data with RESULT_OK. The 500 ms run lets the
        // editor load the picture.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppDriver.run(500);
    }

    @Test
    public void postWithTextAndTwoPicturesLeadsTheFeed() throws Exception {
        server = AppTestSupport.startBackend();
        DynamicTestSupport.mountStorage();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        RecyclerView list = openFeed(main);
        Intent[] opened = new Intent[1];
        ReleaseTopicActivity editor = openEditor(main, opened);

        editor.findViewById(R.id.dynamic_imv_release_local).performClick();
        pickPicture(editor, Color.RED, 40, 30);
        GridView photos = (GridView) editor.findViewById(R.id.dynamic_release_gv);
        // One picture gives a count of 2, the picture plus the grid's last cell.
        AppTestSupport.waitFor(() -> photos.getAdapter().getCount() == 2);
        // the grid's last cell adds another picture through the source dialog
        photos.performItemClick(null, 1, 1);
        // Choosing this option in the dialog queues the second ACTION_PICK that pickPicture
        // answers next.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_userinfo_picture).performClick();
        pickPicture(editor, Color.BLUE, 40, 30);
        // Two pictures plus the last cell give a count of 3.
        AppTestSupport.waitFor(() -> photos.getAdapter().getCount() == 3);

        ((EditText) editor.findViewById(R.id.dynamic_et_release_content)).setText("Two pictures from the park");
        editor.findViewById(R.id.dynamic_tv_release).performClick();
        AppTestSupport.waitFor(editor::isFinishing);
        // Index 0 of the backend's feed is the newest post's text.
        assertEquals("Two pictures from the park", DynamicArea.feed(server).get(0));
        // the stand-in holds the pictures as the editor compressed them, in name order
        File[] written = new File(SdcardFileUtils.getImCacheDir()).listFiles((dir, name) -> name.endsWith(".jpg"));
        // listFiles returns files in no set order, so the array is sorted by path.
        Arrays.sort(written);
        List<byte[]> stored = DynamicArea.newestPictures(server);
        assertEquals(2, stored.size());
        for (int i = 0; i < 2; i++) {
            // Arrays.equals compares the bytes themselves; assertEquals on two arrays would
            // compare references.
            assertTrue(Arrays.equals(Files.readAllBytes(written[i].toPath()), stored.get(i)));
        }

        // The row count is taken before the result is delivered, so the check can require exactly
        // one new row.
        int before = size(list);
        // The editor's result is passed to the main screen by hand against the intent that opened
        // it, since Robolectric does not pass results on by itself.
        shadowOf(main).receiveResult(opened[0], shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppTestSupport.waitFor(() -> size(list) == before + 1);
        assertEquals("Two pictures from the park", text(row(list, 0), R.id.dynamic_content));
        // The first row's own GridView must list the post's two pictures.
        GridView pictures = (GridView) row(list, 0).findViewById(R.id.gridView);
        assertEquals(2, pictures.getAdapter().getCount());
    }

    @Test
    public void aSquarePictureInAPostLeavesTheAvatarAlone() throws Exception {
        server = AppTestSupport.startBackend();
        DynamicTestSupport.mountStorage();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        openFeed(main);
        ReleaseTopicActivity editor = openEditor(main, new Intent[1]);
        editor.findViewById(R.id.dynamic_imv_release_local).performClick();
        pickPicture(editor, Color.GREEN, 60, 60);
        editor.findViewById(R.id.dynamic_tv_release).performClick();
        AppTestSupport.waitFor(editor::isFinishing);
        assertEquals(1, DynamicArea.newestPictures(server).size());
        // The backend must never have handled an avatarUpload request during this post.
        assertFalse(server.handled().contains("avatarUpload"));
    }

    @Test
    public void aPostOfOnlySpacesAndNoPictureIsNotSent() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        openFeed(main);
        ReleaseTopicActivity editor = openEditor(main, new Intent[1]);

        ((EditText) editor.findViewById(R.id.dynamic_et_release_content)).setText("   ");
        editor.findViewById(R.id.dynamic_tv_release).performClick();
        // The publish click has nothing to wait for, so a fixed run gives it time before the
        // checks.
        AppDriver.run(1000);
        assertFalse(editor.isFinishing());
        assertFalse(server.handled().contains("dynamicPublish"));
        // The feed still holds its 3 seeded posts, with nothing added.
        assertEquals(3, DynamicArea.feed(server).size());
    }

    @Test
    public void aUserWhoseSessionEndedGetsTheServersReasonInsteadOfTheEditor() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        openFeed(main);
        // The session is ended before the release button is tapped, so the check happens when the
        // editor would be opened.
        DynamicArea.endSessions(server, "10001");

        main.findViewById(R.id.dynamic_tv_release).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DynamicPermissionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's text must equal the backend's RELOGIN message.
        assertEquals(BackendServer.RELOGIN, text(dialog.getWindow().getDecorView(), R.id.textView));
        // No started activity is queued, so the editor was never opened.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        dialog.findViewById(R.id.dynamic_dialog_close_tv).performClick();
        assertFalse(dialog.isShowing());
        // After the dialog closes, the release button is enabled again, so another attempt is
        // possible.
        assertTrue(main.findViewById(R.id.dynamic_tv_release).isEnabled());
    }
}
