// Stand-in for the WeChat SDK auth request com.tencent.mm.sdk.modelmsg.c.a_2 (the SDK is not available).
package com.tencent.mm.sdk.modelmsg.c;

/**
 * 授权登录请求: c scope, d state.
 */
public class a_2 extends com.tencent.mm.sdk.d.a_2 {
    public String c;
    public String d;
}
