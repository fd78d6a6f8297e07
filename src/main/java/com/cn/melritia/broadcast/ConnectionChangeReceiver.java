/*
 * Turns a connectivity broadcast into one of two listener calls by querying the active network
 * from ConnectivityManager each time a broadcast arrives. A network that is connected or still
 * connecting counts as online and triggers onConnected. No active network, or any other state,
 * triggers onDisconnected. The network type is only logged and does not change which callback
 * fires.
 */
package com.cn.melritia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cn.display.Logger;

/**
 * 连接改变
 * @ClassName: ConnectionChangeReceiver 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	/**
	 * Set once by the constructor and may be null, in which case only the log lines run.
	 */
	private ConnectionListener listener;
	
	public ConnectionChangeReceiver(ConnectionListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
			if(listener != null){
				listener.onConnected();
			}
			Logger.debug("有网络");
			if(activeNetInfo.getType() == (ConnectivityManager.TYPE_WIFI)){
				Logger.debug("WiFi网络");
			}else if(activeNetInfo.getType() == (ConnectivityManager.TYPE_MOBILE)){
				Logger.debug("2G|3G网络");
			}
		} else {
			Logger.debug("没有网络");
			if(listener != null){
				listener.onDisconnected();
			}
		}
	}
	
	public interface ConnectionListener{
		
		/**
		 * 网络已连接
		 */
		public void onConnected();
		
		/**
		 * 网络未连接
		 */
		public void onDisconnected();
		
	}
	
}
