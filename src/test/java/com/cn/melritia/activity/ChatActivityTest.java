/*
 * Drives private chat between the app, logged in as one user, and a second user's IM client built
 * from a raw socket, all against the fake backend. The backend queues an offline message first;
 * the test then opens Messages, the private chat list and the chat, and exchanges frames both
 * ways: the app's outgoing message is read from the peer socket, and the peer's reply is written
 * to it. Rows are counted and read through helpers that skip list headers, emoticons are counted
 * as image spans, and the messages kept in MessageDao2 are checked for their sent flag. The peer
 * socket, the app's IM socket and the backend are closed after each test.
 */
package com.cn.melritia.activity;

import static com.cn.melritia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.MessageDao2;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.fragment.FaceFragment;
import com.cn.melritia.fragment.InformationFragment;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.manager.socket.codec.PacketReader;
import com.ymts.wwzb.R;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;

/** Private chat: the conversations kept on the phone and a chat with another user over IM. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private BackendServer server;
    /**
     * Socket of the second user's IM client, set by peer and closed in stop.
     */
    private Socket bob;
    /** The private chat list the chat was opened from. */
    private Activity conversations;

    @After
    public void stop() throws Exception {
        // bob stays null if a test ends before peer runs, so it is checked before closing.
        if (bob != null) {
            bob.close();
        }
        // The app's IM connection is closed as well, so the next test starts without one.
        SocketManager.getInstance(MelritiaApplication.getInstance()).closeSocket();
        AppTestSupport.stop(server);
    }

    @Test
    public void chatWithAnotherUserGoesBothWaysWithEmoticons() throws Exception {
        server = AppTestSupport.startBackend();
        // Queued before login, so the chat opens with Bob's message already listed, holding one
        // emoticon.
        server.sendPrivateMessage("10002", "10001", "Hi Alice [e2]");
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        bob = peer("10002", "bob123");
        Activity chat = openChat(main, "Bob");
        ListView messages = (ListView) chat.findViewById(android.R.id.list);
        AppTestSupport.waitFor(() -> count(messages) == 1);
        assertEquals(1, emoticons(row(messages, 0)));

        EditText input = (EditText) chat.findViewById(R.id.chat_et_sendmessage);
        // Blank text is refused with a toast and nothing is sent, as the first frame Bob reads
        // later shows.
        input.setText("  ");
        chat.findViewById(R.id.chat_btn_send).performClick();
        assertEquals(chat.getString(R.string.chat_send_isEmptyStr_prompt), ShadowToast.getTextOfLatestToast());
        input.setText("See you ");
        chat.findViewById(R.id.chat_iv_emoticons_normal).performClick();
        AppDriver.run(300);
        GridView faces = faces(chat);
        // Item 2 on the first emoticon page adds [e3] after the typed text.
        faces.performItemClick(faces.getAdapter().getView(2, null, faces), 2, 2);
        chat.findViewById(R.id.chat_btn_send).performClick();

        // the first message Bob gets is the one with text: the blank one was never sent
        JSONObject got = read(bob.getInputStream(), 11002).getJSONObject("data");
        assertEquals("See you [e3]", got.getString("content"));
        assertEquals("10001", got.getJSONObject("user").getString("uid"));
        AppTestSupport.waitFor(() -> count(messages) == 2);

        // Bob answers with a raw send frame carrying his token and Alice's uid as target; the app
        // must add it as a third row.
        LiveRoomDriver.send(bob, "{\"funID\":11001,\"seqID\":9,\"data\":{\"token\":\"" + bobToken + "\",\"targetId\":\"10001\","
                + "\"msgType\":1,\"type\":1,\"content\":\"[e4] ok\",\"user\":{\"uid\":\"10002\"}}}");
        AppTestSupport.waitFor(() -> count(messages) == 3);
        assertEquals(1, emoticons(row(messages, 2)));
        // kept on the phone: what was sent as sent, what came as received
        Map<String, Boolean> kept = new HashMap<String, Boolean>();
        // Reads up to 100 stored messages between the two uids; keying by content gives one entry
        // per message because all three texts differ.
        for (MsgData m : new MessageDao2(chat).getMessagesPage("10001", "10002", 0, 100)) {
            kept.put(m.getContent(), m.isSend());
        }
        assertEquals(3, kept.size());
        assertEquals(false, kept.get("Hi Alice [e2]"));
        assertEquals(true, kept.get("See you [e3]"));
        assertEquals(false, kept.get("[e4] ok"));

        // back in the conversations: Bob's newest message, read
        chat.findViewById(R.id.back).performClick();
        // The lifecycle calls are made by hand so the chat pauses and the conversations screen
        // resumes, as a real back would, before the list is checked.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(conversations);
        ListView list = (ListView) conversations.findViewById(android.R.id.list);
        AppTestSupport.waitFor(() -> "[e4] ok".equals(text(row(list, 0), R.id.inbox_lv_item_msg)));
        // The unread badge is hidden because the messages were read in the chat.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.inbox_lv_item_count).getVisibility());
    }

    @Test
    public void userWithoutLevelCannotWritePrivately() throws Exception {
        server = AppTestSupport.startBackend();
        // Carol can still receive Bob's message; only writing back is refused for her account.
        server.sendPrivateMessage("10002", "10003", "Hello Carol");
        MainActivity main = AppTestSupport.launchLoggedIn("10003", "carol123");
        bob = peer("10002", "bob123");
        Activity chat = openChat(main, "Bob");

        ((EditText) chat.findViewById(R.id.chat_et_sendmessage)).setText("Hello Bob");
        chat.findViewById(R.id.chat_btn_send).performClick();
        assertEquals(chat.getString(R.string.chat_2Private), ShadowToast.getTextOfLatestToast());
        // A one-second read timeout turns silence into SocketTimeoutException, which shows that
        // nothing reached Bob.
        bob.setSoTimeout(1000);
        boolean heard = true;
        try {
            read(bob.getInputStream(), 11002);
        } catch (SocketTimeoutException e) {
            heard = false;
        }
        assertFalse(heard);
    }

    /** Messages tab, private chat row, then the conversation with that user. */
    private Activity openChat(MainActivity main, String nickname) throws Exception {
        // The tab switch needs 500 ms of driver time before the fragment's rows exist.
        main.findViewById(R.id.main_tab_msg).performClick();
        AppDriver.run(500);
        RecyclerView rows = null;
        // Takes the RecyclerView of the InformationFragment; position 2 in it is the private chat
        // row.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InformationFragment) {
                rows = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
            }
        }
        RecyclerView tab = rows;
        AppTestSupport.waitFor(() -> tab.findViewHolderForAdapterPosition(2) != null);
        tab.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Pauses main by hand, matching the lifecycle that moving to the new screen would bring.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        conversations = AppDriver.follow(main);
        assertTrue(conversations instanceof MessageInfoActivity);
        ListView list = (ListView) conversations.findViewById(android.R.id.list);
        // Exactly one conversation is expected; getView(1) reaches that row past the list header,
        // the same row that row(list, 0) gives when there is one header.
        AppTestSupport.waitFor(() -> count(list) == 1);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals(nickname, text(first, R.id.inbox_lv_item_nickname));
        list.performItemClick(first, 1, 1);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(conversations);
        Activity chat = AppDriver.follow(conversations);
        assertTrue(chat instanceof ChatActivity);
        return chat;
    }

    private static int count(ListView list) {
        // Header views count in the adapter, so they are subtracted; a list holding only one
        // header gives 0.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static View row(ListView list, int index) {
        // index counts messages only, from zero; the header count is added back for the adapter.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    private static int emoticons(View row) {
        CharSequence text = ((TextView) row.findViewById(R.id.inbox_lv_item_msg)).getText();
        // Expects the row text to be Spanned and returns how many ImageSpans it holds, one for
        // each emoticon shown.
        return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
    }

    /** The first page of the emoticon panel. */
    private static GridView faces(Activity chat) {
        // Searches each FaceFragment's views for the first page's grid and fails the test if none
        // has it yet.
        for (Fragment f : ((ChatActivity) chat).getSupportFragmentManager().getFragments()) {
            if (f instanceof FaceFragment) {
                GridView grid = findGrid(f.getView());
                if (grid != null) {
                    return grid;
                }
            }
        }
        throw new AssertionError("no emoticon panel");
    }

    private static GridView findGrid(View view) {
        // The first page is known by its adapter's first item; the depth-first search returns the
        // first grid that matches.
        if (view instanceof GridView && "ee_gif_1".equals(((GridView) view).getAdapter().getItem(0))) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Token of the peer's session, set by peer and needed in the frames Bob sends.
     */
    private String bobToken;

    /** Another user's IM client: logs in over HTTP, then verifies with raw frames. */
    private Socket peer(String uid, String password) throws Exception {
        // LiveRoomDriver.verified returns the socket and token of a client that has already logged
        // in and verified.
        LiveRoomDriver.Viewer peer = LiveRoomDriver.verified(uid, password);
        bobToken = peer.token;
        return peer.socket;
    }

    private static JSONObject read(InputStream in, int funId) throws Exception {
        JSONObject packet;
        do {
            // Each readString call reads one frame; frames with other funIDs are dropped until the
            // wanted one comes, blocking until then or until the socket's timeout.
            packet = new JSONObject(PacketReader.readString(in));
        } while (packet.getInt("funID") != funId);
        return packet;
    }
}
