package com.cn.melritia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Session;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.socket.SocketSender;
import com.cn.melritia.manager.socket.codec.PacketReader;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.MainActivity;
import com.cn.melritia.util.MemberPrefs;
import com.ymts.wwzb.R;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.AppDriver;
import backend.BackendServer;

/**
 * The live room tests' steps: open a room as the user does from the home tab's channel grid,
 * leave it as Android does after finish(), and other viewers as raw IM clients.
 */
public final class LiveRoomDriver {
    private LiveRoomDriver() {
    }

    /**
     * Starts the app with a visitor's state saved from an earlier run (the saved login was
     * replaced by a visitor login, type 0), so the main screen logs in as a visitor again; returns
     * the main screen once it is connected.
     */
    public static MainActivity launchAsVisitor() throws Exception {
        MemberPrefs.getInstance(RuntimeEnvironment.getApplication()).setIfUserLogin(true);
        MemberPrefs.getInstance(RuntimeEnvironment.getApplication()).setLoginType(0);
        final MainActivity main = (MainActivity) AppTestSupport.launch();
        AppTestSupport.waitFor(() -> MemberPrefs.getInstance(main).isLogin());
        AppDriver.run(500);
        return main;
    }

    /** Taps the anchor named on the home tab's channel grid and opens the room it starts. */
    public static ActivityController<LiveActivity> enterFromGrid(Activity main, String nickname) throws Exception {
        final GridView grid = find(main.getWindow().getDecorView(), GridView.class);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (nickname.equals(((Anchorinfo) grid.getAdapter().getItem(i)).getNickName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return open(LiveActivity.class);
            }
        }
        throw new AssertionError("no anchor " + nickname + " on the grid");
    }

