// Stand-in for the WeChat SDK api com.tencent.mm.sdk.openapi.IWXAPI (the SDK is not available).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(com.tencent.mm.sdk.d.a_2 req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
