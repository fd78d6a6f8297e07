package com.cn.melritia.listener;

/**
 * Implemented by the screens (and the home tab) that can bring the user to the login.
 */
public interface LoginCallback {

	void reLogin();
}
