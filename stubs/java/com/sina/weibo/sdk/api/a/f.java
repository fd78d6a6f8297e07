// Stand-in for the Weibo SDK share api com.sina.weibo.sdk.api.a.f (the SDK is not available).
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sends a post to Weibo. Weibo answers the way the client does: it starts the sending activity
 * again (FLAG_ACTIVITY_SINGLE_TOP, so a running one gets it in onNewIntent) with the answer in
 * the extras, and a(Intent, e.a_2) hands it to the handler. A share is always answered as sent
 * (0); {@link #lastShare()} is what was sent.
 */
public class f {
    private final String appKey;
    private static i lastShare;

    f(Context context, String appKey) {
        this.appKey = appKey;
    }

    /**
     * Test hook: the last post sent to Weibo, or null.
     */
    public static synchronized i lastShare() {
        return lastShare;
    }

    /** 注册应用 */
    public boolean a() {
        return appKey != null;
    }

    /** 处理微博返回的结果; false when the intent carries none */
    public boolean a(Intent intent, e.a_2 handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(c.KEY_ERR_CODE) || handler == null) {
            return false;
        }
        handler.a(new c(extras));
        return true;
    }

    /** 发送分享 */
    public boolean a(Activity activity, i request, com.sina.weibo.sdk.auth.a_2 authInfo, String token,
                     com.sina.weibo.sdk.auth.c listener) {
        if (activity == null || request == null || request.c == null) {
            return false;
        }
        synchronized (f.class) {
            lastShare = request;
        }
        Intent answer = new Intent(activity, activity.getClass());
        answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        answer.putExtra(c.KEY_ERR_CODE, 0);
        answer.putExtra(c.KEY_ERR_MSG, "");
        answer.putExtra(c.KEY_TRANSACTION, request.a);
        activity.startActivity(answer);
        return true;
    }
}
