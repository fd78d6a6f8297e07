/*
 * Shows a dialog-style screen after the session ends abnormally and lets the user either log out
 * or log in again. On creation it closes the launch screen by class name and marks the member as
 * logged out. Either button then wipes the stored account fields, broadcasts the login-state
 * change action with a "logout" or "reLogin" extra, and unregisters the activity.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

/**
 * 异常退出
 */
public class AbnormalExitActivity extends YActivity {

	
	/**
	 * 发送退出或重新登录广播
	 */
	private void sendExitBroadcast(boolean b) {
		// Receivers of the login-state change action tell the two choices apart by which boolean
		// extra is present; only one of the two is ever put.
		Intent intent = new Intent();
		intent.setAction(AppInfoUtil.getLoginStateChangeAction(this));
		if (b) {
			intent.putExtra("reLogin", true);
		} else {
			intent.putExtra("logout", true);
		}
		sendBroadcast(intent);
	}

	/**
	 * Resets stored account state to signed-out defaults: both login flags false, login type 0,
	 * token, uid and icon blank, gold and level zero.
	 */
	private void clearUserData() {
		MemberPrefs.getInstance(this).setIfUserLogin(false);
		MemberPrefs.getInstance(this).setLogin(false);
		MemberPrefs.getInstance(this).setLoginType(0);
		MemberPrefs.getInstance(this).setToken("");
		UserInfoPrefs.getInstance(this).putString(
				"uid", "");
		UserInfoPrefs.getInstance(this).putString(
				"icon", "");
		UserInfoPrefs.getInstance(this).putLong(
				"newGold", 0L);
		UserInfoPrefs.getInstance(this).putInt(
				"level", 0);
	}

	@Override
	public void setSystemBar(int color) {
		// 不设置系统栏
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns without calling super.onKeyDown, so the default back handling never starts
		// and the two buttons remain the way out.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_abnormal_exit);
		MelritiaApplication.getInstance().finishActivity("com.cn.melritia.LaunchActivity");
		MemberPrefs.getInstance(this).setLogin(false);
		registerActivity();
		bindBackButton();
	}

	@Override
	protected void bindBackButton() {
		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearUserData();
				sendExitBroadcast(false);
				unregisterActivity();
			}
		});
		TextView reLogin = (TextView) findViewById(R.id.reLogin);
		reLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearUserData();
				sendExitBroadcast(true);
				unregisterActivity();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
