/*
 * Registration screen that, after a login, returns isLogin true to its caller and closes.
 */
package com.cn.melritia.activity;

import android.content.Intent;

/**
 * 强制登录页-注册
 * 
 */
public class ForceRegisterActivity extends RegisterActivity {

	@Override
	public void onLoginSuccess() {
		Intent intent = new Intent();
		intent.putExtra("isLogin", true);
		setResult(RESULT_CANCELED, intent);
		unregisterActivity();
	}
}
