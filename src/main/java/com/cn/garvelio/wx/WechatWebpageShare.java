/*
 * Shares a web page to WeChat. Once checkInstalled passes, it wraps the URL, title, description
 * and PNG bytes of the icon into a media message, and sends it with a string built from "webpage"
 * and the current time. Nothing is sent when WeChat is missing.
 */
package com.cn.garvelio.wx;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.cn.garvelio.util.BitmapUtil;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * 微信网页分享的实现类： 这里主要处理分享的消息及发送过程！
 */
public class WechatWebpageShare extends WechatSdkBase {


    public WechatWebpageShare(Context context) {
        super(context);
    }

    private String makeTransaction(String type) {
        // Appends the current milliseconds to the type, e.g. "webpage" at 1500000000000 gives
        // "webpage1500000000000"; a null type gives the digits alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void shareWebpage(@NonNull String url, @NonNull String title, @NonNull String description, @NonNull Bitmap icon, boolean timeline /* 是否分享给朋友圈 */) {
        if (checkInstalled()) {

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            msg.thumbData = BitmapUtil.toPngBytes(icon, true);

            com.tencent.mm.sdk.modelmsg.d.a_2 shareReq = new com.tencent.mm.sdk.modelmsg.d.a_2();
            shareReq.a = makeTransaction("webpage");
            shareReq.c = msg;
            shareReq.d = timeline ? 1 : 0;

            wxApi.sendReq(shareReq);
        }
    }




}
