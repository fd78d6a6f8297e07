package com.cn.melritia.listener;

/**
 * Implemented by RetrievePasswordActivity.
 */
public interface ReloginListener {

	/** Logs in again with user name and password. */
	void onRelogin(Object... abj);

	void onLoginSuccess();
}
