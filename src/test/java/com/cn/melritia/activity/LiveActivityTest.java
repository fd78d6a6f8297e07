package com.cn.melritia.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** The live room: entering, watching and leaving. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        LiveRoomDriver.shutdown(server);
    }

    @Test
    public void roomFromTheGridPlaysItsStreamAndLeavingExitsIt() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        ActivityController<LiveActivity> room = LiveRoomDriver.enterFromGrid(main, "Luna");
        LiveActivity live = room.get();
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains("10001"));
        assertTrue(live.playUrl, live.playUrl.contains("/live/30001?wsSecret="));
        assertTrue(live.videoView.isPlaying());

        live.findViewById(R.id.back).performClick();
        LiveRoomDriver.close(room);
        assertFalse(server.roomMembers("30001").contains("10001"));
    }
}
