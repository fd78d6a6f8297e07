/*
 * Wraps the Weibo users endpoint. show puts the uid into a parameter object and passes it to the
 * base class's sendRequest as a GET to users/show.json, and the listener receives the answer.
 */
package com.cn.garvelio.weibo;

import android.content.Context;

/**
 * 该类封装了微博的用户接口。
 */
public class UserApi extends BaseWeiboApi {

    private static final String API_SERVER = "https://api.weibo.com/2/users";

    public UserApi(Context context, String appKey, com.sina.weibo.sdk.auth.b authInfo) {
        super(context, appKey, authInfo);
    }

    /**
     * 根据用户ID获取用户信息。
     *
     * @param uid      需要查询的用户ID
     * @param listener 异步请求回调接口
     */
    public void show(long uid, com.sina.weibo.sdk.net.d listener) {
        com.sina.weibo.sdk.net.f params = new com.sina.weibo.sdk.net.f();
        // The uid is sent as its decimal string.
        params.a("uid", String.valueOf(uid));
        sendRequest(API_SERVER + "/show.json", params, "GET", listener);
    }
}
