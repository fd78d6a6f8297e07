/*
 * Registers the app id from SdkConfig with WeChat whenever this receiver gets a broadcast; the API
 * is created with a null id, so registerApp supplies it.
 */
package com.cn.garvelio.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn.garvelio.SdkConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI wxapi = WXAPIFactory.createWXAPI( context,
				null);
		wxapi.registerApp( SdkConfig.getAppId());
	}

}
