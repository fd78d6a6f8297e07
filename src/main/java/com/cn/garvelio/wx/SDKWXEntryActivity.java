/*
 * Screen that WeChat returns to after a login or share request. onCreate and onNewIntent let the
 * WeChat API dispatch the intent to onReq and onResp. When the API accepts the intent, the
 * response is also rebuilt in handleIntent. Each path acts only on responses that pass its own
 * check, shows a toast and in most cases closes the screen.
 */
package com.cn.garvelio.wx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.cn.display.Logger;
import com.cn.util.ToastUtil;
import com.cn.garvelio.R;
import com.cn.garvelio.SdkConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信 SDKWXEntryActivity 分享 登录 返回界面
 */
public class SDKWXEntryActivity extends Activity implements IWXAPIEventHandler {


	private IWXAPI wxApi;
	private ProgressDialog progressDialog;

	public SDKWXEntryActivity() {
		super();
	}

	/**
	 * The try/catch means a failed string lookup or toast only prints a stack trace instead of
	 * crashing the callback.
	 */
	private void showToast( int responseId) {
		try {
			ToastUtil.showOnUiThread( this, getString( responseId));
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理微信通信返回, 进行各status的反馈
	 */
	private void handleIntent( Intent intent) {

		// The response is rebuilt from the same extras the WeChat API has just dispatched, so for
		// one intent this runs in addition to onResp.
		com.tencent.mm.sdk.modelmsg.c.b resp = new com.tencent.mm.sdk.modelmsg.c.b( intent.getExtras());
		Logger.log( "handleIntent", resp.a(), resp.c, resp.a, resp.f, resp.e);

		if ( 1 == resp.a() && null == resp.c) {// 当存在此字段时，说明是分享结果，不需要处理
			Logger.log( "登录", resp.e);
			// Reached only when resp.a() is 1 and resp.c is null; result 0 passes resp.e to
			// onAuthResult and, unlike the other cases, leaves the screen open.
			switch ( resp.a) {
				case 0:
					onAuthResult( resp.e);
					break;

				case -2: // 用户拒绝授权
					showToast( R.string.social_sdk_toast_auth_canceled);
					finish();
					break;


				default:
					try {
						ToastUtil.showOnUiThread( this, String.format(getString( R.string.social_sdk_toast_auth_failed2), resp.a));
					} catch ( Exception e) {
						e.printStackTrace();
					}
					finish();
					break;
			}
		}
	}



	/***初始化进度条**/
	private void initProgressDialog() {
		progressDialog = new ProgressDialog( this);

		progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);

		progressDialog.setMessage( getString( R.string.social_sdk_extLogin_channel_loging));

		progressDialog.setCancelable( false);

	}

	/***分享是否成功**/
	public void  onShareSuccess(){

	}

	/**
	 * 登录 token code
	 */
	public void  onAuthResult( String token){

	}

	/**
	 * 显示进度条 / 消失进度条
	 */
	public void showProgress( boolean isShow) {

		// progressDialog exists only between onCreate and onDestroy, so calling this outside that
		// span throws NullPointerException.
		if ( isShow) {
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		initProgressDialog();
		wxApi = WXAPIFactory.createWXAPI( this, SdkConfig.getAppId(), false);
		if ( wxApi.handleIntent( getIntent(), this)) {
			handleIntent( getIntent()); // 在这里处理返回值直接关闭
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( null != progressDialog) {
			progressDialog.cancel();
		}
		progressDialog = null;
	}

	@Override
	protected void onNewIntent( Intent intent) {
		super.onNewIntent( intent);
		// Stores the new intent so later getIntent calls see it rather than the one that first
		// started the screen.
		setIntent( intent);
		if ( wxApi.handleIntent( intent, this)) {
			handleIntent( intent);
		}
	}

	@Override
	public void onReq( com.tencent.mm.sdk.d.a_2 req) {
	}

	@Override
	public void onResp( com.tencent.mm.sdk.d.b resp) {
		Logger.log( "onResp", resp.a(), resp.c, resp.a);

		// Runs only when resp.a() is 2 and resp.c is set; every result in this branch ends with
		// finish.
		if ( 2 == resp.a() && null != resp.c) {// 当存在此字段时，说明是分享结果
			Logger.log( "分享", resp.a);
			switch ( resp.a) {
				case 0:// 分享成功
					showToast( R.string.social_sdk_toast_share_success);
					onShareSuccess();
					break;

				case -2: // 用户取消分享
					showToast( R.string.social_sdk_toast_share_canceled);
					break;

				default:
					try {
						ToastUtil.showOnUiThread( this, String.format( getString(R.string.social_sdk_toast_share_failed), resp.a));
					} catch ( Exception e) {
						e.printStackTrace();
					}
					break;
			}
			finish();
		}
	}

}
