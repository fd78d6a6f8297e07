package com.cn.melritia;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
        app.imHost = "127.0.0.1";
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; !condition.met(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
