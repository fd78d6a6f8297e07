// Stand-in for the WeChat SDK pay request com.tencent.mm.sdk.e.a_2 (the SDK is not available).
package com.tencent.mm.sdk.e;

/**
 * 支付请求: c appId, d partnerId, e prepayId, f nonceStr, g timeStamp, h packageValue, i sign.
 */
public class a_2 extends com.tencent.mm.sdk.d.a_2 {
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
}
