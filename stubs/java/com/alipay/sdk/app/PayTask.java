// Stand-in for the Alipay SDK payment call com.alipay.sdk.app.PayTask (the SDK is not available).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay(orderInfo) blocks (call it off the main thread) and returns the Alipay answer
 * "resultStatus={..};memo={..};result={..}". No money moves: the payment is not made
 * (6001, cancelled by the user) unless a test called {@link #setResultStatus(String)} for the
 * next payment; 9000 = paid, 8000 = waiting for confirmation, 6002 = network error, 4000 =
 * failed.
 */
public class PayTask {

    private static final String NOT_PAID = "6001";
    private static String nextResultStatus = NOT_PAID;

    public PayTask(Activity activity) {
    }

    /**
     * Test hook: the result status answered to the next payment only.
     */
    public static synchronized void setResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus;
        nextResultStatus = NOT_PAID;
        return status;
    }

    public String pay(String orderInfo) {
        String status = takeResultStatus();
        String memo;
        String result = "";
        if ("9000".equals(status)) {
            memo = "";
            result = orderInfo + "&success=\"true\"";
        } else if ("8000".equals(status)) {
            memo = "正在处理中";
        } else if ("6001".equals(status)) {
            memo = "用户中途取消";
        } else if ("6002".equals(status)) {
            memo = "网络连接出错";
        } else {
            memo = "订单支付失败";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
