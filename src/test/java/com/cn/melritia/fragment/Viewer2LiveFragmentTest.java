/*
 * Checks the viewers tab of a live room against a local backend, with a second member connected
 * through its own socket. The test waits until the server counts the app's user in the room, then
 * reads the list and the tab's count. It taps the other member's row to open a private chat with
 * him. It then closes his socket and checks the list and count again after switching away and
 * back. @After stops both the server and the second member.
 */
package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LiveRoomDriver;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The viewers tab of the live room: who is in the room, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Viewer2LiveFragmentTest {
    private BackendServer server;
    private LiveRoomDriver.Viewer other;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server, other);
    }

    /**
     * Joins the viewer rows' text into one string for contains and indexOf checks.
     */
    private static String viewers(LiveActivity room) {
        return LiveRoomDriver.rows((ListView) room.viewerFragment.getView().findViewById(R.id.listView));
    }

    @Test
    public void viewersTabShowsWhoIsInTheRoomAndAViewerTappedIsChattedWith() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        other = LiveRoomDriver.viewer("10002", "bob123", "30001");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        // Waits until the server lists uid 10001 in room 30001, so the viewer list can include the
        // app's own user.
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains("10001"));

        TextView tab = (TextView) room.findViewById(R.id.live_viewer);
        tab.performClick();
        AppTestSupport.waitFor(() -> viewers(room).contains("Bob"));
        assertTrue(viewers(room).contains("Alice"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_sViewerChild_viewer, "2"), tab.getText().toString());
        ListView list = (ListView) room.viewerFragment.getView().findViewById(R.id.listView);
        // Row order isn't fixed, so the index depends on where the app user's name sits: if it
        // comes first, the other member is row 1, otherwise row 0.
        AppTestSupport.tapRow(list, viewers(room).indexOf("Alice") < viewers(room).indexOf("Bob") ? 1 : 0);
        // Page 1 is the private chat, now addressed to the tapped viewer.
        assertEquals(1, room.currentPosition);
        assertEquals("Bob", ((TextView) room.pChatFragment.getView().findViewById(R.id.chat_chat2user)).getText().toString());

        // Closing the socket makes the server drop uid 10002 from the room, which the next wait
        // confirms.
        other.socket.close();
        AppTestSupport.waitFor(() -> !server.roomMembers("30001").contains("10002"));
        // Switches to the chat tab and back, so the viewers tab is shown again and its list can
        // reload.
        room.findViewById(R.id.live_chat).performClick();
        tab.performClick();
        AppTestSupport.waitFor(() -> !viewers(room).contains("Bob"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_sViewerChild_viewer, "1"), tab.getText().toString());
    }
}
