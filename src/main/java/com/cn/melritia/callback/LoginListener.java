package com.cn.melritia.callback;

/**
 * Implemented by the hosts of the register, retrieve-password and login-result fragments.
 */
public interface LoginListener {

	/** Registration succeeded: user name, password, whether it is a phone number, user id. */
	void onRegisterSuccess(String userName, String password, boolean isPhone, String userId);

	void onLoginSucceed();

	/** Shows the login result with user name and password (empty: start again). */
	void showResultLogin(String userName, String password);
}
