// Stand-in for the Weibo SDK share request com.sina.weibo.sdk.api.a.i (the SDK is not available).
package com.sina.weibo.sdk.api.a;

/**
 * 分享请求: a transaction, c message.
 */
public class i {
    public String a;
    public com.sina.weibo.sdk.api.b c;
}
