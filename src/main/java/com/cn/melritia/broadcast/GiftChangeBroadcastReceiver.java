/*
 * Passes the isShowGiftTip boolean from a fixed "com.updateFreeGift" broadcast to a
 * FreeGiftListener. The call happens only when the action matches and the extras contain that key.
 * The listener is a public field with no constructor argument, so it has to be assigned before a
 * matching broadcast arrives.
 */
package com.cn.melritia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 免费礼物变化广播
 * @ClassName: GiftChangeBroadcastReceiver 
 */
public class GiftChangeBroadcastReceiver extends BroadcastReceiver {

	public FreeGiftListener listener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.updateFreeGift")
				&& intent.getExtras()!=null && intent.getExtras().containsKey("isShowGiftTip")) {
			listener.onGiftTipChanged(intent.getExtras().getBoolean("isShowGiftTip"));
		}
	}

	public interface FreeGiftListener{
		public void onGiftTipChanged(boolean isShowGiftTip);
	}
	
}
