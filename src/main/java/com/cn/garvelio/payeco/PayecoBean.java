/*
 * Keeps the Payeco order from the server as its own JSON object. fromJson copies every top-level
 * key into params, setAmount replaces the "Amount" entry, and buildParams copies params into a new
 * object for the plugin request.
 */
package com.cn.garvelio.payeco;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 易联支付订单：服务器下单后返回的"ecopay"对象，原样作为插件请求参数 upPay.Req 发给易联插件。
 * 金额在 "Amount" 键下。
 */
public class PayecoBean {

    /**
     * Starts empty, so getAmount and buildParams also work on a bean made with new.
     */
    private JSONObject params = new JSONObject();

    /**
     * A null object gives null. The keys are copied as they are.
     */
    public static PayecoBean fromJson(JSONObject json) {
        if (json == null)
            return null;

        PayecoBean bean = new PayecoBean();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                bean.params.put(key, json.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    public String getAmount() {
        // Returns an empty string when no "Amount" key exists.
        return params.optString("Amount");
    }

    public void setAmount(String amount) {
        try {
            params.put("Amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插件请求参数
     */
    public JSONObject buildParams() {
        // Builds a new object on every call, so keys that the caller adds to or removes from the
        // result do not change params.
        JSONObject json = new JSONObject();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                json.put(key, params.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
