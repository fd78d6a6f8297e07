/*
 * Holds the app ids and keys that the QQ, Weibo and WeChat code reads, in static fields shared by
 * the whole process. The setters fill them and the getters return them as stored. release puts the
 * QQ, Weibo and WeChat values back to null, so a getter called after it returns null until the
 * matching setter runs again.
 */
package com.cn.garvelio;

/**
 * 第三方SDK的配置：QQ、微博、微信的应用信息，由Application启动时设置
 */
public class SdkConfig {
    private static String qqAppId;
    private static String weiboAppKey;
    private static String weiboRedirectUrl;
    private static String weiboScope;
    private static String wechatAppId;
    private static String apiKey;
    private static String partnerId;

    public static void setQqAppId(String appId) {
        qqAppId = appId;
    }

    public static String getQqAppId() {
        return qqAppId;
    }

    /**
     * The three Weibo values change together in this one setter, so they come from the same call.
     */
    public static void setWeiboConfig(String appKey, String redirectUrl, String scope) {
        weiboAppKey = appKey;
        weiboRedirectUrl = redirectUrl;
        weiboScope = scope;
    }

    public static String getWeiboAppKey() {
        return weiboAppKey;
    }

    public static String getWeiboRedirectUrl() {
        return weiboRedirectUrl;
    }

    public static String getWeiboScope() {
        return weiboScope;
    }

    public static void setWechatAppId(String appId) {
        wechatAppId = appId;
    }

    /** 微信的AppId */
    public static String getAppId() {
        return wechatAppId;
    }

    /** 微信支付的商户密钥，未设置时为空 */
    public static String getApiKey() {
        return apiKey;
    }

    /** 微信支付的商户号，未设置时为空 */
    public static String getPartnerId() {
        return partnerId;
    }

    public static void release() {
        qqAppId = null;
        weiboAppKey = null;
        weiboRedirectUrl = null;
        weiboScope = null;
        wechatAppId = null;
    }
}
