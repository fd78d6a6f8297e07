/*
 * Carries the Alipay order fields that the server returns after an order is placed. fromJson fills
 * them once, and after that they are only read through the getters, since the class has no
 * setters.
 */
package com.cn.garvelio.alipay;

import org.json.JSONObject;

/**
 * 服务器下单后返回的支付宝参数（"alipay"对象）：商户、收款账号、商品、回调地址和订单签名。
 * 键名与支付宝订单参数相同：partner, seller_id, subject, body, notify_url, sign
 */
public class Alipay {
    private String partner;
    private String sellerId;
    private String subject;
    private String body;
    private String notifyUrl;
    private String sign;

    /**
     * A null object gives null; missing keys give empty strings.
     */
    public static Alipay fromJson(JSONObject json) {
        if (json == null)
            return null;

        Alipay alipay = new Alipay();
        // optString gives an empty string for a missing key and never returns null, so no field of
        // an object built here is null.
        alipay.partner = json.optString("partner");
        alipay.sellerId = json.optString("seller_id");
        alipay.subject = json.optString("subject");
        alipay.body = json.optString("body");
        alipay.notifyUrl = json.optString("notify_url");
        alipay.sign = json.optString("sign");
        return alipay;
    }

    public String getPartner() {
        return partner;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getSign() {
        return sign;
    }
}
