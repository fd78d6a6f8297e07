// Stand-in for the WeChat SDK api implementation behind com.tencent.mm.sdk.openapi.IWXAPI (the SDK is not available).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

/**
 * Answers each request the way WeChat does: by starting the app's activity
 * &lt;package&gt;.wxapi.WXEntryActivity (login, share) or &lt;package&gt;.wxapi.WXPayEntryActivity
 * (payment) with the answer in the intent extras; handleIntent reads it back and passes it to
 * the handler. Nothing is sent while WeChat is not installed.
 */
class WXApi implements IWXAPI {

    private final Context context;
    private String appId;

    WXApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return appId != null;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(com.tencent.mm.sdk.d.a_2 req) {
        // Only a null request and an absent WeChat are refused here, and the request's fields are
        // never checked; the real SDK also rejects a request whose own argument check fails.
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        Bundle answer = new Bundle();
        String entry;
        if (req instanceof com.tencent.mm.sdk.modelmsg.c.a_2) {
            String code = WXAPIFactory.authCode;
            answer.putInt(com.tencent.mm.sdk.d.b.KEY_TYPE, 1);
            answer.putInt(com.tencent.mm.sdk.d.b.KEY_ERR_CODE, WXAPIFactory.authErrCode);
            if (WXAPIFactory.authErrCode == 0) {
                answer.putString(com.tencent.mm.sdk.modelmsg.c.b.KEY_CODE,
                        code != null ? code : UUID.randomUUID().toString().replace("-", ""));
            }
            answer.putString(com.tencent.mm.sdk.modelmsg.c.b.KEY_STATE, ((com.tencent.mm.sdk.modelmsg.c.a_2) req).d);
            entry = ".wxapi.WXEntryActivity";
        } else if (req instanceof com.tencent.mm.sdk.modelmsg.d.a_2) {
            WXAPIFactory.shared((com.tencent.mm.sdk.modelmsg.d.a_2) req);
            answer.putInt(com.tencent.mm.sdk.d.b.KEY_TYPE, 2);
            answer.putInt(com.tencent.mm.sdk.d.b.KEY_ERR_CODE, 0);
            answer.putString(com.tencent.mm.sdk.d.b.KEY_TRANSACTION, req.a);
            entry = ".wxapi.WXEntryActivity";
        } else if (req instanceof com.tencent.mm.sdk.e.a_2) {
            answer.putInt(com.tencent.mm.sdk.d.b.KEY_TYPE, 5);
            answer.putInt(com.tencent.mm.sdk.d.b.KEY_ERR_CODE, WXAPIFactory.takePayErrCode());
            answer.putString(com.tencent.mm.sdk.d.b.KEY_TRANSACTION, req.a);
            answer.putString(com.tencent.mm.sdk.d.b.KEY_OPEN_ID, req.b);
            entry = ".wxapi.WXPayEntryActivity";
        } else {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(answer);
        // The real SDK opens WeChat at this point, and WeChat starts the entry activity only after
        // the user acts; this stub starts it at once with the answer set by the test hooks.
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(com.tencent.mm.sdk.d.b.KEY_TYPE) || handler == null) {
            return false;
        }
        if (extras.getInt(com.tencent.mm.sdk.d.b.KEY_TYPE) == 1) {
            handler.onResp(new com.tencent.mm.sdk.modelmsg.c.b(extras));
        } else {
            handler.onResp(new com.tencent.mm.sdk.d.b(extras));
        }
        return true;
    }
}
