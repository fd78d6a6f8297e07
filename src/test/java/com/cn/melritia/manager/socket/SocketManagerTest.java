package com.cn.melritia.manager.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.activity.LiveRoomDriver;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.forsocket.ChatMessage;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.manager.LoginManager;
import com.cn.melritia.manager.callback.LoginCallback;
import com.cn.melritia.manager.socket.codec.PacketReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The IM frames, and room chat from the app's socket through the backend. */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {
    private BackendServer server;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @After
    public void stop() {
        SocketManager.getInstance(MelritiaApplication.getInstance()).closeSocket();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void frameWrittenBySenderIsReadBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String text = "{\"funID\":11004,\"seqID\":7,\"data\":{\"content\":\"你好\"}}";
        new SocketSender(text, handler, out, 11004).run();
        byte[] frame = out.toByteArray();
        assertEquals(frame.length - 4, ((frame[0] & 0xff) << 24) | ((frame[1] & 0xff) << 16)
                | ((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
        assertEquals(text, PacketReader.readString(new ByteArrayInputStream(frame)));
    }

    @Test
    public void roomChatReachesTheRoomOnly() throws Exception {
        server = AppTestSupport.startBackend();
        MelritiaApplication app = MelritiaApplication.getInstance();
        final boolean[] connected = new boolean[2];
        final LoginManager login = new LoginManager(app, new LoginAdapter() {
            @Override
            public void onLoginSuccess() {
                connected[1] = true;
            }

            @Override
            public void onSocketConnected() {
                connected[0] = true;
            }
        });
        login.login(5000, "10001", "alice123", false);
        AppTestSupport.waitFor(() -> connected[1]);
        login.connectSocket();
        AppTestSupport.waitFor(() -> connected[0]);

        Socket inRoom = peer("10002", "bob123", "30001");
        Socket otherRoom = peer("10003", "carol123", "30002");
        login.joinRoom("30001");
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains("10001"));

        ChatMessage chat = new ChatMessage();
        chat.setfunID(11001);
        MsgData msg = new MsgData();
        msg.user = new Chat2User();
        msg.user.userId = "10001";
        msg.token = MelritiaApplication.getSession().getToken();
        msg.targetId = "30001";
        msg.msgType = 2;
        msg.type = 1;
        msg.content = "hello room";
        chat.setData(msg);
        SocketManager.getInstance(app).sendMessage(chat);

        JSONObject got = new JSONObject(PacketReader.readString(inRoom.getInputStream()));
        assertEquals(11002, got.getInt("funID"));
        assertEquals("hello room", got.getJSONObject("data").getString("content"));
        otherRoom.setSoTimeout(500);
        boolean heard = true;
        try {
            PacketReader.readString(otherRoom.getInputStream());
        } catch (SocketTimeoutException e) {
            heard = false;
        }
        assertFalse(heard);
        inRoom.close();
        otherRoom.close();
    }

    /** Another user: logs in over HTTP, then verifies and joins a room with raw frames. */
    private Socket peer(String uid, String password, String roomId) throws Exception {
        LiveRoomDriver.Viewer peer = LiveRoomDriver.verified(uid, password);
        assertEquals(2000, peer.join(roomId).getInt("status"));
        return peer.socket;
    }

    /** A login listener that ignores every event but the ones a test overrides. */
    static class LoginAdapter implements LoginCallback {
        public void onLoginSuccess() {
        }

        public void onLoginFailed(String msg) {
        }

        public void onLoginFailedWithStatus(int type, String msg) {
        }

        public void onForgeryLoginSuccess() {
        }

        public void onForgeryLoginFailed() {
        }

        public void onLogout() {
        }

        public void onSocketConnected() {
        }

        public void onSocketReadFailed() {
        }

        public void onSocketConnectFailed() {
        }
    }
}
