package com.cn.melritia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.account.CarStore;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.account.ZipInfoDao;
import com.cn.melritia.util.LaunchPrefs;
import com.cn.melritia.util.MemberPrefs;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import backend.AppDriver;
import backend.BackendServer;

/** The background refreshes after login store what the stand-in answers where the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class TimerUpdateServiceTest {
    private BackendServer server;

    @After
    public void stop() {
        AppTestSupport.stop(server);
    }

    @Test
    public void refreshesGiftsKnapsackCarsZipsAndLaunchPage() throws Exception {
        server = AppTestSupport.startBackend();
        server.setLaunchPage(1, Arrays.asList(server.httpUrl() + "/zip/launch.png"), 0, "");
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        // The launch screen and LoginManager started the service: run it as Android would.
        ServiceController<TimerUpdateService> service = Robolectric.buildService(TimerUpdateService.class).create();
        Intent started;
        int starts = 0;
        while ((started = shadowOf(main.getApplication()).getNextStartedService()) != null) {
            if (TimerUpdateService.class.getName().equals(started.getComponent().getClassName())) {
                service.withIntent(started).startCommand(0, ++starts);
            }
        }
        AppDriver.run(15000);

        // the stand-in's gifts (the seeded Rocket among them) after the app's own free gift
        assertEquals("Rocket", new GiftDao(main).getGiftMap().get("104").getName());
        assertEquals(5, MemberPrefs.getInstance(main).getGiftCount("10001", "101"));
        assertEquals(3, new CarStore(main).loadAllCars().size());
        // every zip downloaded: none left waiting (state 0)
        AppTestSupport.waitFor(() -> new ZipInfoDao(main).loadZips(0).isEmpty() && !new ZipInfoDao(main).loadAllZips().isEmpty());
        assertTrue(new File(main.getFilesDir(), "gift_effects.zip").exists()
                || new File(main.getFilesDir(), "effects.txt").exists());
        assertEquals(Integer.valueOf(1), LaunchPrefs.getLaunchInteger(main, "oldtype"));
    }
}
