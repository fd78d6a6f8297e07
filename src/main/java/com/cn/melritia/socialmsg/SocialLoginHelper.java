/*
 * Runs QQ and Weibo login through a LoginManager and exchanges the returned token for an app
 * session. The listener built in the constructor routes a QQ result to qqLogin and a Weibo SSO
 * result to weiboLogin. Each of these posts the token to the server and saves re-login data for
 * account switching. Each then hands the reply to handleLoginResult, which stores the session and
 * broadcasts success, or reports failure. WeChat login is only started here. The host must forward
 * onActivityResult, and the optional LoginCallback hears about starts and failures.
 */
package com.cn.melritia.socialmsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.codec.io.StreamUtil;
import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.FirstLoginEditActivity;
import com.cn.melritia.dialog.WxInstallDialog;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.Session;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.garvelio.LoginManager;
import com.cn.garvelio.qq.QQConnectUserInfoVo;
import com.cn.util.ToastUtil;
import com.ymts.wwzb.R;

import org.json.JSONObject;

/**
 * 第三方登录
 */
public class SocialLoginHelper {

    /**
     * Created once in the constructor and never set back to null, so the login methods call it
     * without a check.
     */
    private LoginManager sdk;
    private Context context;
    /**
     * Optional. Every use is null-checked, so it may be set late or left unset.
     */
    private LoginCallback callback;

    public SocialLoginHelper(Context context) {
        this.context = context;
        initSdk();
    }

    private void initSdk() {
        if (null == sdk) {
            sdk = new LoginManager(context, new LoginManager.LoginListener() {
                @Override
                public void onWechatNotInstalled() {
                    if (null != callback) {
                        // The only place onLoginStart is called; the install prompt follows it.
                        callback.onLoginStart();
                    }

                    WxInstallDialog dialog = new WxInstallDialog(context, R.style.Theme_dialog);
                    dialog.show();
                }

                @Override
                public void onQqSuccess(String token, QQConnectUserInfoVo userInfo) {
                    qqLogin(token, userInfo);
                }

                @Override
                public void onSsoSuccess(String token, String uid) {
                    weiboLogin(token, uid);
                }
            });
        }
    }

    public void loginWithQq() {
        sdk.loginWithQq();
    }

    public void qqLogin(final String token, final QQConnectUserInfoVo userInfo) {
        // Progress is shown through the SDK, and either callback hides it before doing anything
        // else.
        sdk.showProgress(true);
        ApiClient.getInstance(context).requestQQLogin(token, userInfo, new ResponseCallback() {
            @Override
            public void onSuccess(Object... objects) {
                sdk.showProgress(false);
                String json = (String) objects[0];

                try {
                    // Source type 3, also passed to handleLoginResult, marks QQ; weiboLogin uses 5
                    // the same way.
                    MelritiaApplication.getInstance().getSwitchAccount().setFromType(3);
                    MelritiaApplication.getInstance().getSwitchAccount().setFromExplain("QQ登录");
                    // The token and user info are bundled as JSON and encoded with StreamUtil, so
                    // the switch-account record can repeat this login. Any failure here, such as a
                    // null userInfo, is only logged, and handleLoginResult still runs.
                    JSONObject object = new JSONObject();
                    object.put("token", token);
                    object.put("qqConnectUserInfoVo", userInfo.toJson());
                    //保存随机字符串，为了切换时验证
                    MelritiaApplication.getInstance().getSwitchAccount().setRandomStr(StreamUtil.encode(object.toString(), "1"));
                } catch (Exception e) {
                    Logger.error("ExtLoginMsg==qqLogin", e.getMessage());
                }

                handleLoginResult(json, 3);
            }

            @Override
            public void onFailure() {
                sdk.showProgress(false);
                if (null != callback) {
                    callback.onLoginFailed();
                }
            }
        });
    }

