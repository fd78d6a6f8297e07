package com.cn.melritia.listener;

/**
 * Implemented by RegisterActivity.
 */
public interface OnLoginListener {

	/** Shows the result page: title, content, Boolean success, nickname. */
	void showLoginResult(Object... objs);

	void onLoginSuccess();
}
