package com.cn.garvelio.weibo;

import android.content.Context;
import android.text.TextUtils;

/**
 * 该类定义了使用微博开放接口的基类，开发者可根据实际需要，继承该类，实现个性化的
 * 微博API类。
 */
public abstract class BaseWeiboApi {
    /** 当前 Context 上下文 */
    protected Context context;

    /** 授权信息 */
    protected com.sina.weibo.sdk.auth.b authInfo;

    /** 应用信息 */
    protected String appKey;

    private final static String TAG = BaseWeiboApi.class.getName();

    /**
     * 构造函数
     *
     * @param context 应用程序上下文环境
     * @param appKey  应用的appKey
     */
    public BaseWeiboApi(Context context, String appKey, com.sina.weibo.sdk.auth.b authInfo) {
        // Nothing is checked here; a null authInfo only shows up later, when sendRequest rejects
        // the call.
        this.context = context;
        this.appKey = appKey;
        this.authInfo = authInfo;
    }

    /**
     * 封装了RESTful API调用。
     *
     * @param url 接口地址
     * @param params 接口参数
     * @param httpMethod HTTP请求方法
     * @param listener 异步请求回调接口
     */
    protected void sendRequest(String url, com.sina.weibo.sdk.net.f params, String httpMethod, com.sina.weibo.sdk.net.d listener) {
        // Any null argument, or an empty url or method, just logs and returns; the listener is
        // never called, so the caller gets no callback.
        if (null == authInfo || TextUtils.isEmpty(url) ||
                null == params || TextUtils.isEmpty(httpMethod) || null == listener) {
            com.sina.weibo.sdk.b.d.c(TAG, "Argument error!");
            return;
        }
        params.a("access_token", this.authInfo.c());
        new com.sina.weibo.sdk.net.a_2(context).a(url, params, httpMethod, listener);
    }

}
