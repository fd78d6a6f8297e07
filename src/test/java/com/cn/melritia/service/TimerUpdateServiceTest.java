package com.cn.melritia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.HomeTestSupport;
import com.cn.melritia.LaunchActivity;
import com.cn.melritia.MainActivity;
import com.cn.melritia.account.CarStore;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.account.ZipInfoDao;
import com.cn.melritia.util.MemberPrefs;
import com.ymts.wwzb.R;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** The background refreshes after login store what the stand-in answers where the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class TimerUpdateServiceTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /** Once the launch picture is downloaded, ends this run of the app and starts its splash again. */
    private static Activity nextStart(MainActivity main, String picture) throws Exception {
        File downloaded = new File(main.getCacheDir(), "NShowCache/download/" + picture.hashCode() + ".png");
        AppTestSupport.waitFor(downloaded::exists);
        HomeTestSupport.end();
        main.finish();
        Intent launcher = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
        return Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
    }

    @Test
    public void refreshesGiftsKnapsackCarsZipsAndTheLaunchPageTheNextStartShows() throws Exception {
        server = AppTestSupport.startBackend();
        // a launch page of one picture (any the stand-in serves), scrolled
        String picture = server.httpUrl() + "/zip/icon_car_1.png";
        server.setLaunchPage(1, Arrays.asList(picture), 0, "");
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        // the launch screen and LoginManager started the service; its zip list follows after 10 s
        AppTestSupport.waitFor(() -> new CarStore(main).loadAllCars().size() == 3);
        // the stand-in's gifts (the seeded Rocket among them) after the app's own free gift
        assertEquals("Rocket", new GiftDao(main).getGiftMap().get("104").getName());
        assertEquals(5, MemberPrefs.getInstance(main).getGiftCount("10001", "101"));
        // every zip downloaded: none left waiting (state 0)
        AppTestSupport.waitFor(() -> new ZipInfoDao(main).loadZips(0).isEmpty() && !new ZipInfoDao(main).loadAllZips().isEmpty());
        assertTrue(new File(main.getFilesDir(), "gift_effects.zip").exists()
                || new File(main.getFilesDir(), "effects.txt").exists());

        // the next start of the app shows the downloaded launch page
        Activity splash = nextStart(main, picture);
        File downloaded = new File(main.getCacheDir(), "NShowCache/download/" + picture.hashCode() + ".png");
        Bitmap shown = ((BitmapDrawable) splash.findViewById(R.id.imv_launch_bg).getBackground()).getBitmap();
        assertEquals(downloaded.getPath(), shadowOf(shown).getCreatedFromPath());
    }

    @Test
    public void aStaticLaunchPageStaysUntilItsCountdownEnds() throws Exception {
        server = AppTestSupport.startBackend();
        String picture = server.httpUrl() + "/zip/icon_car_1.png";
        server.setLaunchPage(5, Arrays.asList(picture), 0, "");
        Activity splash = nextStart(AppTestSupport.launchLoggedIn("10001", "alice123"), picture);
        // three seconds to skip, counted down on the picture; home follows when they are over
        AppDriver.run(2500);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppDriver.run(1000);
        assertNotNull(shadowOf(splash).peekNextStartedActivity());
    }
}
