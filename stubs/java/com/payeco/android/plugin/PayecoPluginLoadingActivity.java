// Stand-in for the Payeco (易联) payment plugin screen com.payeco.android.plugin.PayecoPluginLoadingActivity (the plugin is not available).
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Started with the extras upPay.Req (order JSON), Broadcast (answer action) and Environment. It
 * answers at once with a broadcast of that action carrying upPay.Rsp and closes. No money moves:
 * the answer is the user backing out (respCode W101) unless a test called
 * {@link #setStatus(String)} for the next payment; Status "02" = paid, with the order's
 * MerchOrderId and Amount.
 */
public class PayecoPluginLoadingActivity extends Activity {

    private static String nextStatus;

    /**
     * Test hook: the Status answered to the next payment only ("02" paid, "01" not paid ...);
     * null means the user backs out.
     */
    public static synchronized void setStatus(String status) {
        nextStatus = status;
    }

    private static synchronized String takeStatus() {
        String status = nextStatus;
        nextStatus = null;
        return status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String action = request.getStringExtra("Broadcast");
        String status = takeStatus();
        String order = request.getStringExtra("upPay.Req");
        JSONObject answer = new JSONObject();
        try {
            if (status == null) {
                answer.put("respCode", "W101");
                answer.put("respDesc", "用户取消支付");
            } else {
                JSONObject orderJson = new JSONObject(order == null ? "" : order);
                answer.put("MerchOrderId", orderJson.optString("MerchOrderId"));
                answer.put("Amount", orderJson.optString("Amount"));
                answer.put("PayTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
                answer.put("Status", status);
            }
        } catch (JSONException e) {
            answer = new JSONObject();
            try {
                answer.put("respCode", "E101");
                answer.put("respDesc", "订单信息错误");
            } catch (JSONException ignored) {
            }
        }
        if (action != null) {
            Intent broadcast = new Intent(action);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("upPay.Rsp", answer.toString());
            sendBroadcast(broadcast);
        }
        finish();
    }
}
