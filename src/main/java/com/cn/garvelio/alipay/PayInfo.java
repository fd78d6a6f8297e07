/*
 * Plain holder for the values an Alipay order needs. AlipayPayer.buildOrderInfo reads each getter
 * into the order string, and getSign supplies the signature that pay2 attaches. Strings start null
 * and paymentType starts at 0. Nothing is validated here, so any string field left unset appears
 * as the text null in the order.
 */
package com.cn.garvelio.alipay;

/**
 * 支付所需要的数据
 */
public class PayInfo {
    private String partner;
    private String sellerId;
    private String outTradeNo;
    private String subject;
    private String body;

    /**
     * The fee is kept as a String so that it is appended verbatim; a value such as 0.01 keeps its
     * exact format.
     */
    private String  totalFee;
    private String  notifyUrl;
    private String  service;
    /**
     * This is the only non-string field; it is appended as plain digits.
     */
    private int paymentType;
    private String  inputCharset;
    private String  itBPay;

    /**
     * The signature arrives already computed; pay2 only URL-encodes it before appending it.
     */
    private String sign;

    public String getPartner() {
        return partner;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setInputCharset(String inputCharset) {
        this.inputCharset = inputCharset;
    }

    public String getInputCharset() {
        return inputCharset;
    }

    public void setItBPay(String itBPay) {
        this.itBPay = itBPay;
    }

    public String getItBPay() {
        return itBPay;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
