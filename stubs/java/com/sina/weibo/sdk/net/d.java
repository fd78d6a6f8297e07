// Stand-in for the Weibo SDK request listener com.sina.weibo.sdk.net.d (the SDK is not available).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * a(String) gets the answer text, a(WeiboException) the failure (its message is the error JSON).
 */
public interface d {
    void a(String response);

    void a(WeiboException e);
}
