/*
 * Connects a socket handed in by the caller, on whatever thread runs it, and reports the outcome
 * to the handler as message 10010 or 10011.
 */
package com.cn.melritia.manager.socket;

import android.os.Handler;

import com.cn.display.Logger;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket连接线程：连接成功发送10010，失败发送10011
 */
public class SocketConnectTask implements Runnable {
	private String host;
	private int port;
	private Socket socket;
	private Handler handler;

	public SocketConnectTask(String host, int port, Socket socket, Handler handler) {
		this.host = host;
		this.port = port;
		this.socket = socket;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// Blocks up to 15 seconds; a timeout, an unresolved host or a refused connection lands
			// in the catch, so the handler gets 10011 and no exception escapes.
			socket.connect(new InetSocketAddress(host, port), 15 * 1000);
			handler.sendEmptyMessage(10010);
		} catch (Exception e) {
			Logger.error("socket connect fail", host, port, e.getMessage());
			handler.sendEmptyMessage(10011);
		}
	}
}
