package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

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

/** The red-rain countdown: the room's time to its red rain, its explanation, and its end. */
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
        // Mia's room (30002) has its red rain two minutes after the room is entered
        server.area(GamesArea.class).startRedRain("30002", 120);
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123", 1);
        View rain = live.findViewById(R.id.redPackageRain_image);
        TextView time = (TextView) live.findViewById(R.id.redPackageRain_time);
        AppTestSupport.waitFor(() -> rain.getVisibility() == View.VISIBLE);
        assertTrue(time.getText().toString(), time.getText().toString().matches("0[0-2]:[0-5][0-9]"));

        rain.performClick();
        assertEquals(RedRainCountdownDialog.class, ShadowDialog.getLatestDialog().getClass());
        ShadowDialog.getLatestDialog().dismiss();

        // the stand-in's two minutes run out: the badge goes
        AppDriver.run(100000);
        AppTestSupport.waitFor(() -> rain.getVisibility() == View.GONE);
        assertEquals("00:00", time.getText().toString());
    }
}