    public void weiboLogin(final String token, final String uid) {
        sdk.showProgress(true);
        // Sends the Weibo token and uid in place of QQ's user info, then follows the same steps as
        // qqLogin.
        ApiClient.getInstance(context).requestCodeWithSession(token, uid, new ResponseCallback() {
            @Override
            public void onSuccess(Object... objects) {
                sdk.showProgress(false);
                String json = (String) objects[0];

                try {
                    MelritiaApplication.getInstance().getSwitchAccount().setFromType(5);
                    MelritiaApplication.getInstance().getSwitchAccount().setFromExplain("微博登录");
                    JSONObject object = new JSONObject();
                    object.put("token", token);
                    object.put("uid", uid);
                    //保存随机字符串，为了切换时验证
                    MelritiaApplication.getInstance().getSwitchAccount().setRandomStr(StreamUtil.encode(object.toString(), "1"));
                } catch (Exception e) {
                    Logger.error("ExtLoginMsg==wbLogin", e.getMessage());
                }

                handleLoginResult(json, 5);

            }

            @Override
            public void onFailure() {
                sdk.showProgress(false);
                if (null != callback) {
                    callback.onLoginFailed();
                }
            }
        });
    }

    public interface LoginCallback {
        void onLoginStart();

        void onLoginFailed();
    }

    private void handleLoginResult(String json, int type) {
        // 返回内容含会话信息，不写入日志
        Logger.log("ExtLoginMsg===loginResult", type);
        // The reply must parse as Result, Session and UserBaseInfo. Only all three non-null with
        // status 0 counts as success.
        Result result = JsonUtil.parseJSonObject(Result.class, json);
        Session session = JsonUtil.parseJSonObject(Session.class, json);
        UserBaseInfo base = JsonUtil.parseJSonObject(UserBaseInfo.class, json);

        if (null != result && null != session && null != base) {
            if (result.status == 0) {
                // A first-time user also gets the profile edit screen. NEW_TASK is set because
                // context need not be an Activity. The session is stored either way.
                if ("y".equals(base.getFirstTimeLogin())) {
                    Intent intent = new Intent();
                    intent.setClass(context, FirstLoginEditActivity.class);
                    intent.putExtra("icon", base.getIcon());
                    intent.putExtra("nickName", base.getNickName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // State is saved before the broadcast so receivers see the new session. On success
                // the callback gets no call, only this broadcast.
                MelritiaApplication.setSession(session);
                MelritiaApplication.setUserBaseInfo(base);
                MemberPrefs.getInstance(context).setSessionId(session.getSessionid());
                UserInfoPrefs.getInstance(context).putString("uid", base.getUserId());

                MemberPrefs.getInstance(context).setToken("");

                // Stores the caller's type, 3 for QQ or 5 for Weibo.
                MemberPrefs.getInstance(context).setLoginType(type);

                MelritiaApplication.getInstance().getSwitchAccount().setUserId(base.getUserId());
                MelritiaApplication.getInstance().getSwitchAccount().setNickName(base.getNickName());
                MelritiaApplication.getInstance().getSwitchAccount().setAvatar(base.getIcon());

                // 发送消息告知登录成功
                Intent intent = new Intent();
                intent.setAction("com.cn.garvelio.extapi.login");
                intent.putExtra("isLogin", true);
                context.sendBroadcast(intent);

            } else {
                try {
                    // The toast needs context to be an Activity. Otherwise the cast throws and is
                    // caught, and only the callback reports the failure.
                    ToastUtil.show((Activity) context, result.decr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null != callback) {
                    callback.onLoginFailed();
                }
            }
        } else {
            try {
                // If parsing failed only partly and Result exists, its decr text is shown;
                // otherwise the generic failure string is shown.
                if (null != result) {
                    ToastUtil.show((Activity) context, result.decr);
                } else {
                    ToastUtil.show((Activity) context, context.getString(R.string.toast_login_fail));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != callback) {
                callback.onLoginFailed();
            }
        }
    }

    public void loginWithWeibo() {
        sdk.loginWithSso(false);
    }

    public void loginWithWechat() {
        // Only starts the WeChat flow; this class has no handler for a WeChat success.
        sdk.loginWithWechat();
    }

    public void release() {
        if (null != sdk) {
            // sdk is not cleared, so later calls still reach the same instance.
            sdk.logout();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must call this from its own onActivityResult; the arguments go to the
        // SDK unchanged.
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

}
