/*
 * Turns the attention-update succeed and fail actions, each resolved per context by AppInfoUtil,
 * into onAttentionUpdated or onAttentionUpdateFailed on the listener given to the constructor. It
 * receives the result broadcasts that GetAttentionBroadcastReceiver sends. Any other action is
 * ignored, and so are both actions while the listener is null.
 */
package com.cn.melritia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn.melritia.util.AppInfoUtil;

/**
 * 关注列表更新结果通知
 */
public class UpdateAttentionResultBroadcastReceiver extends BroadcastReceiver {

    private AttentionResultListener listener;

    public UpdateAttentionResultBroadcastReceiver(AttentionResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AppInfoUtil.getUpdateAttentionSucceedAction(context))) {
            if (listener != null) {
                listener.onAttentionUpdated();
            }
        } else if (intent.getAction().equals(AppInfoUtil.getUpdateAttentionFailAction(context))) {
            if (listener != null) {
                listener.onAttentionUpdateFailed();
            }
        }
    }

    /**
     * On success, GetAttentionBroadcastReceiver has already stored the new list in
     * MelritiaApplication.anchorList.
     */
    public interface AttentionResultListener {

        /**
         * 关注更新成功
         */
        public void onAttentionUpdated();

        /**
         * 关注更新失败
         */
        public void onAttentionUpdateFailed();
    }

}
