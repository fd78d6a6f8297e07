package com.cn.melritia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The background refreshes after login store what the stand-in answers where the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class TimerUpdateServiceTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void refreshesGiftsKnapsackCarsZipsAndLaunchPage() throws Exception {
        server = AppTestSupport.startBackend();
        server.setLaunchPage(1, Arrays.asList(server.httpUrl() + "/zip/launch.png"), 0, "");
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
        assertEquals(Integer.valueOf(1), LaunchPrefs.getLaunchInteger(main, "oldtype"));
    }
}
