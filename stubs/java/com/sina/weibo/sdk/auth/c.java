// Stand-in for the Weibo SDK auth listener com.sina.weibo.sdk.auth.c (the SDK is not available).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * a(Bundle) authorised (uid, access_token, refresh_token, expires_in), a(WeiboException)
 * failed, a() cancelled.
 */
public interface c {
    void a(Bundle values);

    void a(WeiboException e);

    void a();
}
