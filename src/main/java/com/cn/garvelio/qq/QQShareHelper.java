/*
 * Adds QQ sharing to the login helper. shareToQQ builds or takes a share Bundle and hands it to
 * the Tencent instance from a posted Runnable. onActivityResult sends the share request codes to
 * shareListener and passes every other code to the login handling. shareListener shows a toast for
 * success, cancel or failure, and only on success calls onShareComplete, which is empty here for
 * subclasses.
 */
package com.cn.garvelio.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cn.garvelio.R;
import com.cn.display.Logger;
import com.cn.util.ToastUtil;
import com.tencent.open.utils.h;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQShareHelper extends QQLoginHelper {

    /**
     * Each override calls super first, so the base listener's logging is kept.
     */
    IUiListener shareListener = new QQBaseListener(context) {
        @Override
        protected void handleComplete(JSONObject response) {
            Logger.debug("AuthorSwitch_SDK:", response);

            showShareToast(R.string.social_sdk_toast_share_success);

            onShareComplete();
        }

        @Override
        public void onCancel() {
            super.onCancel();
            showShareToast(R.string.social_sdk_toast_share_canceled);
        }

        @Override
        public void onError(UiError e) {
            super.onError(e);
            try {
                // The failure message comes from a format resource, filled in with the error's
                // detail.
                ToastUtil.show(context,String.format(context.getResources().getString(R.string.social_sdk_toast_share_failed),e.a));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Toast errors are printed rather than passed to the caller.
     */
    private void showShareToast(final int resid) {
        try {
            ToastUtil.show(context, context.getResources().getString(resid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public QQShareHelper(Context context) {
        super(context);
    }

    public void onShareComplete() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 分享相关的请求码
        if (requestCode == 10103
                || requestCode == 10104) {
            // Share codes never reach the login listener; any other code is passed to the login
            // handling.
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void shareToQQ(@NonNull final Bundle params) {
        // The share runs inside a posted Runnable, so the null check on tencent applies when it
        // runs, not when it is posted.
        h.a().post(new Runnable() {
            @Override
            public void run() {
                // After logout has set tencent to null, the share is silently skipped until login
                // creates a new instance.
                if (tencent != null) {
                    tencent.a((Activity) context, params, shareListener);
                }
            }
        });
    }

    public void shareToQQ(@NonNull String title,
                          @NonNull String summary,
                          @NonNull String targetUrl,
                          @NonNull String imgUrl,
                          @NonNull String appName,
                          boolean zone) {
        Bundle params = new Bundle();
        params.putString("title",title);
        params.putString("targetUrl",targetUrl);
        params.putString("summary",summary);
        params.putString("imageUrl",imgUrl);
        params.putString("appName",appName);
        // Every share built by this overload uses req_type 1.
        params.putInt("req_type", 1);
        params.putInt("cflag",zone?1:2); // zone 为 true 时传 1，否则传 2
        shareToQQ(params);
    }

    @Override
    public void logout() {
        // The instance is used before super.logout clears the reference; the null check makes a
        // repeated logout harmless.
        if (tencent != null) {
            tencent.a();
        }
        super.logout();
    }
}
