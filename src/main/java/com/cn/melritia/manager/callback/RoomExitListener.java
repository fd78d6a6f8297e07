/*
 * Outcome of leaving a room, one method per result.
 */
package com.cn.melritia.manager.callback;

/**
 * 离开房间的结果
 */
public interface RoomExitListener {
	void onExitSuccess();

	void onExitFailed();
}
