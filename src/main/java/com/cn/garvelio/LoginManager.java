/*
 * Wraps the QQ, Weibo and WeChat login helpers behind one LoginListener. Each helper is created on
 * its first login call and reused afterwards. Each helper is subclassed inline, so its own
 * callback runs first and then the matching listener method fires. The hosting screen must forward
 * onActivityResult here so the QQ and Weibo helpers that already exist receive their results;
 * WeChat results are not forwarded. The progress dialog is built once in the constructor and is
 * only shown or hidden through showProgress, which callers drive.
 */
package com.cn.garvelio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.cn.display.Logger;
import com.cn.garvelio.qq.QQConnectUserInfoVo;
import com.cn.garvelio.qq.QQLoginHelper;
import com.cn.garvelio.weibo.LoginError;
import com.cn.garvelio.weibo.WeiboLogin;
import com.cn.garvelio.wx.WechatSdkBase;

public class LoginManager {

    private Context context;

    QQLoginHelper qqLogin;
    WeiboLogin ssoLogin;
    WechatSdkBase wechatLogin;
    private ProgressDialog progressDialog;
    /**
     * May be null; every callback checks it before calling it.
     */
    private LoginListener listener;

    public interface LoginListener {
        void onWechatNotInstalled();

        void onQqSuccess(String loginId, QQConnectUserInfoVo bean);

        void onSsoSuccess(String token,String uid);
    }

    /**
     * Builds the progress dialog at once from the context; no login helper exists until its first
     * login call.
     */
    public LoginManager(Context context, LoginListener listener) {
        this.context = context;
        this.listener = listener;
        initProgressDialog();
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.social_sdk_extLogin_channel_loging));
        // Not cancelable, so the dialog stays up until showProgress(false) dismisses it.
        progressDialog.setCancelable(false);
    }



    /**
     * qq 登陆
     **/
    public void loginWithQq() {
        // Created once; later calls reuse this helper and its overridden onUserInfo.
        if (qqLogin == null) {
            qqLogin = new QQLoginHelper(context) {
                @Override
                public void onUserInfo(String loginId, QQConnectUserInfoVo bean) {
                    // The helper's own handling runs before the listener hears of the QQ user.
                    super.onUserInfo(loginId, bean);
                    if (listener != null) {
                        listener.onQqSuccess(loginId, bean);
                    }
                }
            };
        }
        qqLogin.login();
    }

    /**
     * Forwards to each helper that has been created; a helper never used for login is still null
     * and is skipped. Any exception is printed and swallowed rather than passed to the host.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (qqLogin != null) {
                qqLogin.onActivityResult(requestCode, resultCode, data);
            }
            if (ssoLogin != null) {
                ssoLogin.onActivityResult(requestCode, resultCode, data);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors from show or dismiss are logged, not thrown.
     */
    public void showProgress(boolean show) {
        try {
            if (progressDialog != null) {
                if (show) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }


    public void loginWithWechat() {
        // Created once; only the not-installed case is passed on to the listener.
        if (wechatLogin == null) {
            wechatLogin = new WechatSdkBase(context) {
                @Override
                public void onNotInstalled() {
                    super.onNotInstalled();
                    if (listener != null) {
                        listener.onWechatNotInstalled();
                    }
                }
            };
        }
        wechatLogin.requestLogin();
    }


    /**
     * loginAfter is captured by the helper built on the first call. Later calls reuse that helper,
     * so their loginAfter argument is not read.
     */
    public void loginWithSso(final boolean loginAfter) {
        if (ssoLogin == null) {
            ssoLogin = new WeiboLogin(context) {
                @Override
                public void onUserLoaded(LoginError e) {
                    super.onUserLoaded(e);
                }

                @Override
                public void onTokenReceived(String accesstoken, String uid) {
                    super.onTokenReceived(accesstoken, uid);
                    if (listener != null) {
                        listener.onSsoSuccess(accesstoken,uid);
                    }
                    // With loginAfter true, receiving the token continues straight into
                    // ssoLogin.login() after the listener has been told.
                    if (loginAfter) {
                        ssoLogin.login();
                    }
                }
            };
        }
        ssoLogin.startSsoLogin();
    }

    /**
     * Only the QQ helper is logged out; the Weibo and WeChat helpers are left as they are.
     */
    public void logout() {
        if (qqLogin != null) {
            qqLogin.logout();
        }
    }
}
