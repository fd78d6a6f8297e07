/*
 * Callbacks through which the login manager reports the HTTP login result, the Forgery login
 * result and each stage of the IM socket connection.
 */
package com.cn.melritia.manager.callback;

/**
 * 登录管理者的回调：HTTP登录结果与IM连接状态
 */
public interface LoginCallback {
	void onLoginSuccess();

	void onLoginFailed(String msg);

	/**
	 * 特殊的登录失败（状态3169），type为登录类型
	 */
	void onLoginFailedWithStatus(int type, String msg);

	void onForgeryLoginSuccess();

	void onForgeryLoginFailed();

	/**
	 * IM验证失败，登录状态已清除
	 */
	void onLogout();

	/**
	 * IM验证成功
	 */
	void onSocketConnected();

	void onSocketReadFailed();

	void onSocketConnectFailed();
}
