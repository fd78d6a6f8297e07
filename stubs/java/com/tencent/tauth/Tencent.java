// Stand-in for the Tencent QQ open SDK entry class com.tencent.tauth.Tencent (the SDK is not available).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One QQ connection per createInstance call; the app id is not kept, as only a QQ client would
 * read it. It keeps the session (access token, expiry, openid) that the app hands it after a
 * login, and answers login and share requests the way QQ does: through the caller's IUiListener
 * on the main thread. No QQ client is started, so no activity result follows and
 * onActivityResultData has nothing to deliver.
 * <p>
 * The login answer is the account set with {@link #setLoginAnswer(String, String)}; by default a
 * fresh openid and access token are made once and handed back on every login. A share is always
 * answered as sent ({"ret":0}); {@link #lastShare()} is what was sent.
 */
public class Tencent {

    /** 登录授权的有效期，秒 */
    private static final long EXPIRES_IN = 7776000L;

    private static String answerOpenId = newId();
    private static String answerToken = newId();
    private static boolean answerCancel;
    private static Bundle lastShare;

    private final Context context;
    private final Token token = new Token();

    /**
     * Login session passed to com.tencent.connect.UserInfo.
     */
    public static class Token {
        String accessToken;
        String openId;
        long expiresAt;

        public String getOpenId() {
            return openId;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                    && System.currentTimeMillis() < expiresAt;
        }
    }

    private Tencent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    /**
     * Test hook: later logins are authorised as this QQ account. A null openId makes the user
     * cancel the login instead.
     */
    public static void setLoginAnswer(String openId, String accessToken) {
        answerCancel = openId == null;
        answerOpenId = openId;
        answerToken = accessToken;
    }

    /**
     * Test hook: the parameters of the last share to QQ or QZone, or null.
     */
    public static synchronized Bundle lastShare() {
        return lastShare;
    }

    /**
     * No QQ activity is ever started, so there is no result to take; returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** 会话是否有效 */
    public boolean b() {
        return token.isValid();
    }

    /** openid */
    public String e() {
        return token.openId;
    }

    /** 会话，给 UserInfo 使用 */
    public Token f() {
        return token;
    }

    /** access token */
    public String d() {
        return token.accessToken;
    }

    /**
     * Stores the access token; expires is the lifetime in seconds.
     */
    public void a(String accessToken, String expires) {
        token.accessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expires);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        token.expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    public void a(String openId) {
        token.openId = openId;
    }

    /** 注销 */
    public void a(Context context) {
        token.accessToken = null;
        token.openId = null;
        token.expiresAt = 0;
    }

    /**
     * Whether the QQ client is installed, so the login can go through it.
     */
    public boolean a(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 通过QQ客户端登录 */
    public int a(Activity activity, String scope, IUiListener listener) {
        answerLogin(listener);
        return 0;
    }

    /** 网页登录 */
    public int b(Activity activity, String scope, IUiListener listener) {
        answerLogin(listener);
        return 0;
    }

    /**
     * 分享到QQ / QQ空间: answered as sent.
     */
    public void a(Activity activity, final Bundle params, final IUiListener listener) {
        synchronized (Tencent.class) {
            lastShare = params;
        }
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onComplete(response);
            }
        });
    }

    /** 释放 */
    public void a() {
        a(context);
    }

    private void answerLogin(final IUiListener listener) {
        final boolean cancel = answerCancel;
        final String openId = answerOpenId;
        final String accessToken = answerToken;
        post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    listener.onCancel();
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("openid", openId);
                    response.put("access_token", accessToken);
                    response.put("expires_in", String.valueOf(EXPIRES_IN));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onComplete(response);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
