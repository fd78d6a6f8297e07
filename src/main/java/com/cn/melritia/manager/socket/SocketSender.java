/*
 * Writes one string to the socket as a length-prefixed gzip frame on a pool thread. Any failure is
 * reported to the handler as 30004, carrying the funID passed in as type.
 */
package com.cn.melritia.manager.socket;

import android.os.Handler;
import android.os.Message;

import com.cn.display.Logger;
import com.cn.melritia.manager.socket.codec.HeaderEncoder;
import com.cn.melritia.util.GzipUtils;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Socket发送消息的线程，发送失败时把消息类型回传给handler
 */
public class SocketSender implements Runnable {
	private String content;
	private Handler handler;
	private int bufferSize = 1024;
	private OutputStream output;
	private int type;
	
	public SocketSender(String content, Handler handler, OutputStream output, int type){
		this.content = content;
		this.handler = handler;
		this.output = output;
		this.type = type;
	}

	@Override
	public void run() {
		try{
			// Null content is only logged: nothing is written and no failure is reported.
			if(content ==null){
				Logger.debug("send the content is null");
			}else{
				BufferedOutputStream bufferedOutput = new BufferedOutputStream(output, bufferSize * 4);
				Logger.debug("send the content",content);
				// 对总内容进行gzip压缩
				byte[] datasGzip=GzipUtils.gzipBytes(content.getBytes("UTF-8"));
				// The frame is four header bytes holding the compressed length, then the gzip
				// data. For example, 120 compressed bytes give a 124-byte packet with head in
				// slots 0 to 3.
				byte[] packet=new byte[datasGzip.length+4];
				// 4字节的长度头
				byte head[] = HeaderEncoder.intToBytes(datasGzip.length, 4);
				for(int i=0;i<packet.length; i++){
					if(i<4){
						packet[i]=head[i];
					}else{
						packet[i]=datasGzip[i-4];
					}
				}
				bufferedOutput.write(packet);
				bufferedOutput.flush();
				Logger.debug("send the content succeed");
			}
		}catch(Exception e){
			e.printStackTrace();
			Logger.debug("send the content Exception",e.getMessage());
			Logger.debug(e.getMessage());
			Message msg = handler.obtainMessage();
			msg.what = 30004;
			msg.obj = this.type;
			handler.dispatchMessage(msg);
		}
	}
}
