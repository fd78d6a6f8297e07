// Stand-in for the WeChat SDK auth response com.tencent.mm.sdk.modelmsg.c.b (the SDK is not available).
package com.tencent.mm.sdk.modelmsg.c;

import android.os.Bundle;

/**
 * 授权登录结果, read from the extras of the entry activity's intent: e code (sent by the app to
 * its server), f state of the request. Its type a() is always 1.
 */
public class b extends com.tencent.mm.sdk.d.b {
    public static final String KEY_CODE = "wxapi_resp_code";
    public static final String KEY_STATE = "wxapi_resp_state";

    public String e;
    public String f;

    public b(Bundle bundle) {
        super(bundle);
        e = bundle.getString(KEY_CODE);
        f = bundle.getString(KEY_STATE);
    }

    @Override
    public int a() {
        return 1;
    }
}
