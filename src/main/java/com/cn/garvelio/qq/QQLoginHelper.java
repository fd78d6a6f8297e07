/*
 * Runs QQ login through the Tencent SDK. login starts authorization with the shared listener, the
 * host activity forwards results through onActivityResult, and the listener passes the returned
 * token and openid to the Tencent instance before requesting the user profile. Profile results
 * reach onUserInfo, which is empty here for subclasses to override. The Tencent instance is
 * created lazily, so login creates it again after logout has dropped it. login casts context to
 * Activity, so the helper must be built with an Activity.
 */
package com.cn.garvelio.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.cn.garvelio.R;
import com.cn.garvelio.SdkConfig;
import com.cn.display.Logger;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class QQLoginHelper {
    public Context context;
    public Tencent tencent;
    public UserInfo qqConnect;
    /**
     * Each successful auth response goes first to saveAuthInfo and only then to fetchUserInfo.
     */
    IUiListener listener = new QQBaseListener(context) {
        @Override
        protected void handleComplete(JSONObject response) {
            Logger.debug("AuthorSwitch_SDK:", response);
            saveAuthInfo(response);
            fetchUserInfo();
        }
    };

    public QQLoginHelper(Context context) {
        this.context = context;
        initTencent();
    }

    /**
     * Called from the constructor and from login, so a reference cleared by logout is recreated on
     * the next login.
     */
    private void initTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(SdkConfig.getQqAppId(), context);
        }
    }

    private void fetchUserInfo() {
        // If the readiness check fails, the user sees the unReady toast; any exception is logged
        // instead of thrown.
        boolean ready = false;
        try {
            ready = tencent.b() &&
                    !TextUtils.isEmpty(tencent.e());
            if (ready) {
                qqConnect = new UserInfo(context, tencent.f());
                qqConnect.a(new QQBaseListener(context, "get_user_info") {
                    @Override
                    protected void handleComplete(JSONObject response) {
                        super.handleComplete(response);
                        QQConnectUserInfoVo userInfo = QQConnectUserInfoVo.parse(response);
                        userInfo.openId = tencent.e();
                        Logger.debug("openid", userInfo.openId);
                        // An empty openid shows the notOpenId toast and skips onUserInfo.
                        if (TextUtils.isEmpty(userInfo.openId)) {
                            showToast(R.string.social_sdk_toast_auth_failed_notOpenId);
                        } else {
                            onUserInfo(tencent.d(), userInfo);
                        }

                    }
                });
            } else {
                showToast(R.string.social_sdk_toast_auth_failed_unReady);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }


    /**
     * Toast failures, such as an unknown resource id, are logged rather than thrown.
     */
    public void showToast(int resId) {
        try {
            Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Only these two request codes are forwarded to the login listener; all others are ignored
     * here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录相关的请求码
        if (requestCode == 11101 ||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    public void onUserInfo(String accessToken, QQConnectUserInfoVo userInfo) {
    }

    /**
     * Values are passed on only when all three are non-empty. A missing key makes getString throw,
     * which is printed, and nothing is passed.
     */
    public void saveAuthInfo(JSONObject response) {
        try {
            String token = response.getString("access_token");
            String expires = response.getString("expires_in");
            String openId = response.getString("openid");
            if (!TextUtils.isEmpty(token) &&
                    !TextUtils.isEmpty(expires) &&
                    !TextUtils.isEmpty(openId)) {
                tencent.a(token, expires);
                tencent.a(openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called with an Activity as context, because both branches cast it.
     */
    public void login() {
        initTencent();
        if (tencent.b()) {
            tencent.a(context);
        }
        if (tencent.a((Activity) context)) {
            tencent.a((Activity) context, "all", listener);
        } else {
            tencent.b((Activity) context, "all", listener);
        }
    }

    /**
     * Only drops the reference; nothing is called on the old instance here.
     */
    public void logout() {
        tencent = null;
    }


}
