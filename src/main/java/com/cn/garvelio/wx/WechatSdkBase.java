/*
 * Shared base that creates the WeChat API with SdkConfig's app id and registers it during
 * construction, then offers an install check and a login request. When WeChat is missing, both
 * call the public onNotInstalled hook, which does nothing here.
 */
package com.cn.garvelio.wx;

import android.content.Context;

import com.cn.garvelio.SdkConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 关于微信信息验证的基础模块类对象
 */
public class WechatSdkBase {

    public Context context;
    public IWXAPI wxApi;

    public WechatSdkBase(Context context) {
        this.context = context;
        initApi();
    }

    private void initApi(){
        if(wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, SdkConfig.getAppId(), false);
        }
        wxApi.registerApp(SdkConfig.getAppId());
    }



    public void onNotInstalled(){

    }

    public void requestLogin(){
        // When WeChat is not installed, no request is sent and only the hook runs.
        if (!wxApi.isWXAppInstalled()) {
            onNotInstalled();
        } else {
            // 发送授权登录请求
            com.tencent.mm.sdk.modelmsg.c.a_2 req = new com.tencent.mm.sdk.modelmsg.c.a_2();
            req.c = "snsapi_userinfo";
            req.d = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        }
    }

    public boolean checkInstalled() {
        if(!wxApi.isWXAppInstalled()) {
            onNotInstalled();
            return false;
        }
        return true;
    }
}
