/*
 * Outcome of joining a room, one method per result.
 */
package com.cn.melritia.manager.callback;

/**
 * 加入房间的结果
 */
public interface RoomJoinCallback {
	void onJoinSuccess();

	void onJoinFailed();
}
