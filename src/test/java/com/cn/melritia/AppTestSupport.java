package com.cn.melritia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.AppDriver;
import backend.BackendServer;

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
     * Stops the stand-in and runs the app's clock on, so that its reconnect attempts fail here and
     * don't reach the next test's stand-in.
     */
    public static void stop(BackendServer server) {
        if (server != null) {
            server.stop();
            AppDriver.run(2000);
        }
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
        AppDriver.run(500);
        return main;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; !condition.met(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            AppDriver.run(50);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
