/*
 * Tests the live room's public chat against a second viewer, 10002, who is joined to room 30001
 * through LiveRoomDriver.viewer. Each test enters that room from the home grid and waits until the
 * server lists the app's user as a member, so nothing is typed before the join. Messages the app
 * sends are read back from the viewer with heard or hears. Messages the viewer says must show up
 * in the chat list. Further tests cover emoticon codes, a visitor's preset phrases, and the length
 * and interval limits for a level-zero viewer.
 */
package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LiveRoomDriver;
import com.cn.melritia.dialog.ExtLoginDialog;
import com.ymts.wwzb.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;

/** Public chat of the live room, with the other viewers through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    private BackendServer server;
    private LiveRoomDriver.Viewer bob;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server, bob);
    }

    /**
     * The second viewer joins before the app enters. Waiting on roomMembers ensures the server
     * counts 10001 as a member before any test types.
     */
    private LiveActivity enterAsAliceWithBob() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        bob = LiveRoomDriver.viewer("10002", "bob123", "30001");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains("10001"));
        return room;
    }

    /**
     * Sets the input text directly and taps send, without waiting for the message to go out.
     */
    static void type(ChatFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.chat_et_sendmessage)).setText(text);
        chat.getView().findViewById(R.id.chat_btn_send).performClick();
    }

    /**
     * Assertions match this text by substring.
     */
    static String rows(View fragmentView) {
        return LiveRoomDriver.rows((ListView) fragmentView.findViewById(R.id.listView));
    }

    @Test
    public void messageSentReachesTheOtherViewersAndTheirsShowHere() throws Exception {
        LiveActivity room = enterAsAliceWithBob();
        type(room.chatFragment, "hello room");
        // The received JSON carries the text under "content" and the sender under "user".
        JSONObject heard = bob.heard();
        assertEquals("hello room", heard.getString("content"));
        assertEquals("10001", heard.getJSONObject("user").getString("uid"));
        // Alice is one of the room's managers
        assertEquals(3, heard.getJSONObject("user").getInt("type"));

        // The viewer's line shows with an ASCII colon after the name, while the app user's own
        // line below has a full-width one.
        bob.say(2, "30001", "hi alice");
        AppTestSupport.waitFor(() -> rows(room.chatFragment.getView()).contains("Bob\t说:hi alice"));
        assertTrue(rows(room.chatFragment.getView()).contains("我\t说：hello room"));
    }

    @Test
    public void theCarButtonOpensTheCarPanelWithHerselfFirstAsReceiver() throws Exception {
        LiveActivity room = enterAsAliceWithBob();
        room.chatFragment.getView().findViewById(R.id.chat_btn_car).performClick();
        AppDriver.run(1000);
        // The panel is looked up by its "carDialog" tag after a one-second run.
        CarFragment panel = (CarFragment) room.chatFragment.getFragmentManager().findFragmentByTag("carDialog");
        assertTrue(panel.isResumed());
        // the viewer herself comes first in the list of receivers, the anchor after her
        assertEquals("Alice", AppTestSupport.text(panel.getView(), R.id.car_receiver));
    }

    @Test
    public void emoticonPickedGoesOutAsItsCode() throws Exception {
        LiveActivity room = enterAsAliceWithBob();
        ChatFragment chat = room.chatFragment;
        chat.getView().findViewById(R.id.chat_iv_emoticons_normal).performClick();
        AppDriver.run(300);
        GridView faces = LiveRoomDriver.find(chat.getView(), GridView.class);
        // Tapping the first face puts its code "[e1]" into the input, and that code is exactly
        // what the viewer receives.
        AppTestSupport.tapRow(faces, 0);
        assertEquals("[e1]", ((EditText) chat.getView().findViewById(R.id.chat_et_sendmessage)).getText().toString());
        chat.getView().findViewById(R.id.chat_btn_send).performClick();
        assertEquals("[e1]", bob.heard().getString("content"));
    }

    @Test
    public void messagesStayInViewWithTheEmoticonPanelOpen() throws Exception {
        LiveActivity room = enterAsAliceWithBob();
        View chat = room.chatFragment.getView();
        // The message arrives before the panel opens; visibleText then checks that it is still on
        // screen, not merely in the list.
        bob.say(2, "30001", "hi alice");
        AppTestSupport.waitFor(() -> rows(chat).contains("hi alice"));
        chat.findViewById(R.id.chat_iv_emoticons_normal).performClick();
        AppDriver.run(300);
        assertTrue(AppDriver.visibleText(chat).stream().anyMatch(t -> t.contains("hi alice")));
        // the room's guard strip lies over no part of the chat, its rows nor its panel
        assertFalse(LiveRoomDriver.covers(room.findViewById(R.id.guard_all_layout), chat));
    }

    @Test
    public void visitorSaysOnlyThePresetPhrasesThenIsAskedToLogIn() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = LiveRoomDriver.launchAsVisitor();
        bob = LiveRoomDriver.viewer("10002", "bob123", "30001");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        // A visitor has no fixed uid, so the wait uses the guest uid the server handed out last.
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains(server.lastGuestUid()));
        EditText input = (EditText) room.chatFragment.getView().findViewById(R.id.chat_et_sendmessage);
        // The input opens prefilled with a phrase from visitor_chat_array.
        String phrase = input.getText().toString();
        int index = java.util.Arrays.asList(room.getResources().getStringArray(R.array.visitor_chat_array)).indexOf(phrase);
        assertTrue(phrase, index >= 0);

        room.chatFragment.getView().findViewById(R.id.chat_btn_send).performClick();
        // The phrase at index i goes out as "[vc" + (i + 1) + "]", so the first entry in the array
        // would be sent as "[vc1]".
        assertEquals("[vc" + (index + 1) + "]", bob.heard().getString("content"));
        AppDriver.run(500);
        // A visitor's second send shows the login hint and ExtLoginDialog instead of sending
        // anything.
        type(room.chatFragment, "me again");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chat_visitorSend_hint), ShadowToast.getTextOfLatestToast());
        assertNotNull(LiveRoomDriver.shown(ExtLoginDialog.class));
        // With a 500 ms socket timeout, the null expected from heard shows that nothing more
        // reached the viewer.
        bob.socket.setSoTimeout(500);
        assertNull(bob.heard());
    }

    @Test
    public void viewerOfLevelZeroSaysShortThingsAndNotTooOften() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10003", "carol123");
        bob = LiveRoomDriver.viewer("10002", "bob123", "30001");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains("10003"));

        // "hello everybody" is refused for a level-zero viewer with the max-count hint, while the
        // shorter "hi all" goes out.
        type(room.chatFragment, "hello everybody");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vulgarPeople_maxCountMsg_hint), ShadowToast.getTextOfLatestToast());
        type(room.chatFragment, "hi all");
        // the long message never went out: the next one Bob hears is the short one
        assertEquals("hi all", bob.hears().getString("content"));
        // her own message back in the room starts the app's 10 s pause
        AppTestSupport.waitFor(() -> rows(room.chatFragment.getView()).contains("hi all"));
        // Sent inside the pause and refused with the interval hint. AppDriver.run(10000) then
        // advances 10 s, after which the next message reaches the viewer.
        type(room.chatFragment, "too soon");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vulgarPeople_interval_hint), ShadowToast.getTextOfLatestToast());
        AppDriver.run(10000);
        type(room.chatFragment, "me again");
        assertEquals("me again", bob.hears().getString("content"));
    }
}
