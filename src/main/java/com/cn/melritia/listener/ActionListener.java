package com.cn.melritia.listener;

/**
 * Implemented by the live room activity: the room's fragments and dialogs call it when an
 * action needs a logged-in user.
 */
public interface ActionListener {

	/** Shows the login prompt of the room. */
	void requestLogin();
}
