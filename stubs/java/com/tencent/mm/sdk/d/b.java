// Stand-in for the WeChat SDK base response com.tencent.mm.sdk.d.b (the SDK is not available).
package com.tencent.mm.sdk.d;

import android.os.Bundle;

/**
 * Base of every answer from WeChat: a() = type (1 auth, 2 share, 5 pay), a = error code (0 ok,
 * -1 failed, -2 cancelled by the user), c = transaction of the request, d = openid. The answer
 * travels in the extras of the intent that starts the app's wxapi entry activity, under the KEY_
 * names below.
 */
public class b {
    public static final String KEY_TYPE = "wxapi_resp_type";
    public static final String KEY_ERR_CODE = "wxapi_resp_errcode";
    public static final String KEY_TRANSACTION = "wxapi_resp_transaction";
    public static final String KEY_OPEN_ID = "wxapi_resp_openid";

    public int a;
    public String c;
    public String d;

    private int type;

    public b(Bundle bundle) {
        type = bundle.getInt(KEY_TYPE);
        a = bundle.getInt(KEY_ERR_CODE);
        c = bundle.getString(KEY_TRANSACTION);
        d = bundle.getString(KEY_OPEN_ID);
    }

    public int a() {
        return type;
    }
}
