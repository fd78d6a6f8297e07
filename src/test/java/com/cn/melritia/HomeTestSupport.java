package com.cn.melritia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cn.melritia.manager.socket.SocketManager;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

import backend.AppDriver;
import backend.BackendServer;
import backend.Json;

/** What the home area's tests do on screen: find fragments and views, pull lists, tap texts. */
public final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /** AppTestSupport.startBackend, once an earlier test's stand-in has let go of the IM port. */
    public static BackendServer startBackend() throws Exception {
        awaitImPortFree();
        return AppTestSupport.startBackend();
    }

    /**
     * Starts the stand-in as startBackend() does, from seed.json changed by edit (its map of
     * "users", "gifts" ...).
     */
    public static BackendServer startBackend(Consumer<Map<String, Object>> edit) throws Exception {
        Map<String, Object> seed = Json.map(Json.parse(new String(Files.readAllBytes(
                new File("stubs/server/backend/seed.json").toPath()), StandardCharsets.UTF_8)));
        edit.accept(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), Json.write(seed).getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.seed", file.getPath());
        try {
            return startBackend();
        } finally {
            System.clearProperty("backend.seed");
        }
    }

    /** Adds this many live anchors to a seed, Anchor0 (most watched) to Anchor{count-1}. */
    public static void addAnchors(Map<String, Object> seed, int count) {
        List<Object> users = Json.list(seed.get("users"));
        for (int i = 0; i < count; i++) {
            users.add(Json.obj("uid", String.valueOf(21000 + i), "nickname", "Anchor" + i, "roomId",
                    String.valueOf(31000 + i), "live", true, "audience", (long) (1000 - i)));
        }
    }

    /** The user of this uid in a seed. */
    public static Map<String, Object> user(Map<String, Object> seed, String uid) {
        for (Object u : Json.list(seed.get("users"))) {
            if (uid.equals(Json.map(u).get("uid"))) {
                return Json.map(u);
            }
        }
        throw new IllegalArgumentException(uid);
    }

    /** The first fragment of this type, searched through the activity's and nested fragment managers. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        List<T> all = fragments(activity, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The fragment of this type the user sees now (its page is the selected one). */
    public static <T extends Fragment> T shownFragment(FragmentActivity activity, Class<T> type) {
        for (T f : fragments(activity, type)) {
            boolean shown = f.isVisible();
            for (Fragment p = f; p != null; p = p.getParentFragment()) {
                shown &= p.getUserVisibleHint();
            }
            if (shown) {
                return f;
            }
        }
        return null;
    }

    public static <T extends Fragment> List<T> fragments(FragmentActivity activity, Class<T> type) {
        List<T> found = new ArrayList<T>();
        find(activity.getSupportFragmentManager(), type, found);
        return found;
    }

    private static <T extends Fragment> void find(FragmentManager manager, Class<T> type, List<T> found) {
        for (Fragment f : manager.getFragments()) {
            if (f == null) {
                continue;
            }
            if (type.isInstance(f)) {
                found.add(type.cast(f));
            }
            if (f.getHost() != null) {
                find(f.getChildFragmentManager(), type, found);
            }
        }
    }

    /** Every shown view of this type under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Ends this run of the app as the end of its process would (its IM connection closes, its
     * in-memory state goes) and starts it again with the login saved.
     */
    public static MainActivity restartLoggedIn(MainActivity main, String uid, String password) throws Exception {
        end();
        main.finish();
        AppTestSupport.app();
        return AppTestSupport.launchLoggedIn(uid, password);
    }

    /**
     * Ends the app's run as the end of its process would: as the main screen's end drops the IM
     * listeners, and the process's end the connection (so nothing reconnects to a later test's
     * stand-in).
     */
    public static void end() {
        SocketManager socket = SocketManager.getInstance(RuntimeEnvironment.getApplication());
        socket.removeListeners("MainActivity");
        socket.disconnect();
        AppDriver.run(200);
    }

    /** Waits (up to 3 s) until the IM port 9999 can be bound on the stand-in's address. */
    private static void awaitImPortFree() throws Exception {
        for (int i = 0; i < 60; i++) {
            try (ServerSocket probe = new ServerSocket(9999, 1, InetAddress.getByName(BackendServer.HOST))) {
                return;
            } catch (BindException busy) {
                Thread.sleep(50);
            }
        }
    }

    /** Draws the window once, as the screen's next frame does (scroll animations move on in it). */
    public static void drawFrame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888)));
    }

    /** Scrolls the list to its start, then drags it down and lets go, as a finger pulls to refresh. */
    public static void pullDown(PullToRefreshBase<? extends AbsListView> view) {
        AbsListView list = view.getRefreshableView();
        for (int i = 0; i < 100 && list.canScrollList(-1); i++) {
            list.scrollListBy(-list.getHeight() / 2);
            AppDriver.run(50);
        }
        drag(view, 1);
    }

    /** Scrolls the list to its end, then drags it up and lets go, as a finger pulls for more. */
    public static void pullUp(PullToRefreshBase<? extends AbsListView> view) {
        AbsListView list = view.getRefreshableView();
        for (int i = 0; i < 100 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight() / 2);
            AppDriver.run(50);
        }
        drag(view, -1);
    }

    private static void drag(PullToRefreshBase<?> view, int direction) {
        float x = view.getWidth() / 2f;
        float start = direction > 0 ? 10 : view.getHeight() - 10;
        float distance = 3 * view.getHeaderLayout().getHeight() + 100;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, start, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x,
                    start + direction * distance * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x,
                start + direction * distance, 0));
        AppDriver.run(100);
    }
}
