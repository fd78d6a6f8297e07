package com.cn.melritia.callback;

/**
 * Implemented by the host of the retrieve-password fragments: the result of each step.
 */
public interface LoginResultListener {

	void onPhoneAccountConfirmed(String account);

	void onEmailAccountConfirmed(String account, String contentUrl);

	void onCodeVerified(String userName, boolean isPhone, String code);
}
