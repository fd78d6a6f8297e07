// Stand-in for the WeChat SDK share request com.tencent.mm.sdk.modelmsg.d.a_2 (the SDK is not available).
package com.tencent.mm.sdk.modelmsg.d;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

/**
 * 分享请求: c message, d scene (0 chat, 1 moments).
 */
public class a_2 extends com.tencent.mm.sdk.d.a_2 {
    public WXMediaMessage c;
    public int d;
}
