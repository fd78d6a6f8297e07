// Stand-in for the WeChat SDK base request com.tencent.mm.sdk.d.a_2 (the SDK is not available).
package com.tencent.mm.sdk.d;

/**
 * Base of every request sent to WeChat: a = transaction, b = openid.
 */
public abstract class a_2 {
    public String a;
    public String b;
}
