/*
 * Exercises the private-chat page of a live room against a local backend and, in two of the tests,
 * a second socket client acting as another room member. The tests enter the anchor's room from the
 * home grid and open the private page, either by its button or from a viewer's card. They then
 * compare the rendered rows, joined into one string, or the JSON that the other member receives.
 * The other field is set only by tests that connect a second member, and @After stops it together
 * with the server.
 */
package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LiveRoomDriver;
import com.cn.melritia.dialog.ChatPowerDialog;
import com.cn.melritia.dialog.UserInfoDialog;
import com.ymts.wwzb.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** Private chat in the live room: the anchor's greeting ("@me"), and chatting with a viewer. */
@RunWith(RobolectricTestRunner.class)
public class PChatFragmentTest {
    private BackendServer server;
    private LiveRoomDriver.Viewer other;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server, other);
    }

    /**
     * Joins the text of the private list's rows into one string, so contains checks can look for a
     * message anywhere in it.
     */
    private static String privateRows(LiveActivity room) {
        return LiveRoomDriver.rows((android.widget.ListView) room.pChatFragment.getView().findViewById(R.id.listView));
    }

    @Test
    public void anchorGreetsTheLoggedInViewerInPrivate() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        // Waits for the unread dot on the private-chat button before opening it.
        AppTestSupport.waitFor(() -> room.findViewById(R.id.live_pChatMe_point).isShown());

        room.findViewById(R.id.live_pChatMe).performClick();
        // the system row comes first, the greeting after it
        String greeting = "Luna\t对我说：" + AppTestSupport.seedText("live.json", "rooms", "30001", "greetings", 0, "msg");
        AppTestSupport.waitFor(() -> privateRows(room).contains(greeting));
        // The second seeded greeting must not be shown; the row text is passed as the failure
        // message.
        assertFalse(privateRows(room), privateRows(room).contains(AppTestSupport.seedText("live.json", "rooms", "30001", "greetings", 1, "msg")));
    }

    @Test
    public void viewerChatsPrivatelyWithAnotherFromHisCard() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        // A second member of room 30001, connected through its own socket.
        other = LiveRoomDriver.viewer("10002", "bob123", "30001");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        other.say(2, "30001", "anyone here?");
        // The first message the second member hears is its own public line, so the room has
        // relayed it.
        assertEquals("anyone here?", other.heard().getString("content"));
        AppTestSupport.waitFor(() -> LiveRoomDriver.rows((android.widget.ListView) room.chatFragment.getView()
                .findViewById(R.id.listView)).contains("anyone here?"));

        // Tapping the message opens the sender's card, whose private-chat button switches the room
        // to the private page.
        LiveRoomDriver.tapMessage(room.chatFragment.getView(), "anyone here?");
        Dialog card = LiveRoomDriver.shown(UserInfoDialog.class);
        assertNotNull(card);
        card.findViewById(R.id.uPermission_pChat).performClick();
        // Page 1 of the room is the private chat.
        assertEquals(1, room.currentPosition);
        ((EditText) room.pChatFragment.getView().findViewById(R.id.chat_et_sendmessage)).setText("psst, Bob");
        room.pChatFragment.getView().findViewById(R.id.chat_btn_send).performClick();
        // heard returns the next message on the other member's socket; type 1 with uid 10001 shows
        // the text went out from the logged-in user.
        JSONObject heard = other.heard();
        assertEquals(1, heard.getInt("msgType"));
        assertEquals("psst, Bob", heard.getString("content"));
        assertEquals("10001", heard.getJSONObject("user").getString("uid"));

        // A reply addressed to uid 10001 must appear with the sender's name and marker, next to
        // the text sent before.
        other.say(1, "10001", "hey Alice");
        AppTestSupport.waitFor(() -> privateRows(room).contains("Bob\t对我说：hey Alice"));
        assertTrue(privateRows(room).contains("psst, Bob"));
    }

    @Test
    public void viewerBelowLevelOneIsOfferedRechargeAndSendsNothing() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10003", "carol123");
        // The anchor's account is connected as the other member, so anything the app sends to it
        // would be heard.
        other = LiveRoomDriver.viewer("20001", "luna123", "30001");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        room.findViewById(R.id.live_pChatMe).performClick();
        ((EditText) room.pChatFragment.getView().findViewById(R.id.chat_et_sendmessage)).setText("hi Luna");
        room.pChatFragment.getView().findViewById(R.id.chat_btn_send).performClick();

        assertNotNull(LiveRoomDriver.shown(ChatPowerDialog.class));
        // With a one-second read timeout, heard gives null when nothing arrives, which proves the
        // message was held back.
        other.socket.setSoTimeout(1000);
        assertNull(other.heard());
    }
}
