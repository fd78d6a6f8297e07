/*
 * Drives the socket heartbeat. When the action equals HEART_ACTION_PREFIX plus an app-specific
 * suffix, it sends one heartbeat through SocketManager and then asks HeartbeatScheduler to start
 * the heartbeat again.
 */
package com.cn.melritia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn.display.Logger;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.util.AppUtil;
import com.cn.melritia.util.HeartbeatScheduler;
import com.cn.nineshowslibrary.util.StringUtils;

/**
 * 发送心跳包
 * @ClassName: HeartPackageReceiver 
 */
public class HeartPackageReceiver extends BroadcastReceiver {

	public static String HEART_ACTION_PREFIX = "socket.heart.action";
	public String actionSuffix;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("intent.getAction()", intent.getAction());
		// The suffix is looked up on the first broadcast and cached in actionSuffix; later
		// broadcasts to the same instance reuse it.
		if (StringUtils.isEmpty(actionSuffix)) {
			actionSuffix = AppUtil.getActionSuffix(context.getApplicationContext());
		}
		if (intent.getAction().equals(HEART_ACTION_PREFIX + actionSuffix)) {
			SocketManager.getInstance(context.getApplicationContext()).sendHeartbeat();
			HeartbeatScheduler.getInstance(context.getApplicationContext()).startHeartbeat();
		}
	}
}
