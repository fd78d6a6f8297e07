/*
 * Base QQ SDK listener that logs every outcome. onComplete casts the raw response to JSONObject
 * for handleComplete, and any exception, including a failed cast, is only logged.
 */
package com.cn.garvelio.qq;

import android.content.Context;

import com.cn.display.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQBaseListener implements IUiListener {

    private Context context;
    private String scope;

    public QQBaseListener(Context context) {
        this.context = context;
    }

    public QQBaseListener(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    /**
     * Default only logs; overrides call super to keep this log line.
     */
    protected void handleComplete(JSONObject response) {
        Logger.debug("doComplete", response);
    }

    @Override
    public void onCancel() {
        Logger.debug("onCancel");
    }

    @Override
    public void onComplete(Object response) {
        try {
            handleComplete((JSONObject) response);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onError(UiError e) {
        Logger.debug(
                "onError",
                e.a,
                e.c,
                e.b);
    }
}
