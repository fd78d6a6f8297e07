/*
 * Maps three gift-related actions, each resolved through AppInfoUtil, to the matching
 * GiftInfoListener method: gift info loaded, knapsack loaded, or gift info failed. Actions
 * matching none of them are ignored, and each branch logs even when no listener is attached.
 */
package com.cn.melritia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn.display.Logger;
import com.cn.melritia.util.AppInfoUtil;

/**
 * 礼物信息接收器
 */
public class GetGiftInfoResultBReceiver extends BroadcastReceiver {

    /**
     * Public and assignable after construction, because the no-argument constructor leaves it
     * null; every callback is skipped while it is null.
     */
    public GiftInfoListener listener;

    public GetGiftInfoResultBReceiver() {

    }

    public GetGiftInfoResultBReceiver(GiftInfoListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(AppInfoUtil.getGiftInfoSucceedAction(context))) {// 获取信息成功
            Logger.debug("获取礼物信息成功");
            if (listener != null) {
                listener.onGiftInfoLoaded();
            }
        } else if (intent.getAction().equals(AppInfoUtil.getGiftBackSucceedAction(context))) {
            Logger.debug("获取礼物背包信息成功");
            if (listener != null) {
                listener.onKnapsackLoaded();
            }
        } else if (intent.getAction().equals(AppInfoUtil.getGiftInfoFailAction(context))) {//获取信息失败
            Logger.debug("获取礼物信息失败");
            if (listener != null) {
                listener.onGiftInfoFailed();
            }
        }
    }

    public interface GiftInfoListener {

        public void onGiftInfoLoaded();

        public void onKnapsackLoaded();

        public void onGiftInfoFailed();

    }
}
