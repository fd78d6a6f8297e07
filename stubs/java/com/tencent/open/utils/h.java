// Stand-in for the Tencent QQ open SDK main-thread handler com.tencent.open.utils.h (the SDK is not available).
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the main thread: a() returns it, post(Runnable) runs work on the UI thread.
 */
public class h extends Handler {

    private h() {
        super(Looper.getMainLooper());
    }

    public static h a() {
        return new h();
    }
}
