/*
 * Starts an Alipay payment from a prepared PayInfo and reports the outcome on the thread whose
 * looper backs the handler. pay2 joins the order fields from buildOrderInfo, the URL-encoded
 * signature and the sign type into one request string, then runs PayTask.pay on a new thread. The
 * result string returns as message 1 to PayHandler, which parses it with PayResult, shows a toast
 * for the status and calls the optional PayCallback. The context is cast to Activity for PayTask,
 * and a callback must be set before the result arrives for it to be called.
 */
package com.cn.garvelio.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cn.display.Logger;
import com.cn.garvelio.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class AlipayPayer {

    private PayHandler  handler;


    private PayInfo     payInfo;
    private Context     context;

    private String      signText = "";


    private PayCallback payCallback;

    public AlipayPayer (Context context, PayInfo payInfo) {
        this.context = context;
        this.payInfo = payInfo;

        // A Handler created this way binds to the constructing thread's Looper, so the payer must
        // be built on a thread that has one, usually the main thread.
        handler = new PayHandler(this);
    }

    // 支付宝支付，签名取自 PayInfo
    public void pay2() {
        // 订单
        String orderInfo = buildOrderInfo();
        // 订单的 RSA 签名
        String sign = payInfo.getSign();
        Logger.log("服务器sign", payInfo.getSign());

        Logger.log("orderInfo", orderInfo);


        // UTF-8 is always supported, so the catch is not expected to run; if it did, the signature
        // would be sent unencoded.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The local shadows the field and yields, for example,
        // partner="p"&…&it_b_pay="x"&sign="<encoded>"&sign_type="RSA"; only the sign value is
        // URL-encoded.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        Logger.log("payInfo", payInfo );

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity)context);
                // 调用支付宝SDK
                String result = alipay.pay(payInfo);

                // what = 1 is the code that handleMessage treats as a payment result.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在新线程中调用支付宝
        Thread payThread = new Thread(payRunnable);
        // PayTask.pay returns only when the payment flow ends, so it runs off the calling thread,
        // and its result crosses back through the handler.
        payThread.start();
    }

    /**
     * 设置支付回调
     * @param payCallback
     */
    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    // 拼接订单信息
    public String buildOrderInfo() {
        StringBuilder sb = new StringBuilder();

        // Every value is wrapped in double quotes and joined with &. A null string getter appends
        // the text null, and paymentType, an int, appends as digits.
        sb.append("partner=\"").append(payInfo.getPartner()).append("\"");
        sb.append("&seller_id=\"").append(payInfo.getSellerId()).append("\"");
        sb.append("&out_trade_no=\"").append(payInfo.getOutTradeNo()).append("\"");
        sb.append("&subject=\"").append(payInfo.getSubject()).append("\"");
        sb.append("&body=\"").append(payInfo.getBody()).append("\"");
        sb.append("&total_fee=\"").append(payInfo.getTotalFee()).append("\"");
        sb.append("&notify_url=\"").append(payInfo.getNotifyUrl()).append("\"");
        sb.append("&service=\"").append(payInfo.getService()).append("\"");
        sb.append("&payment_type=\"").append(payInfo.getPaymentType()).append("\"");
        sb.append("&_input_charset=\"").append(payInfo.getInputCharset()).append("\"");
        sb.append("&it_b_pay=\"").append(payInfo.getItBPay()).append("\"");

        return sb.toString();
    }

    // RSA签名类型参数
    public String getSignType() {
        // Returns sign_type="RSA", which is the final segment of the request built in pay2.
        return "sign_type=\"" + "RSA" + "\"";
    }

    /**
     * onPaySuccess fires only for status 9000. onPayFinished fires for every other status,
     * including 8000, which means the payment is still pending.
     */
    public interface PayCallback {
        void onPaySuccess();
        void onPayFinished();
    }

    private static class PayHandler extends Handler {

        /**
         * The reference is weak, so a queued result message does not keep the payer reachable.
         */
        WeakReference<AlipayPayer> activityRef;

        public PayHandler (AlipayPayer activity) {
            activityRef = new WeakReference<AlipayPayer>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AlipayPayer activity = activityRef.get();

            switch (msg.what) {
                case 1: { // 支付结果
                    PayResult payResult = new PayResult((String)msg.obj);
                    Logger.log(payResult);
                    payResult.getResult();

                    activity.buildOrderInfo();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity.context, activity.context.getString(R.string.social_sdk_toast_pay_succeed),
                                Toast.LENGTH_SHORT).show();

                        if (activity.payCallback != null)
                            activity.payCallback.onPaySuccess();

                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activity.context, activity.context.getString(R.string.social_sdk_toast_pay_inConfirmation), Toast.LENGTH_SHORT).show();

                        }
                        else if(TextUtils.equals(resultStatus, "6002")) {
                            Toast.makeText(activity.context, activity.context.getString(R.string.social_sdk_toast_pay_networkFail), Toast.LENGTH_SHORT).show();
                        }
                        else if(TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(activity.context, activity.context.getString(R.string.social_sdk_toast_pay_cancel), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // 其他值按支付失败处理
                            Toast.makeText(activity.context, activity.context.getString(R.string.social_sdk_toast_pay_fail) + payResult.getMemo(), Toast
                                    .LENGTH_SHORT).show();
                        }

                        if (activity.payCallback != null)
                            activity.payCallback.onPayFinished();
                    }
                    break;
                }
                case 2: {

                    Toast.makeText(activity.context, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }

            }
        }
    }

}
