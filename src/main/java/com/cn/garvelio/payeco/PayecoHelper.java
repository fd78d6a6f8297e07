/*
 * Registers a broadcast receiver when constructed, launches the Payeco plugin activity with a JSON
 * order request, and turns the JSON reply broadcast into toasts and a PayecoCallback result.
 * Because the constructor registers the receiver, it is already listening by the time startPayment
 * tells the plugin which action to broadcast on. The receiver checks the action, reads the reply
 * from the intent extras and passes it to handleResponse, which chooses between onFailure and
 * onSuccess. unregisterReceiver ends listening and clears the receiver, so calling it again does
 * nothing.
 */
package com.cn.garvelio.payeco;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.cn.garvelio.R;
import com.cn.display.Logger;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 易联支付帮助类
 */
public class PayecoHelper {
    /**
     * 客户端上下文
     */
    private Context context;
    /**
     * broadcast接收器
     */
    private BroadcastReceiver receiver;

    /**
     * 易联支付回调接口
     */
    private PayecoCallback callback;

    /**
     * setup runs right away, so the receiver is registered before any payment can be started.
     */
    public PayecoHelper(Context context, PayecoCallback callback) {
        this.context = context;
        this.callback = callback;
        setup();
    }


    /**
     * 初始化
     */
    private void setup() {
        // The receiver must be created first, because registerReceiver passes the receiver field
        // to the context.
        createReceiver();
        registerReceiver();
    }

    /**
     * 创建接收器
     */
    private void createReceiver() {
        // handleResponse uses the helper's own context field, not the context parameter of
        // onReceive.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 判断广播名称
                String action = intent.getAction();
                // 注册和发送广播不一致，取消广播处理
                if (!"com.merchant.demo.broadcast".equals(action)) {
                    // A broadcast with any other action is logged and dropped, and no callback is
                    // invoked.
                    Logger.error("接收到广播，但与注册的名称不一致", action);
                    return;
                }
                // 获取广播内容
                Bundle bundle = intent.getExtras();
                // The plugin's reply is read under "upPay.Rsp", while the request is sent under
                // "upPay.Req" in startPayment.
                String message = bundle.getString("upPay.Rsp");
                Logger.debug("接收到广播内容：", message);
                // 显示支付结果
                handleResponse(message);
            }
        };
    }

    /**
     * Checks respCode first, then Status. A reply with respCode "W101" gets the cancel toast, and
     * any code other than "0000" gets an error toast; both call onFailure. A reply with "0000" or
     * no respCode falls through, and only a Status key leads to a callback. For example,
     * {"respCode":"0000","MerchOrderId":"A1","Amount":"10","Status":"02"} builds {订单号=A1, 金额=10元,
     * 交易状态=已支付} and calls onSuccess(map, "A1").
     */
    private void handleResponse(String resp) {
        HashMap<String, String> resultMap = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(resp);
            Logger.debug(resp);
            // 解析响应内容
            // 1. 异常响应，出错信息
            if (obj.has("respCode")) {
                String errCode = obj.getString("respCode");
                if ("W101".equals(errCode)) {
                    Toast.makeText(context, context.getString(R.string.social_sdk_toast_pay_cancel), Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        this.callback.onFailure();
                    }
                    return;
                }
                if (!"0000".equals(errCode)) {
                    // If respDesc is absent, getString throws JSONException, which skips both the
                    // toast and the callback.
                    String errMsg = obj.getString("respDesc");
                    Toast.makeText(context, "错误码:" + errCode + "\n错误消息:" + errMsg, Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
            }
            // 2. 正确响应，订单信息
            // 2.1 付款请求，统一显示支付结果信息
            if (obj.has("MerchOrderId"))
                resultMap.put("订单号", obj.getString("MerchOrderId"));
            // The amount string is kept as sent, with the currency unit appended, so "10" becomes
            // "10元".
            if (obj.has("Amount"))
                resultMap.put("金额", obj.getString("Amount") + "元");
            if (obj.has("PayTime"))
                resultMap.put("交易时间", obj.getString("PayTime"));
            if (obj.has("Status")) {
                // Status codes outside 01 to 12 leave this empty, and the empty text is still
                // stored and shown.
                String strStatus = "";
                if ("01".equals(obj.getString("Status")))
                    strStatus = "未支付";
                if ("02".equals(obj.getString("Status")))
                    strStatus = "已支付";
                if ("03".equals(obj.getString("Status")))
                    strStatus = "已退款(全额撤销/冲正)";
                if ("04".equals(obj.getString("Status")))
                    strStatus = "已过期";
                if ("05".equals(obj.getString("Status")))
                    strStatus = "已作废";
                if ("06".equals(obj.getString("Status")))
                    strStatus = "支付中";
                if ("07".equals(obj.getString("Status")))
                    strStatus = "退款中";
                if ("08".equals(obj.getString("Status")))
                    strStatus = "已被商户撤销";
                if ("09".equals(obj.getString("Status")))
                    strStatus = "已被持卡人撤销";
                if ("10".equals(obj.getString("Status")))
                    strStatus = "调账-支付成功";
                if ("11".equals(obj.getString("Status")))
                    strStatus = "调账-退款成功";
                if ("12".equals(obj.getString("Status")))
                    strStatus = "已退货";
                resultMap.put("交易状态", strStatus);
                Toast.makeText(context, "交易状态:" + strStatus, Toast.LENGTH_SHORT).show();
                // Only status "02" counts as success; every other status, including unrecognised
                // ones, calls onFailure.
                if ("02".equals(obj.getString("Status"))) {
                    if (callback != null) {
                        // optString returns an empty string when MerchOrderId is absent, so
                        // onSuccess still receives a non-null order id.
                        callback.onSuccess(resultMap,obj.optString("MerchOrderId"));
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, and neither callback method runs.
            e.printStackTrace();
        }

    }


    /**
     * 注册接收器
     */
    public void registerReceiver() {
        // 1. 注册receiver
        IntentFilter filter = new IntentFilter();
        // This action must match both the check in onReceive and the "Broadcast" extra set in
        // startPayment.
        filter.addAction("com.merchant.demo.broadcast");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        this.context.registerReceiver(receiver, filter);
    }

    /**
     * 启动支付
     * @param payecoBean
     */
    public void startPayment(PayecoBean payecoBean) {
        // The request JSON comes from the bean and is passed to the plugin unchanged under
        // "upPay.Req".
        String requestJson = payecoBean.buildParams().toString();
        Logger.debug("请求易联支付插件，参数", requestJson);
        // 2. 启动插件
        Intent intent = new Intent(context, PayecoPluginLoadingActivity.class);
        // 订单信息
        intent.putExtra("upPay.Req",requestJson);
        // 接收应答广播
        intent.putExtra("Broadcast", "com.merchant.demo.broadcast");
        intent.putExtra("Environment", "01");
        context.startActivity(intent);
    }

    /**
     * 注销接收器
     */
    public void unregisterReceiver() {
        // The null check and the reset below let repeated calls pass without unregistering twice.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }


    /**
     * 易联支付回调接口
     */
    public interface PayecoCallback {
        /**
         * Called for cancellation, error codes and every non-"02" status.
         */
        void onFailure();

        /**
         * resultMap holds the display labels and values built in handleResponse; orderId is
         * MerchOrderId, or empty if it is absent.
         */
        void onSuccess(HashMap<String, String> resultMap, String orderId);
    }
}
