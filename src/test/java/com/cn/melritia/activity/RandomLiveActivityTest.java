/*
 * Sets up what an earlier run's launch ad would leave behind: slide images in the download cache
 * and preferences naming the slides, the ad type and a jump target. It then launches the app
 * through its launcher intent and taps the second slide. The test checks three things: the room
 * that opens joins the backend as a guest with video playing, Back starts the main screen, and
 * closing the room empties its member list. launchAdOpensRoom must run before the splash activity
 * is built, so that the files and preferences exist when the splash is set up.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.LaunchActivity;
import com.cn.melritia.MainActivity;
import com.cn.melritia.util.LaunchPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.AppDriver;
import backend.BackendServer;

/** The random room: a live room the launch ad opens before the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RandomLiveActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /**
     * The launch ad kept from an earlier run: two slides already downloaded, the last one opening
     * Luna's room.
     */
    private static void launchAdOpensRoom(Application app) throws Exception {
        // Uses external storage when its state is MEDIA_MOUNTED and the app's cache directory
        // otherwise, then appends the fixed cache subpath beneath that root.
        File dir = new File(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() : app.getCacheDir(), "NShowCache/download");
        dir.mkdirs();
        // A LinkedHashSet keeps the two URLs in the order they are written, a.png then b.png.
        Set<String> slides = new LinkedHashSet<String>();
        for (String url : new String[] {"https://ads.example.com/a.png", "https://ads.example.com/b.png"}) {
            // Each file is named from its URL's hashCode plus ".png", so each URL maps to one
            // fixed file name. The hash can be negative, which gives a name with a leading minus
            // sign.
            try (FileOutputStream out = new FileOutputStream(new File(dir, url.hashCode() + ".png"))) {
                // An 8x8 ARGB image compressed as PNG is enough to give a decodable slide.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            slides.add(url);
        }
        LaunchPrefs.putLaunchStringSet(app, "oldurl", slides);
        LaunchPrefs.putLaunchInteger(app, "oldtype", 3);
        LaunchPrefs.putLaunchInt(app, "oldjumptype", 2);
        // The value under "b" is "30001", the room whose members are checked after the room opens
        // and again after it closes.
        LaunchPrefs.putLaunchString(app, "oldjumptarget", "{\"a\":\"20001\",\"b\":\"30001\",\"d\":\"Luna\"}");
    }

    @Test
    public void launchAdOpensTheRoomAndBackGoesToTheMainScreen() throws Exception {
        server = AppTestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        launchAdOpensRoom(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // Running 300 ms lets the splash build its views before the pager is searched for.
        AppDriver.run(300);
        ViewPager slides = LiveRoomDriver.find(splash.getWindow().getDecorView(), ViewPager.class);
        // The pager is moved to index 1 before the click, because the javadoc above says only the
        // last slide opens the room.
        slides.setCurrentItem(1);
        AppDriver.run(300);
        // Clicks the second page view (child 1), not the first, to trigger the jump to the room.
        slides.getChildAt(1).performClick();

        // The controller is kept so that the room can later be taken through the rest of its
        // lifecycle by close.
        ActivityController<RandomLiveActivity> room = LiveRoomDriver.open(RandomLiveActivity.class);
        // Waits until the guest uid the backend issued last appears among room 30001's members,
        // which shows that the join reached the backend.
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains(server.lastGuestUid()));
        assertTrue(room.get().videoView.isPlaying());

        // Back is delivered straight to onKeyDown as a key-down event. The activity it starts next
        // is read from the application's queue of started activities.
        room.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LiveRoomDriver.close(room);
        // After the controller is closed the room must have no members left, so closing has to
        // leave the room at the backend.
        assertTrue(server.roomMembers("30001").isEmpty());
    }
}
