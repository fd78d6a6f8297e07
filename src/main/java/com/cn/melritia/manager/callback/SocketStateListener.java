/*
 * Receives connection results and read failures from the socket layer.
 */
package com.cn.melritia.manager.callback;

/**
 * socket的连接状态监听
 */
public interface SocketStateListener {
	void onConnected();
	
	void onConnectFailed();
	
	void onReadFailed();
}
