// Stand-in for the Weibo SDK api factory com.sina.weibo.sdk.api.a.m (the SDK is not available).
package com.sina.weibo.sdk.api.a;

import android.content.Context;

public class m {

    /** 创建分享api */
    public static f a(Context context, String appKey) {
        return new f(context, appKey);
    }
}
