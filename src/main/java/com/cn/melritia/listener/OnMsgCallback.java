package com.cn.melritia.listener;

/**
 * Implemented by the screens that host the information (messages) fragment.
 */
public interface OnMsgCallback {

	/** The unread state of the messages may have changed. */
	void refreshMsgState();
}
