// Stand-in for the Weibo SDK log helper com.sina.weibo.sdk.b.d (the SDK is not available).
package com.sina.weibo.sdk.b;

import android.util.Log;

public class d {

    /** 警告日志 */
    public static void c(String tag, String msg) {
        Log.w(tag, msg);
    }
}
