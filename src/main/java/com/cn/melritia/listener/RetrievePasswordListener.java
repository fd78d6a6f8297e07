package com.cn.melritia.listener;

/**
 * Implemented by RetrievePasswordActivity: the steps of retrieving a password.
 */
public interface RetrievePasswordListener {

	void onPhoneStep(String userName);

	void onEmailStep(String userName, String userEmail);

	void onNewPasswordStep(String userName, boolean isPhone, String remindCode);
}
