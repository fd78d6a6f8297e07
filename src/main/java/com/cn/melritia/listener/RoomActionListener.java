package com.cn.melritia.listener;

/**
 * Implemented by the live room activity: actions of the room managers on the current user.
 */
public interface RoomActionListener {

	/** The current user was gagged (message type 6). */
	void onManagerSet();

	/** The current user was kicked out (message type 7). */
	void onManagerCanceled();
}
