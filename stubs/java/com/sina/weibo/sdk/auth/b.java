// Stand-in for the Weibo SDK access token com.sina.weibo.sdk.auth.b (the SDK is not available).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Access token of a Weibo user: uid, token, refresh token and the time (ms) it expires.
 */
public class b {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    public b() {
    }

    /**
     * From an authorisation answer: uid, access_token, refresh_token and expires_in (seconds).
     */
    public static b a(Bundle bundle) {
        b token = new b();
        if (bundle != null) {
            token.a(bundle.getString("uid", ""));
            token.b(bundle.getString("access_token", ""));
            token.c(bundle.getString("refresh_token", ""));
            String expiresIn = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                try {
                    token.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
                } catch (NumberFormatException e) {
                    token.a(0L);
                }
            }
        }
        return token;
    }

    /** 是否有效 */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String token) {
        this.token = token;
    }

    public void c(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }

    public String d() {
        return refreshToken;
    }

    public long e() {
        return expiresTime;
    }

    /** 描述 */
    public String f() {
        return "uid: " + uid + ", access_token: " + token + ", refresh_token: " + refreshToken
                + ", expires_time: " + expiresTime;
    }
}
