// Stand-in for the Weibo SDK sign-in handler com.sina.weibo.sdk.auth.sso.SsoHandler (the SDK is not available).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

/**
 * Weibo sign-in. No Weibo client is started: the answer comes straight to the listener on the
 * main thread, the Weibo account set with {@link #setAnswer(String, String)}; by default a
 * numeric uid and a token made once and handed back on every sign-in.
 */
public class SsoHandler {

    /** 授权的有效期，秒 */
    private static final String EXPIRES_IN = "157679999";

    private static String answerUid = String.valueOf(1000000000L + new Random().nextInt(1000000000));
    private static String answerToken = UUID.randomUUID().toString().replace("-", "");

    public SsoHandler(Activity activity, com.sina.weibo.sdk.auth.a_2 authInfo) {
    }

    /**
     * Test hook: later sign-ins are authorised as this Weibo uid with this token. A null uid
     * makes the user cancel instead.
     */
    public static void setAnswer(String uid, String accessToken) {
        answerUid = uid;
        answerToken = accessToken;
    }

    /** 授权 */
    public void a(final com.sina.weibo.sdk.auth.c listener) {
        final String uid = answerUid;
        final String token = answerToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    listener.a();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", token);
                values.putString("refresh_token", "");
                values.putString("expires_in", EXPIRES_IN);
                listener.a(values);
            }
        });
    }

    /**
     * No Weibo activity is ever started, so there is no result to take.
     */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
