/*
 * Lazily created singleton around one Handler on the main looper; the static post and postDelayed
 * create it on demand, so posting works again after release has cleared it.
 */
package com.cn.melritia.manager.upload;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler：getInstance().post(...) 与 MainHandler.post(...) 都投递到主线程
 */
public class MainHandler {
    private static MainHandler instance;
    private static Handler handler;

    private MainHandler() {
    }

    public static synchronized MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler();
            handler = new Handler(Looper.getMainLooper());
        }
        return instance;
    }

    public static boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        // Makes sure handler exists, including after release set it to null.
        getInstance();
        return handler.postDelayed(runnable, delayMillis);
    }

    /**
     * 退出时移除所有等待的任务
     */
    public static synchronized void release() {
        if (handler != null) {
            // A null token removes every pending runnable and message of this handler.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        instance = null;
    }
}
