// Stand-in for the WeChat SDK callback com.tencent.mm.sdk.openapi.IWXAPIEventHandler (the SDK is not available).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(com.tencent.mm.sdk.d.a_2 req);

    void onResp(com.tencent.mm.sdk.d.b resp);
}
