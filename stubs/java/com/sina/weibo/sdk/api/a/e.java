// Stand-in for the Weibo SDK response handler com.sina.weibo.sdk.api.a.e (the SDK is not available).
package com.sina.weibo.sdk.api.a;

public interface e {

    /** 接收微博分享的结果 */
    interface a_2 {
        void a(c response);
    }
}
