package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.games.RoomSteps;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;
import backend.GamesArea;

/** The red-rain countdown: the room's time to its red rain, its explanation, a rain started anew, and its end. */
@RunWith(RobolectricTestRunner.class)
public class RedRainCountdownDialogTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void countdownShowsExplainsAndEnds() throws Exception {
        server = AppTestSupport.startBackend();
        // Mia's room (30002) has its red rain five minutes from now
        long set = System.currentTimeMillis();
        server.area(GamesArea.class).startRedRain("30002", 300);
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123", 1);
        View rain = live.findViewById(R.id.redPackageRain_image);
        TextView time = (TextView) live.findViewById(R.id.redPackageRain_time);
        AppTestSupport.waitFor(() -> rain.getVisibility() == View.VISIBLE);
        // the badge shows what is left of the five minutes when the room asked
        long left = seconds(time);
        long elapsed = (System.currentTimeMillis() - set) / 1000;
        assertTrue(time.getText() + " after " + elapsed + " s", left <= 300 && left >= 300 - elapsed - 1);

        rain.performClick();
        assertEquals(RedRainCountdownDialog.class, ShadowDialog.getLatestDialog().getClass());
        ShadowDialog.getLatestDialog().dismiss();

        // a rain started anew at the stand-in reaches the room: the badge counts down from it, and goes
        server.area(GamesArea.class).startRedRain("30002", 30);
        AppTestSupport.waitFor(() -> "00:30".equals(time.getText().toString()));
        AppDriver.run(30000);
        AppTestSupport.waitFor(() -> rain.getVisibility() == View.GONE);
        assertEquals("00:00", time.getText().toString());
    }

    @Test
    public void rainCountsDownOnceASecondThenItsPacketsFallAndATapGrabsGold() throws Exception {
        server = AppTestSupport.startBackend();
        GamesArea games = server.area(GamesArea.class);
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        TextView time = (TextView) live.findViewById(R.id.redPackageRain_time);
        // the rain's 9997 reaches Luna's room before the room info, which the room asks 5 s after it opened
        int asked = Collections.frequency(server.handled(), "roomInfo");
        games.startRedRain("30001", 12);
        AppTestSupport.waitFor(time::isShown);
        AppTestSupport.waitFor(() -> Collections.frequency(server.handled(), "roomInfo") > asked);
        AppDriver.run(300);
        int left = seconds(time);
        AppDriver.run(2000);
        assertEquals(left - 2, seconds(time));

        // when its time is up the packets fall; a tap opens one, whose gold the stand-in credits
        View packets = live.findViewById(R.id.snowfall_SnowViewVertical);
        AppTestSupport.waitFor(packets::isShown);
        long gold = server.gold("10001");
        packets.performClick();
        AppTestSupport.waitFor(() -> games.grabbed("10001", games.newestPacket()) > 0);
        assertEquals(gold + games.grabbed("10001", games.newestPacket()), server.gold("10001"));
    }

    private static int seconds(TextView time) {
        String[] shown = time.getText().toString().split(":");
        return Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
    }
}
