/*
 * Tests the live room with user 10001 logged in. LiveRoomDriver enters a room from the home grid
 * by anchor name, finds the dialog of a given type that is showing, and opens and closes activity
 * controllers. Each test checks the screen, through playUrl, videoView and view visibility, and
 * the backend's state, through room members, follows and the shares recorded in LiveArea. Leaving
 * a room is done by closing its controller.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.cn.garvelio.dialog.ShareDialog;
import com.cn.melritia.AppTestSupport;
import com.cn.melritia.account.PlayHistoryDao;
import com.cn.melritia.entity.PlayHistoryBean;
import com.cn.melritia.dialog.GoOtherAnchorDialog;
import com.cn.melritia.MainActivity;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.AppDriver;
import backend.BackendServer;
import backend.LiveArea;

/** The live room: entering, watching and leaving. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void roomFromTheGridPlaysItsStreamAndLeavingExitsIt() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        // Keeps the controller so that the room can be closed later, which is what removes the
        // user from the room.
        ActivityController<LiveActivity> room = LiveRoomDriver.enterFromGrid(main, "Luna");
        LiveActivity live = room.get();
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains("10001"));
        // playUrl is also the assertion message, so a failure shows the actual URL.
        assertTrue(live.playUrl, live.playUrl.contains("/live/30001?wsSecret="));
        assertTrue(live.videoView.isPlaying());

        live.findViewById(R.id.back).performClick();
        // Only after close does the server drop 10001 from room 30001 and the DAO hold the watch
        // record.
        LiveRoomDriver.close(room);
        assertFalse(server.roomMembers("30001").contains("10001"));
        // kept for the history screen
        List<PlayHistoryBean> watched = new PlayHistoryDao(main).queryHistory("10001", 0);
        // The latest record is the last in the list, so it is read at size() - 1.
        assertEquals("30001", watched.get(watched.size() - 1).getRoomId());
        assertEquals("20001", watched.get(watched.size() - 1).getAnchorId());
    }

    @Test
    public void viewerFollowsTheAnchorFromTheRoom() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Zoe").get();
        View follow = room.findViewById(R.id.live_attention);
        // The follow button shows only while the viewer does not yet follow this anchor (20004);
        // after a successful follow it hides.
        assertTrue(follow.isShown());

        follow.performClick();
        AppTestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.toast_attention_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.follows("10001").contains("20004"));
        assertFalse(follow.isShown());
    }

    @Test
    public void roomNotLiveOffersAnotherAnchorAndGoesThere() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        ActivityController<LiveActivity> room = LiveRoomDriver.enterFromGrid(main, "Kai");
        // Kai's room (30003) is not live, so the room offers GoOtherAnchorDialog and the video
        // does not start.
        Dialog offer = LiveRoomDriver.shown(GoOtherAnchorDialog.class);
        assertNotNull(offer);
        assertFalse(room.get().videoView.isPlaying());

        offer.findViewById(R.id.tv_goToOtherAncho).performClick();
        // The new room is picked up before the old one is closed, because the offer starts it
        // while the old room is still open.
        ActivityController<LiveActivity> other = LiveRoomDriver.open(LiveActivity.class);
        LiveRoomDriver.close(room);
        String roomId = other.get().roomId;
        // The app picks the other room; the test accepts any of the live rooms 30001, 30002 and
        // 30004, but never Kai's own room.
        assertTrue(roomId, roomId.equals("30001") || roomId.equals("30002") || roomId.equals("30004"));
        AppTestSupport.waitFor(() -> server.roomMembers(roomId).contains("10001"));
        assertTrue(other.get().videoView.isPlaying());
        assertFalse(server.roomMembers("30003").contains("10001"));
    }

    @Test
    public void roomSharedToQqIsRecordedAtTheStandIn() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        room.findViewById(R.id.live_more).performClick();
        View share = room.findViewById(R.id.live_more_share);
        assertTrue(share.isShown());

        share.performClick();
        Dialog sheet = LiveRoomDriver.shown(ShareDialog.class);
        assertNotNull(sheet);
        AppDriver.run(300);
        GridView targets = (GridView) sheet.findViewById(R.id.social_sdk_gridView);
        // Taps the third share target, position 2, which the test's name ties to QQ.
        AppTestSupport.tapRow(targets, 2);
        AppTestSupport.waitFor(() -> !server.area(LiveArea.class).shares().isEmpty());
        Map<String, Object> made = server.area(LiveArea.class).shares().get(0);
        assertEquals("10001", made.get("from"));
        assertEquals("30001", made.get("roomId"));
        // The share type is compared as a Long, the type that the recorded map holds for it.
        assertEquals(3L, made.get("type"));
    }
}
