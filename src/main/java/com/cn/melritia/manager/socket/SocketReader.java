/*
 * Reads incoming packets on a pool thread until stopped. Each non-blank string goes to the handler
 * as 100020, and an unexpected read error is reported once as 100021 before the loop exits.
 */
package com.cn.melritia.manager.socket;

import android.os.Handler;
import android.os.Message;

import com.cn.display.Logger;
import com.cn.melritia.manager.socket.codec.PacketReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Socket接收线程。
 */
public class SocketReader implements Runnable {
	private InputStream input;
	/**
	 * volatile so that a stop() from another thread is seen at the next loop check or in the catch
	 * block.
	 */
	private volatile boolean stopped;
	private Handler handler;
	
	public SocketReader(InputStream input, Handler handler) {
		this.input = input;
		this.handler = handler;
	}
	
	public boolean isStopped() {
		return stopped;
	}

	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		Logger.debug("run");
		openAccount();
	}
	
	private void openAccount() {
		while(!stopped) {
			//读取报文
			String DataString ;
			try {
				DataString = PacketReader.readString(input);
			} catch (IOException e) {
				// closeSocket stops the reader before closing its stream: that is no read failure
				if (stopped) {
					return;
				}
				e.printStackTrace();
				Message msg = handler.obtainMessage();
				msg.what = 100021;
				// dispatchMessage runs the handler code on this reader thread, not on the
				// handler's looper.
				handler.dispatchMessage(msg);
				return;
			}
			if ((DataString != null) && !"".equals(DataString.trim())) {
				Message msg = handler.obtainMessage();
				msg.what = 100020;
				msg.obj = DataString;
				handler.dispatchMessage(msg);
			}
		}
	}
}