    /** Creates the room screen the app asked for, as Android does, and lets it join the room. */
    public static <T extends LiveActivity> ActivityController<T> open(Class<T> type) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + " (" + intent + ")");
        }
        ActivityController<T> room = Robolectric.buildActivity(type, intent).setup();
        AppDriver.run(1000);
        return room;
    }

    /** What Android does after the room finished itself: pause, stop and destroy it. */
    public static void close(ActivityController<? extends Activity> room) {
        if (!room.get().isFinishing()) {
            throw new AssertionError("the room did not finish");
        }
        room.pause().stop().destroy();
        AppDriver.run(500);
    }

    /** The first shown view of the type under root. */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Whether over shows on top of part of under: it is shown, they meet on the screen, and over
     * is drawn later (its branch comes after under's in their nearest common parent).
     */
    public static boolean covers(View over, View under) {
        int[] a = new int[2];
        int[] b = new int[2];
        over.getLocationOnScreen(a);
        under.getLocationOnScreen(b);
        if (!over.isShown() || !android.graphics.Rect.intersects(
                new android.graphics.Rect(a[0], a[1], a[0] + over.getWidth(), a[1] + over.getHeight()),
                new android.graphics.Rect(b[0], b[1], b[0] + under.getWidth(), b[1] + under.getHeight()))) {
            return false;
        }
        java.util.List<View> overPath = path(over);
        java.util.List<View> underPath = path(under);
        int i = 0;
        while (overPath.get(i + 1) == underPath.get(i + 1)) {
            i++;
        }
        ViewGroup parent = (ViewGroup) overPath.get(i);
        return parent.indexOfChild(overPath.get(i + 1)) > parent.indexOfChild(underPath.get(i + 1));
    }

    private static java.util.List<View> path(View view) {
        java.util.LinkedList<View> path = new java.util.LinkedList<>();
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            path.addFirst((View) v);
        }
        return path;
    }

    /** The text of every TextView under view, one per line. */
    public static String text(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            b.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The text of every row of the list, as it shows them. */
    public static String rows(AbsListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(text(list.getAdapter().getView(i, null, list)));
        }
        return b.toString();
    }

    /** Taps the chat message that shows this text (its sender's name opens his card). */
    public static void tapMessage(View fragmentView, String shown) {
        ListView list = (ListView) fragmentView.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).contains(shown)) {
                row.findViewById(R.id.chat_lv_item_content).performClick();
                return;
            }
        }
        throw new AssertionError("no message " + shown + " in " + rows(list));
    }

    /**
     * The newest dialog of this type that is showing, or null. (The main screen behind the room
     * shows its own dialogs too, such as the daily check-in, so the latest is not always ours.)
     */
    public static <D extends android.app.Dialog> D shown(Class<D> type) {
        java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** Another viewer of the room, on his own phone: a raw IM client. */
    public static final class Viewer implements java.io.Closeable {
        public final String uid;
        public final Socket socket;
        public final String sessionId;
        public final String token;

        Viewer(String uid, Socket socket, String sessionId, String token) {
            this.uid = uid;
            this.socket = socket;
            this.sessionId = sessionId;
            this.token = token;
        }

        /** Hangs up his phone's connection. */
        @Override
        public void close() throws java.io.IOException {
            socket.close();
        }

        /** Sends a chat message: msgType 2 to the room, 1 to a user. */
        public void say(int msgType, String targetId, String content) throws Exception {
            JSONObject data = new JSONObject().put("token", token).put("targetId", targetId).put("msgType", msgType)
                    .put("type", 1).put("content", content).put("user", new JSONObject().put("uid", uid));
            send(socket, new JSONObject().put("funID", 11001).put("seqID", 3).put("data", data).toString());
        }

        /** The data of the next chat message (11002) this viewer gets, or null when none comes. */
        public JSONObject heard() throws Exception {
            JSONObject frame = read(socket, 11002);
            return frame == null ? null : frame.getJSONObject("data");
        }

        /** The data of the next chat message (11002) this viewer gets, waiting for it as the app runs. */
        public JSONObject hears() throws Exception {
            InputStream in = socket.getInputStream();
            JSONObject packet;
            do {
                AppTestSupport.waitFor(() -> {
                    try {
                        return in.available() > 0;
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                });
                packet = new JSONObject(PacketReader.readString(in));
            } while (packet.getInt("funID") != 11002);
            return packet.getJSONObject("data");
        }

        /** The reply (12001) to this viewer's last chat message. */
        public JSONObject reply() throws Exception {
            return read(socket, 12001).getJSONObject("data");
        }

        /** Joins the room again; the join reply (12006). */
        public JSONObject join(String roomId) throws Exception {
            send(socket, "{\"funID\":11006,\"seqID\":4,\"data\":{\"token\":\"" + token + "\",\"roomId\":\"" + roomId + "\"}}");
            return read(socket, 12006).getJSONObject("data");
        }

        /** As a room manager on his phone: gags (0), kicks (1) or lifts the gag of (2) a user. */
        public void operate(String targetUid, String roomId, int type) throws Exception {
            final boolean[] done = new boolean[1];
            ApiClient.getInstance(MelritiaApplication.getInstance()).requestGagUser(uid, sessionId, token, targetUid,
                    roomId, type, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object... params) {
                            done[0] = true;
                        }

                        @Override
                        public void onFailure() {
                            done[0] = true;
                        }
                    });
            AppTestSupport.waitFor(() -> done[0]);
        }
    }

    /** Another viewer: logs in over HTTP, then verifies and joins the room with raw IM frames. */
    public static Viewer viewer(String uid, String password, String roomId) throws Exception {
        Viewer viewer = verified(uid, password);
        viewer.join(roomId);
        return viewer;
    }

    /** Another user's IM client: logs in over HTTP, then verifies with raw IM frames. */
    public static Viewer verified(String uid, String password) throws Exception {
        final String[] answer = new String[1];
        ApiClient.getInstance(MelritiaApplication.getInstance()).requestLoginWithTimeout(5000, uid, password, false,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object... params) {
                        answer[0] = (String) params[0];
                    }

                    @Override
                    public void onFailure() {
                    }
                });
        AppTestSupport.waitFor(() -> answer[0] != null);
        Session session = JsonUtil.parseJSonObject(Session.class, answer[0]);
        Socket socket = new Socket(BackendServer.HOST, 9999);
        socket.setSoTimeout(5000);
        send(socket, "{\"funID\":11000,\"seqID\":1,\"data\":{\"uid\":\"" + uid + "\",\"sessionid\":\""
                + session.getSessionid() + "\",\"token\":\"\"}}");
        String token = read(socket, 12000).getJSONObject("data").getString("token");
        return new Viewer(uid, socket, session.getSessionid(), token);
    }

    public static void send(Socket socket, String json) throws Exception {
        new SocketSender(json, new Handler(Looper.getMainLooper()), socket.getOutputStream(), 0).run();
    }

    /** The next frame of this funID (others are skipped), or null when none comes in time. */
    public static JSONObject read(Socket socket, int funId) throws Exception {
        InputStream in = socket.getInputStream();
        try {
            JSONObject packet;
            do {
                packet = new JSONObject(PacketReader.readString(in));
            } while (packet.getInt("funID") != funId);
            return packet;
        } catch (SocketTimeoutException e) {
            return null;
        }
    }
}
