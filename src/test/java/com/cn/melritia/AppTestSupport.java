package com.cn.melritia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn.melritia.dialog.UpdateDialog;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.AppDriver;
import backend.BackendServer;
import backend.Json;

/** Starts the backend stand-in and points the app's settings at it, as the launcher does. */
public final class AppTestSupport {
    public interface Condition {
        boolean met();
    }

    private static final String[] SINGLETONS = {
            "com.cn.melritia.manager.ApiClient", "com.cn.melritia.manager.socket.SocketManager",
            "com.cn.melritia.util.HeartbeatScheduler", "com.cn.melritia.util.MemberPrefs",
            "com.cn.melritia.util.UserInfoPrefs", "com.cn.melritia.account.DatabaseHelper"};

    private AppTestSupport() {
    }

    /**
     * The app keeps its singletons in statics, which outlive one Robolectric test: each test starts
     * from this test's Application, as a fresh process would.
     */
    public static MelritiaApplication app() throws Exception {
        MelritiaApplication app = (MelritiaApplication) RuntimeEnvironment.getApplication();
        setStatic(MelritiaApplication.class, "instance", app);
        for (String name : SINGLETONS) {
            setStatic(Class.forName(name), "instance", null);
        }
        return app;
    }

    public static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start(0, 9999);
        MelritiaApplication app = app();
        app.baseUrl = server.httpUrl();
        app.serviceUrl = server.httpUrl();
        app.imHost = BackendServer.HOST;
        AppDriver.prepareDevice("864000000000001");
        return server;
    }

    /**
     * A text of the stand-in's seed data (stubs/server/backend/FILE) at the path of keys and list
     * indexes, e.g. ("messages.json", "news", 0, "title").
     */
    public static String seedText(String file, Object... path) throws IOException {
        Object o = Json.parse(BackendServer.readData(file));
        for (Object key : path) {
            o = key instanceof Integer ? Json.list(o).get((Integer) key) : Json.map(o).get(key);
        }
        return Json.str(o);
    }

    /**
     * Ends a test. The app reconnects whenever its connection drops, and what it does about it
     * would otherwise run on into the next test (against the next test's stand-in, with the app's
     * shared settings). So the other users' clients close, the phone goes offline, the app hangs
     * up, the stand-in stops, and the app's reaction to that runs out here.
     */
    public static void stop(BackendServer server, Closeable... others) throws IOException {
        for (Closeable other : others) {
            if (other != null) {
                other.close();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SocketManager.getInstance(app).disconnect();
        if (server != null) {
            server.stop();
        }
        AppDriver.run(2000);
    }

    /** Starts the app from its launcher icon and runs it past the splash; returns the screen shown. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        AppDriver.run(2500);
        return AppDriver.follow(splash);
    }

    /**
     * Starts the app with this account's login saved from an earlier run (as LoginActivity saves it)
     * and waits until the main screen is logged in over IM; returns the main screen.
     */
    public static MainActivity launchLoggedIn(String uid, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoPrefs.getInstance(app).putString("username", uid);
        UserInfoPrefs.getInstance(app).putString("pw2", password);
        UserInfoPrefs.getInstance(app).putBoolean("isPhone", false);
        MemberPrefs.getInstance(app).setIfUserLogin(true);
        MemberPrefs.getInstance(app).setLoginType(2);
        final MainActivity main = (MainActivity) launch();
        waitFor(() -> MemberPrefs.getInstance(main).isLogin());
        // the copy check's refusal shows over the main screen before the test goes on
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog));
        AppDriver.run(500);
        return main;
    }

    /**
     * Runs the main looper until the condition holds: for at most 25 s of the app's clock, then, on
     * a busy machine, up to a minute more with the clock held, so that answers on their way arrive.
     */
    public static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; !condition.met(); i++) {
            if (i < 500) {
                AppDriver.run(50);
            } else if (i < 1700) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            } else {
                throw new AssertionError("timed out");
            }
        }
    }

    /** The text of the view with this id under root (a screen's window, a row, a fragment's view). */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view with this id on the screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The shown TextView whose text is the given one, or null. */
    public static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with this text under root. */
    public static void tapText(View root, String text) {
        TextView view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in " + AppDriver.visibleText(root));
        }
        view.performClick();
        AppDriver.run(200);
    }

    /** The row (a child of a list) that shows the text. */
    public static View row(View root, String text) {
        for (View row = findText(root, text); row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView || row.getParent() instanceof RecyclerView) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The view with this id inside the list row that shows the text. */
    public static View inRow(View root, String text, int id) {
        return row(root, text).findViewById(id);
    }

    /** Taps the row of a list or grid that shows the text. */
    public static void tapRow(View root, String text) {
        View row = row(root, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppDriver.run(1000);
    }

    /** Taps the row at this position of a list as the user does. */
    public static void tapRow(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
