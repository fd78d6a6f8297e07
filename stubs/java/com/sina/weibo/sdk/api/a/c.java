// Stand-in for the Weibo SDK share response com.sina.weibo.sdk.api.a.c (the SDK is not available).
package com.sina.weibo.sdk.api.a;

import android.os.Bundle;

/**
 * Answer of Weibo to a share: b = error code (0 ok, 1 cancelled, 2 failed), c = error message.
 */
public class c {
    static final String KEY_ERR_CODE = "weibo_resp_errcode";
    static final String KEY_ERR_MSG = "weibo_resp_errmsg";
    static final String KEY_TRANSACTION = "weibo_resp_transaction";

    public int b;
    public String c;

    c(Bundle bundle) {
        b = bundle.getInt(KEY_ERR_CODE);
        c = bundle.getString(KEY_ERR_MSG);
    }
}
