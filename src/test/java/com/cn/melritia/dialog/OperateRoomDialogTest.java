/*
 * Tests room moderation from the user card. Each test starts the backend, launches a logged-in
 * user and adds a second viewer through LiveRoomDriver.viewer, and both end up in room 30001. The
 * viewer posts a chat line. onCardOf opens that line's sender card, taps gag or kick and confirms.
 * The viewer's heard and reply then show what the server sent it and whether its chat is still
 * accepted. The server and the viewer are both kept in fields so the @After hook stops them.
 */
package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LiveRoomDriver;
import com.ymts.wwzb.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;

/** Room moderation: gag and kick from the user card, carried out by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OperateRoomDialogTest {
    private BackendServer server;
    /**
     * The second connection, set by enter or directly by a test and stopped together with the
     * server.
     */
    private LiveRoomDriver.Viewer other;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server, other);
    }

    private static String chatRows(LiveActivity room) {
        // Flattens the chat list's rows into one string, so a contains check can find a message.
        return LiveRoomDriver.rows((ListView) room.chatFragment.getView().findViewById(R.id.listView));
    }

    /** Opens the card of the sender of the message shown, waits for it to load and taps the action. */
    private static void onCardOf(LiveActivity room, String message, int action) throws Exception {
        // Tapping the chat line opens its sender's card.
        LiveRoomDriver.tapMessage(room.chatFragment.getView(), message);
        Dialog card = LiveRoomDriver.shown(UserInfoDialog.class);
        // Waits so the card's content has loaded before the action is tapped.
        AppDriver.run(500);
        card.findViewById(action).performClick();
        Dialog confirm = LiveRoomDriver.shown(OperateRoomDialog.class);
        confirm.findViewById(R.id.confirm).performClick();
        // Lets the confirmed action reach the server before the caller reads the viewer's
        // messages.
        AppDriver.run(500);
    }

    private LiveActivity enter(String uid, String password, String otherUid, String otherPassword) throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn(uid, password);
        other = LiveRoomDriver.viewer(otherUid, otherPassword, "30001");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        // Waits until the local user is in the room before the viewer speaks, so the line is
        // relayed to them.
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains(uid));
        other.say(2, "30001", "buy cheap gold");
        // Consumes the next message the viewer hears, so later heard calls read what follows the
        // chat line.
        other.heard();
        AppTestSupport.waitFor(() -> chatRows(room).contains("buy cheap gold"));
        return room;
    }

    @Test
    public void managerGagsThenKicksAViewerAndTheRoomIsTold() throws Exception {
        LiveActivity room = enter("10001", "alice123", "10002", "bob123");

        onCardOf(room, "buy cheap gold", R.id.uPermission_gagRoom);
        // The notice the gagged viewer hears is addressed to uid 10002.
        JSONObject gag = other.heard();
        assertEquals(6, gag.getInt("type"));
        assertEquals("10002", gag.getJSONObject("to").getString("uid"));
        other.say(2, "30001", "let me talk");
        // While gagged, the viewer's chat gets status 5012 rather than the 2000 seen when chat is
        // accepted.
        assertEquals(5012, other.reply().getInt("status"));
        // The room chat shows the gag line built from the gagged name, the manager label and the
        // manager's name.
        AppTestSupport.waitFor(() -> chatRows(room).contains(RuntimeEnvironment.getApplication().getString(R.string.chat_lv_item_gag, "Bob",
                RuntimeEnvironment.getApplication().getString(R.string.chat_lv_item_manager), "Alice")));

        onCardOf(room, "buy cheap gold", R.id.uPermission_killRoom);
        JSONObject kick = other.heard();
        assertEquals(7, kick.getInt("type"));
        // After the kick the viewer is gone from the member list, and trying to rejoin returns
        // 2001.
        assertFalse(server.roomMembers("30001").contains("10002"));
        assertEquals(2001, other.join("30001").getInt("status"));
    }

    @Test
    public void cardOfAGaggedViewerLiftsTheGag() throws Exception {
        LiveActivity room = enter("10001", "alice123", "10002", "bob123");
        onCardOf(room, "buy cheap gold", R.id.uPermission_gagRoom);
        // Drops the gag notice so the next heard reads the lift.
        other.heard();

        LiveRoomDriver.tapMessage(room.chatFragment.getView(), "buy cheap gold");
        Dialog card = LiveRoomDriver.shown(UserInfoDialog.class);
        // The gag button's text turns to the cancel-gag string once the card has loaded the
        // viewer's gagged state.
        AppTestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.viewer_cancelGag).equals(((TextView) card.findViewById(R.id.uPermission_gagRoom)).getText().toString()));
        card.findViewById(R.id.uPermission_gagRoom).performClick();
        LiveRoomDriver.shown(OperateRoomDialog.class).findViewById(R.id.confirm).performClick();
        assertEquals(22, other.heard().getInt("type"));
        other.say(2, "30001", "thanks");
        // Back to 2000, so chat is accepted again.
        assertEquals(2000, other.reply().getInt("status"));
    }

    @Test
    public void viewerWhoIsNoManagerCannotGag() throws Exception {
        LiveActivity room = enter("10002", "bob123", "10003", "carol123");
        onCardOf(room, "buy cheap gold", R.id.uPermission_gagRoom);
        // User 10002 is not a manager, so the backend answers with its NOT_MANAGER text and the
        // target's chat still gets 2000.
        assertEquals(backend.LiveArea.NOT_MANAGER, ShadowToast.getTextOfLatestToast());
        other.say(2, "30001", "still here");
        assertEquals(2000, other.reply().getInt("status"));
    }

    @Test
    public void kickedViewerIsToldAndLeavesAndCannotComeBack() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10002", "bob123");
        other = LiveRoomDriver.viewer("10001", "alice123", "30001");
        ActivityController<LiveActivity> room = LiveRoomDriver.enterFromGrid(main, "Luna");
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains("10002"));

        // The viewer's operate call with 1 is what removes user 10002 from room 30001 here.
        other.operate("10002", "30001", 1);
        AppDriver.run(500);
        Dialog told = LiveRoomDriver.shown(KickoutRoomDialog.class);
        assertNotNull(told);
        assertFalse(server.roomMembers("30001").contains("10002"));
        told.findViewById(R.id.confirm).performClick();
        // The old room is closed before entering again from the grid.
        LiveRoomDriver.close(room);

        LiveActivity again = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        AppDriver.run(1000);
        // The second entry never joins, and the server keeps the kicked user out.
        assertFalse(again.roomJoined);
        assertFalse(server.roomMembers("30001").contains("10002"));
    }
}
