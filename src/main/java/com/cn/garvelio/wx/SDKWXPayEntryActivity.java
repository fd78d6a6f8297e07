/*
 * Screen that receives WeChat payment callbacks: the intent from onCreate or onNewIntent goes to
 * the WeChat API, which calls onReq or onResp. A request is logged and closes the screen. A
 * response whose a() is 5 is rebroadcast under action "com.cn.garvelio.wxapi.play" and then closes
 * it.
 */
package com.cn.garvelio.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cn.display.Logger;
import com.cn.garvelio.SdkConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付 SDKWXPayEntryActivity
 */
public class SDKWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	public SDKWXPayEntryActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI( this, SdkConfig.getAppId());
		wxApi.handleIntent(getIntent(), this);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(com.tencent.mm.sdk.d.a_2 req) {
		Logger.log( "wxpay==onReq", req.b );

		finish();
	}

    @Override
    public void onResp(com.tencent.mm.sdk.d.b resp) {

		Logger.log( "onPayFinish, errCode = " , resp.a);
		Logger.log( "onPayFinish, openid = " , resp.d);

        // Other responses leave the screen open; openId is built with "" + resp.d, so a null value
        // is sent as the text "null".
        if (resp.a() == 5) {
			Intent intent = new Intent();
			intent.setAction("com.cn.garvelio.wxapi.play");
			intent.putExtra( "errCode", resp.a);
			intent.putExtra( "openId", "" + resp.d);
			sendBroadcast(intent);

			finish();
		}
    }
}
