/*
 * Receives the com.cn.garvelio.wxapi.play broadcast and maps its errCode extra to one
 * PayResultListener call. Code 0 reports success with the openId extra, -2 reports a user cancel,
 * and -1 reports an error.
 */
package com.cn.garvelio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 微信支付结果广播
 */
public class WXPayResultBroadcast extends BroadcastReceiver {

    private PayResultListener listener;

    public WXPayResultBroadcast(PayResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null)
            return;

        if ("com.cn.garvelio.wxapi.play".equals(intent.getAction())) {
            // getInt returns 0 when errCode is absent, which this switch then treats as success.
            int errCode = intent.getExtras().getInt("errCode");
            final String openId = intent.getExtras().getString("openId");
            switch (errCode) {
                case 0: // 成功
                    listener.onPaySuccess(openId);
                    break;

                case -2: // 用户取消
                    listener.onUserCancel();
                    break;


                case -1: // 一般错误
                    listener.onPayError();
                    break;

                // Any other code is dropped without notifying the listener.
                default:

                    break;
            }
        }
    }

    /**
     * 支付结果回调
     */
    public interface PayResultListener {
        /**
         * 支付成功
         */
        void onPaySuccess(String openId);

        /**
         * 支付失败
         */
        void onPayError();

        /**
         * 用户取消
         */
        void onUserCancel();
    }
}
