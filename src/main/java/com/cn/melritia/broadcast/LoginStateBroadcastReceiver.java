/*
 * Translates the login-state-change action into one LoginStateListener call, chosen by which key
 * the extras contain. Keys are checked in the order reLogin, loginSucceed, nowRegister, logout, so
 * when several are present only the first one found fires. Extras with none of these keys call
 * nothing.
 */
package com.cn.melritia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn.melritia.util.AppInfoUtil;

/**
 * 登录信息接收器
 */
public class LoginStateBroadcastReceiver extends BroadcastReceiver {

	private LoginStateListener listener;

	public LoginStateBroadcastReceiver(LoginStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(
				AppInfoUtil.getLoginStateChangeAction(context))) {
			if (intent.getExtras().containsKey("reLogin")) {// 从后台登录过来，自动登录
				listener.onReLogin();
			} else if (intent.getExtras().containsKey("loginSucceed")) {// 登录成功
				listener.onLoginSucceed();
			} else if (intent.getExtras().containsKey("nowRegister")) {// 注册成功
				listener.onRegistered();
			} else if (intent.getExtras().containsKey("logout")) {// 注销成功
				listener.onLogout();
			}
		}

	}

	public interface LoginStateListener {
		/**
		 * 从后台又回到了应用，自动登录
		 */
		public void onReLogin();

		/**
		 * 登录成功
		 */
		public void onLoginSucceed();
		/**
		 * 注册成功
		 */
		public void onRegistered();
		
		/**
		 * 注销成功
		 */
		public void onLogout();
	}
}
