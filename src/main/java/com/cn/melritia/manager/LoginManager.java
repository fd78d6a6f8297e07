/*
 * Runs the app's sign-in paths: password login, three token-based logins (QQ, WeChat and Weibo),
 * device login and a forgery login, followed by the IM socket handshake. Each login sends a
 * request through ApiClient and parses one response string into Result, Session and UserBaseInfo.
 * On status 0 it writes the session into MelritiaApplication, MemberPrefs and UserInfoPrefs, then
 * calls the LoginCallback. Most paths also fill the application's switch-account record with an
 * encrypted replay string, which autoLogin later decrypts to repeat the same path. After login,
 * connectSocket connects if needed and onConnected starts connectSocketIm. The verify result is
 * posted through LoginHandler, which updates the stored login flag and notifies the listeners on
 * the handler's thread.
 */
package com.cn.melritia.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.codec.io.StreamUtil;
import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.AccountDao;
import com.cn.melritia.activity.FirstLoginEditActivity;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.Session;
import com.cn.melritia.entity.SwitchAccountVo;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.manager.callback.LoginCallback;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.callback.RoomJoinCallback;
import com.cn.melritia.manager.callback.SocketStateListener;
import com.cn.melritia.manager.callback.VerifyListener;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.HashUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.garvelio.qq.QQConnectUserInfoVo;
import com.ymts.wwzb.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录相关的管理类
 */
public class LoginManager implements SocketStateListener, VerifyListener {
    /**
     * Always the application context, so activities started from it need FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * May be null; every call to it in this class is guarded by a null check.
     */
    private LoginCallback loginListener;
    private LoginHandler handler;
    /**
     * Optional; only LoginHandler reads it, for the room-join, weibo and forgery status messages.
     */
    private StatusListener statusListener;

    public LoginManager(Context context, LoginCallback listener) {

        this.context = context.getApplicationContext();
        this.loginListener = listener;

        // The no-argument Handler binds to the Looper of the current thread. The manager must
        // therefore be constructed on a thread that has one, such as the main thread, or the
        // Handler constructor throws. Messages sent through it are handled on that thread.
        handler = new LoginHandler(this);

    }

    /* 处理外部登录返回数据 */
    private void onLoginResult(String result, int type) {
        // Shared result handler for the token-based logins. type is the login-type code saved on
        // success (3 QQ, 4 WeChat, 5 Weibo). Unlike login and loginByDevice, this path does not
        // write username, pw2, isPhone or nickname to UserInfoPrefs.
        Logger.debug("NineShowsManager2IM===ExtLoginResult", type);

        // The same JSON text is parsed once per entity; success needs all three parses to return
        // non-null and status to be 0.
        Result status = (Result) JsonUtil.parseJSonObject(Result.class, result);
        Session sess = (Session) JsonUtil.parseJSonObject(Session.class, result);
        UserBaseInfo temp = (UserBaseInfo) JsonUtil.parseJSonObject(UserBaseInfo.class, result);
        if (status != null && sess != null && temp != null) {
            // 登录成功
            if (status.status == 0) {
                // Only the exact string y opens the first-login editor. It is started before the
                // session is saved below.
                if ("y".equals(temp.getFirstTimeLogin())) {
                    Intent intent = new Intent();
                    intent.setClass(context, FirstLoginEditActivity.class);
                    intent.putExtra("icon", temp.getIcon());
                    intent.putExtra("nickName", temp.getNickName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                // 保存场景
                MelritiaApplication.setSession(sess);
                MelritiaApplication.setUserBaseInfo(temp);

                MemberPrefs.getInstance(context).setSessionId(sess.getSessionid());
                UserInfoPrefs.getInstance(context).putString("uid", temp.getUserId());

                // 将token清掉
                MemberPrefs.getInstance(context).setToken("");

                // 先把登录类型保存下来
                MemberPrefs.getInstance(context).setLoginType(type);

                // Fills the identity fields of the switch-account record. The caller has already
                // set fromType and randomStr, so the record is complete when onVerified later
                // saves it.
                MelritiaApplication.getInstance().getSwitchAccount().setUserId(temp.getUserId());
                MelritiaApplication.getInstance().getSwitchAccount().setNickName(temp.getNickName());
                MelritiaApplication.getInstance().getSwitchAccount().setAvatar(temp.getIcon());

                // 返回登录成功
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
            } else if (status.status == 3169) {
                // 返回登录失败
                if (loginListener != null) {
                    // Status 3169 is passed on together with the login type through
                    // onLoginFailedWithStatus; any other non-zero status passes only the server's
                    // decr text.
                    loginListener.onLoginFailedWithStatus(type, status.decr);
                }
            } else {
                // 返回登录失败
                if (loginListener != null) {
                    loginListener.onLoginFailed(status.decr);
                }
            }
        } else {
            // Reached when any of the three parses returns null. A parsed Result still picks
            // between the two failure callbacks; without one, the localized generic failure text
            // is sent. Exceptions thrown by the callback are swallowed here.
            try {
                if (loginListener != null) {
                    if (null != status) {
                        if (status.status == 3169) {
                            loginListener.onLoginFailedWithStatus(type, status.decr);
                        } else {
                            loginListener.onLoginFailed(status.decr);
                        }
                    } else {
                        loginListener.onLoginFailed(context != null ? context.getString(R.string.toast_login_fail) : "");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* 自动登陆方法 */
    public void autoLogin() {
        // Replays the last login using loginType from MemberPrefs. Types 3, 4 and 5 decrypt the
        // stored randomStr for their own path, and 6 repeats device login. Any other type,
        // including 0, 1 and 2, does nothing. Every exception, including decrypt and JSON errors,
        // is only logged, so no LoginCallback fires from this method itself.
        try {
            int loginType = MemberPrefs.getInstance(context).getLoginType();
            String uid = UserInfoPrefs.getInstance(context).getString("uid");
            SwitchAccountVo switchAccountVo = MelritiaApplication.getInstance().getSwitchAccount();
            // If the in-memory switch account has no user id, the stored account whose id equals
            // the saved uid replaces it. With no match, the in-memory record stays and its
            // randomStr is used as is.
            if (StringUtils.isEmpty(switchAccountVo.getUserId())) {
                AccountDao accountDao = new AccountDao(context);
                List<SwitchAccountVo> list = accountDao.loadAccounts();
                for (SwitchAccountVo tempData : list) {
                    if (tempData.getUserId().equals(uid)) {
                        switchAccountVo = tempData;
                        break;
                    }
                }
            }
            String randomStr = switchAccountVo.getRandomStr();
            switch (loginType) {
                case 3:
                    loginByQQEncrypted(randomStr);
                    break;
                case 4:
                    loginByWechatEncrypted(randomStr);
                    break;
                case 5:
                    loginByWeiboEncrypted(randomStr);
                    break;
                case 6:
                    loginByDevice();
                    break;
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /* 使用保存的账号信息登录 */
    public void loginSavedAccount(int seq) {
        // Resends the username, password and isPhone flag that a successful password login stored
        // in UserInfoPrefs.
        if (context != null) {
            login(seq, UserInfoPrefs.getInstance(context).getString("username"),
                    UserInfoPrefs.getInstance(context).getString("pw2"), UserInfoPrefs.getInstance(context).getBoolean("isPhone"));
        }
    }

    /* 登陆方法 */
    public void login(int seq, final String username, final String password,final boolean isPhone) {
        if (context != null) {
            // seq is passed to ApiClient unchanged. A network failure reports an empty message.
            // Unlike onLoginResult, this path has no special case for status 3169.
            ApiClient.getInstance(context).requestLoginWithTimeout(seq,username, password, isPhone, new ResponseCallback() {
                @Override
                public void onFailure() {

                    if (loginListener != null) {
                        loginListener.onLoginFailed("");
                    }

                }

                @Override
                public void onSuccess(Object... params) {
                    // params[0] is cast to the raw response string.
                    String result = (String) params[0];

                    Result status = (Result) JsonUtil.parseJSonObject(Result.class, result);
                    Session sess = (Session) JsonUtil.parseJSonObject(Session.class, result);
                    UserBaseInfo temp = (UserBaseInfo) JsonUtil.parseJSonObject(UserBaseInfo.class, result);
                    if (status != null && sess != null && temp != null) {
                        if (status.status == 0) {
                            if ("y".equals(temp.getFirstTimeLogin())) {
                                Intent intent = new Intent();
                                intent.setClass(context, FirstLoginEditActivity.class);
                                intent.putExtra("icon", temp.getIcon());
                                intent.putExtra("nickName", temp.getNickName());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }

                            // 保存场景
                            MelritiaApplication.setSession(sess);
                            MelritiaApplication.setUserBaseInfo(temp);

                            MemberPrefs.getInstance(context).setSessionId(sess.getSessionid());
                            UserInfoPrefs.getInstance(context).putString("uid", temp.getUserId());
                            // Stores the credentials that loginSavedAccount replays later.
                            UserInfoPrefs.getInstance(context).putString("username", username);
                            UserInfoPrefs.getInstance(context).putString("pw2", password);
                            UserInfoPrefs.getInstance(context).putBoolean("isPhone", isPhone);

                            // 将token清掉
                            MemberPrefs.getInstance(context).setToken("");
                            UserInfoPrefs.getInstance(context).putString("nickname", temp.getNickName());
                            // Login type is 1 for phone logins and 2 otherwise; autoLogin has no
                            // branch for either value.
                            MemberPrefs.getInstance(context).setLoginType(isPhone ? 1 : 2);
                            // Switch-account updates are wrapped so an encryption failure is only
                            // logged and success is still reported. Fields set before the failure
                            // keep their new values.
                            try {
                                MelritiaApplication.getInstance().getSwitchAccount().setFromType(isPhone ? 1 : 2);
                                MelritiaApplication.getInstance().getSwitchAccount().setFromExplain(context.getString(R.string.loginFromExplain));
                                MelritiaApplication.getInstance().getSwitchAccount().setUserId(temp.getUserId());
                                MelritiaApplication.getInstance().getSwitchAccount().setNickName(temp.getNickName());
                                MelritiaApplication.getInstance().getSwitchAccount().setAvatar(temp.getIcon());
                                // The password, encrypted with the same key the decrypt calls use,
                                // becomes the replay string.
                                MelritiaApplication.getInstance().getSwitchAccount().setRandomStr(StreamUtil.encrypt(password,"1"));
                            }catch (Exception e){
                                Logger.error(e.getMessage());
                            }

                            if (loginListener != null) {
                                loginListener.onLoginSuccess();
                            }
                        } else {
                            // 返回登录失败
                            if (loginListener != null) {
                                loginListener.onLoginFailed(status.decr);
                            }
                        }
                    } else {
                        if (loginListener != null) {
                            if (null != status) {
                                loginListener.onLoginFailed(status.decr);
                            } else {
                                loginListener.onLoginFailed(context != null ? context.getString(R.string.toast_login_fail) : "");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the room-join and status events that LoginHandler dispatches.
     */
    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /* 通过QQ登陆 */
    public void loginByQQEncrypted(String qqEncryptedData) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
                                                                         BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Reverses the replay string written by loginByQQ, a JSON object with token and
        // qqConnectUserInfoVo, and rebuilds both arguments from it. Decrypt and JSON errors
        // propagate to the caller.
        String QQdata = StreamUtil.decrypt(qqEncryptedData, "1");
        JSONObject json = new JSONObject(QQdata);
        String token = json.getString("token");
        QQConnectUserInfoVo qqInfo = new QQConnectUserInfoVo().fromJson(json.getJSONObject("qqConnectUserInfoVo"));
        loginByQQ(token, qqInfo);
    }

    /* 通过QQ登陆 */
    public void loginByQQ(final String token, final QQConnectUserInfoVo qqInfo) {
        // A network failure reports an empty message and leaves the switch account untouched.
        ApiClient.getInstance(context).requestQQLogin(token, qqInfo, new ResponseCallback() {
            @Override
            public void onFailure() {

                if (loginListener != null) {
                    loginListener.onLoginFailed("");
                }

            }

            @Override
            public void onSuccess(Object... params) {
                String result = (String) params[0];
                try {
                    // fromType and randomStr are set before the result is checked, so they change
                    // even when the server rejects the login. On success, onLoginResult then fills
                    // the identity fields.
                    MelritiaApplication.getInstance().getSwitchAccount().setFromType(3);
                    MelritiaApplication.getInstance().getSwitchAccount().setFromExplain("QQ登录");
                    JSONObject qqLoginJson = new JSONObject();
                    qqLoginJson.put("token",token);
                    // Stores the token together with the user info as JSON so loginByQQEncrypted
                    // can rebuild both arguments.
                    qqLoginJson.put("qqConnectUserInfoVo",qqInfo.toJson());
                    MelritiaApplication.getInstance().getSwitchAccount().setRandomStr(StreamUtil.encrypt(qqLoginJson.toString(),"1"));

                } catch (Exception e) {
                    Logger.error("NineShowsManager2IM==qqLogin", e.getMessage());
                }

                // 3 is saved as the login type on success, and autoLogin maps it back to
                // loginByQQEncrypted.
                onLoginResult(result, 3);
            }
        });
    }

    /* 通过微博登陆 */
    public void loginByWeiboEncrypted(String wbEncryptedData) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
                                                                             BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Reverses loginByWeibo's replay string, a JSON object holding token and uid.
        String WeChatData = StreamUtil.decrypt(wbEncryptedData, "1");
        JSONObject json = new JSONObject(WeChatData);
        String token = json.getString("token");
        String uid = json.getString("uid");
        loginByWeibo(token, uid);
    }

    /* 通过微博登陆 */
    public void loginByWeibo(final String token, final String uid) {
        // Unlike the other token paths, this request goes through requestCodeWithSession.
        ApiClient.getInstance(context).requestCodeWithSession(token, uid, new ResponseCallback() {
            @Override
            public void onFailure() {
                if (loginListener != null) {
                    loginListener.onLoginFailed("");
                }
            }

            @Override
            public void onSuccess(Object... params) {
                String result = (String) params[0];

                try {
                    // Weibo uses 5 both as fromType here and as the login type passed to
                    // onLoginResult.
                    MelritiaApplication.getInstance().getSwitchAccount().setFromType(5);
                    MelritiaApplication.getInstance().getSwitchAccount().setFromExplain("微博登录");
                    JSONObject wbLoginJson = new JSONObject();
                    wbLoginJson.put("token",token);
                    wbLoginJson.put("uid",uid);
                    MelritiaApplication.getInstance().getSwitchAccount().setRandomStr(StreamUtil.encrypt(wbLoginJson.toString(),"1"));
                } catch (Exception e) {
                    Logger.error("NineShowsManager2IM==wbLogin", e.getMessage());
                }

                onLoginResult(result, 5);
            }
        });
    }

    /* 通过微信登陆 */
    public void loginByWechatEncrypted(String wxEncryptedData) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
                                                                             IllegalBlockSizeException, NoSuchPaddingException {
        // The WeChat replay string is the encrypted token itself, with no JSON wrapper.
        String WeChatData = StreamUtil.decrypt(wxEncryptedData, "1");
        loginByWechat(WeChatData);
    }

    /* 通过微信登陆 */
    public void loginByWechat(final String token) {
        // 15000 is passed as the first argument of requestCodeWithTimeout.
        ApiClient.getInstance(context).requestCodeWithTimeout(15000, token, new ResponseCallback() {
            @Override
            public void onFailure() {
                if (loginListener != null) {
                    loginListener.onLoginFailed("");
                }
            }

            @Override
            public void onSuccess(Object... params) {
                final String result = (String) params[0];

                try {
                    MelritiaApplication.getInstance().getSwitchAccount().setFromType(4);
                    MelritiaApplication.getInstance().getSwitchAccount().setFromExplain("微信登录");
                    // Type 4; only the token is kept, and loginByWechatEncrypted decrypts it
                    // straight back into this method's argument.
                    MelritiaApplication.getInstance().getSwitchAccount().setRandomStr(StreamUtil.encrypt(token,"1"));
                } catch (Exception e) {
                    Logger.error("NineShowsManager2IM==wxLogin", e.getMessage());
                }

                onLoginResult(result, 4);

            }
        });
    }

    /* 通过设备登陆 */
    public void loginByDevice() {

        if (context != null) {

            final String imei = AppInfoUtil.getImei(context);
            String imsi = AppInfoUtil.getImsi(context);
            // imsi falls back to imei when it is empty or equals unKnow, so in that case the
            // request carries the IMEI twice.
            imsi = StringUtils.isEmpty(imsi) || "unKnow".equals(imsi) ? imei : imsi;

            Logger.debug(imei, imsi);

            // The device-registration request doubles as login; its response is handled like the
            // other logins.
            ApiClient.getInstance(context).registerDevice(imei, imsi, new ResponseCallback() {
                @Override
                public void onFailure() {

                    if (loginListener != null) {
                        loginListener.onLoginFailed("");
                    }

                }

                @Override
                public void onSuccess(Object... params) {
                    // The whole success handler sits inside one try. Any exception, including an
                    // encryption failure, becomes onLoginFailed with an empty message, possibly
                    // after part of the session has already been stored.
                    try {
                        String result = (String) params[0];

                        Result status = (Result) JsonUtil.parseJSonObject(Result.class, result);
                        Session sess = (Session) JsonUtil.parseJSonObject(Session.class, result);
                        UserBaseInfo temp = (UserBaseInfo) JsonUtil.parseJSonObject(UserBaseInfo.class, result);
                        if (status != null && sess != null && temp != null) {
                            if (status.status == 0) {

                                // 保存场景
                                MelritiaApplication.setSession(sess);
                                MelritiaApplication.setUserBaseInfo(temp);

                                MemberPrefs.getInstance(context).setSessionId(sess.getSessionid());
                                UserInfoPrefs.getInstance(context).putString("uid", temp.getUserId());
                                // Saves the user id as username, with an empty pw2 and isPhone
                                // false. A later loginSavedAccount therefore sends the user id
                                // with an empty password.
                                UserInfoPrefs.getInstance(context).putString("username", temp.getUserId());
                                UserInfoPrefs.getInstance(context).putString("pw2", "");
                                UserInfoPrefs.getInstance(context).putBoolean("isPhone",false);

                                // 将token清掉
                                MemberPrefs.getInstance(context).setToken("");
                                UserInfoPrefs.getInstance(context).putString("nickname", temp.getNickName());
                                // Type 6 makes autoLogin call loginByDevice again, which reads the
                                // device identifiers afresh instead of using the stored randomStr.
                                MemberPrefs.getInstance(context).setLoginType(6);
                                MelritiaApplication.getInstance().getSwitchAccount().setFromType(6);
                                MelritiaApplication.getInstance().getSwitchAccount().setFromExplain(imei);
                                MelritiaApplication.getInstance().getSwitchAccount().setUserId(temp.getUserId());
                                MelritiaApplication.getInstance().getSwitchAccount().setNickName(temp.getNickName());
                                MelritiaApplication.getInstance().getSwitchAccount().setAvatar(temp.getIcon());
                                // Unlike the password and token paths, this encryption is not
                                // caught separately, so its failure turns the whole login into a
                                // failure.
                                MelritiaApplication.getInstance().getSwitchAccount().setRandomStr(StreamUtil.encrypt(HashUtil.hash(imei),"1"));

                                MelritiaApplication.getInstance().lastUrl = temp.getIsChangeNickname();

                                // Only the exact string y sets the reset-password flag; any other
                                // value, including null, stores false.
                                MemberPrefs.getInstance(context).setResetPwdFlag("y".equals(temp.getResetPwdFlag()));

                                if (loginListener != null) {
                                    loginListener.onLoginSuccess();
                                }
                            } else {
                                // 返回注册失败
                                if (loginListener != null) {
                                    loginListener.onLoginFailed(status.decr);
                                }
                            }
                        } else {
                            // 返回注册失败
                            if (loginListener != null) {
                                if (null != status) {
                                    loginListener.onLoginFailed(status.decr);
                                } else {
                                    loginListener.onLoginFailed(context != null ? context.getString(R.string.toast_login_fail) : "");
                                }
                            }
                        }

                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                        if (loginListener != null) {
                            loginListener.onLoginFailed("");
                        }
                    }

                }
            });
        }

    }

    /* 伪登陆方法 */
    public void forgeryLogin(int seq) {

        // Restores a session from requestUserBaseInfo without credentials. On success it saves the
        // session, uid, nickname and login type 0, but it does not clear the token or touch the
        // switch account. Every failure, including a network failure, calls onForgeryLoginFailed
        // with no message. A null context is only logged.
        if (context == null) {

            Logger.debug("forgeryLogin===mCtx==null");

        } else {
            ApiClient.getInstance(context).requestUserBaseInfo(seq, new ResponseCallback() {
                @Override
                public void onFailure() {
                    // 伪登录失败，则返回登录失败的回调
                    if (loginListener != null) {
                        loginListener.onForgeryLoginFailed();
                    }
                }

                @Override
                public void onSuccess(Object... params) {
                    String result = (String) params[0];

                    Result status = (Result) JsonUtil.parseJSonObject(Result.class, result);
                    Session sess = (Session) JsonUtil.parseJSonObject(Session.class, result);
                    UserBaseInfo temp = (UserBaseInfo) JsonUtil.parseJSonObject(UserBaseInfo.class, result);
                    if (status != null && sess != null && temp != null) {
                        if (status.status == 0) {

                            Logger.debug("伪登录成功");

                            // 保存场景
                            MelritiaApplication.setSession(sess);
                            MelritiaApplication.setUserBaseInfo(temp);

                            MemberPrefs.getInstance(context).setSessionId(sess.getSessionid());
                            UserInfoPrefs.getInstance(context).putString("uid", temp.getUserId());
                            UserInfoPrefs.getInstance(context).putString("nickname", temp.getNickName());
                            MemberPrefs.getInstance(context).setLoginType(0);

                            // 伪登录成功，则返回登录成功的回调
                            if (loginListener != null) {
                                loginListener.onForgeryLoginSuccess();
                            }

                        } else {
                            // 伪登录失败，则返回登录失败的回调
                            Logger.debug(status.decr);
                            if (loginListener != null) {
                                loginListener.onForgeryLoginFailed();
                            }
                        }
                    } else {
                        // 伪登录失败，则返回登录失败的回调
                        Logger.debug("伪登录失败");
                        if (loginListener != null) {
                            loginListener.onForgeryLoginFailed();
                        }
                    }
                }
            });
        }

    }

    public void loginSavedAccountDefault() {

        // Passes 15000 as seq; forgeryLoginDefault below does the same for forgeryLogin.
        loginSavedAccount(15000);

    }

    public void forgeryLoginDefault() {

        forgeryLogin(15000);

    }

    /* 连接socket */
    public void connectSocket() {
        // Entry point for the IM step. If the socket is already connected, it goes straight to
        // verification. Otherwise it connects to the application's imHost on port 9999 with this
        // manager as the state listener; onConnected then verifies, and onConnectFailed reports
        // the failure.
        if (context != null) {
            if (SocketManager.getInstance(context).isConnected()) {

                Logger.debug("NineShowsManager2IM==loginSocketConnectIM===socket==isConnect==go2=verificaUser");

                connectSocketIm();
            } else {

                Logger.debug("NineShowsManager2IM==loginSocketConnectIM===socket==unConnect==go2=connect");

                SocketManager.getInstance(context).connect(MelritiaApplication.getInstance().imHost, 9999, this);
            }
        }
    }

    /* IM登录方法 */
    public void connectSocketIm() {

        if (context != null) {

            // Reads the uid and session id stored by the last successful login, so this must run
            // after one of the login methods succeeds.
            final String uid = UserInfoPrefs.getInstance(context).getString("uid");
            final String sessionID = MemberPrefs.getInstance(context).getSessionId();
            String token = MemberPrefs.getInstance(context).getToken();
            Logger.debug("sptoken");
            // Keeps the stored token unless it contains pesudo, in which case it is blanked; for
            // example abc stays abc, while xpesudo becomes empty. After a password, token-based or
            // device login the token is already empty, because those paths clear it.
            token = StringUtils.isEmpty(token) || !token.contains("pesudo") ? token : "";

            // 伪登录的token则置空
            SocketManager.getInstance(context).verifyUser(uid, sessionID, token, this);

        }

    }

    @Override
    public void onVerifyFailed() {
        // Blanks the in-memory session id, user id and token but leaves the values in prefs. It
        // then posts STATUS_LOGOUT, so the stored login flag is cleared and onLogout runs on the
        // handler's thread.
        Logger.debug("MelriTiaManager2IM==登录验证失败,请重试");
        MelritiaApplication.getSession().setSessionid("");
        MelritiaApplication.getUserBaseInfo().setUserId("");
        MelritiaApplication.getSession().setToken("");
        handler.sendEmptyMessage(LoginHandler.STATUS_LOGOUT);
    }

    @Override
    public void onVerified(String token) {
        Logger.debug("MelriTiaManager2IM==登录验证成功");
        // Copies the uid and session id from prefs back into the in-memory session, restoring what
        // onVerifyFailed blanks. The server token is stored both in memory and in MemberPrefs,
        // where joinRoom and later verification read it.
        String uid = UserInfoPrefs.getInstance(context).getString("uid");
        String sessionID = MemberPrefs.getInstance(context).getSessionId();
        MelritiaApplication.getSession().setSessionid(sessionID);
        MelritiaApplication.getUserBaseInfo().setUserId(uid);
        MelritiaApplication.getSession().setToken(token);
        MemberPrefs.getInstance(context).setToken(token);
        // Posted rather than called directly, so setLogin(true) and onSocketConnected run on the
        // handler's thread.
        handler.sendEmptyMessage(LoginHandler.STATUS_CONNECT_SOCKET);
        String tempUserId = MelritiaApplication.getInstance().getSwitchAccount().getUserId();
        // The switch-account record is saved only when the stored uid and the record's user id are
        // both non-empty and neither contains pesudo.
        if (!StringUtils.isEmpty(uid) && !uid.contains("pesudo") && !StringUtils.isEmpty(tempUserId) && !tempUserId.contains("pesudo")){
            AccountDao accountDao = new AccountDao(context);
            accountDao.saveAccount(MelritiaApplication.getInstance().getSwitchAccount());
        }
        // Runs on each successful verification, so the timer service is started again every time.
        startTimerService();
    }

    public void startTimerService(){
        try {
            // Any exception from startService is logged and swallowed.
            Intent serviceIntent = new Intent(context,TimerUpdateService.class);
            serviceIntent.putExtra("com.cn.get.except.video",true);
            context.startService(serviceIntent);
        }catch (Exception e){
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onConnected() {
        Logger.debug("链接im成功");
        // Second half of connectSocket: once the connection is up, user verification starts.
        connectSocketIm();
    }

    /**
     * Receives room-join results and the weibo and forgery status events posted to LoginHandler;
     * each call is skipped while no listener is set.
     */
    public interface StatusListener {

        void onRoomJoined();

        void onRoomJoinFailed();

        void onWeiboLogin();

        void onForgeryLogin();
    }

    /**
     * Delivers login and room events on the Looper it was created with. The manager is held
     * weakly, so a queued message does not keep it alive; once it is collected, every case finds
     * actual null and does nothing.
     */
    private static class LoginHandler extends Handler {
        public final static int STATUS_LOGOUT = 0;
        public final static int STATUS_CONNECT_SOCKET = 1;
        public final static int STATUS_ROOM_JOINED = 3;
        public final static int STATUS_ROOM_JOIN_FAILED = 4;
        public final static int STATUS_WEIBO_LOGIN = 5;
        public final static int STATUS_FORGERY_LOGIN = 6;
        public final static int STATUS_READ_FAILED = 7;
        WeakReference<LoginManager> manager;

        public LoginHandler(LoginManager manager) {
            this.manager = new WeakReference<LoginManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {

            // Null once the manager has been garbage-collected.
            LoginManager actual = manager.get();

            switch (msg.what) {

                // Sent by onVerifyFailed; clears the stored login flag before notifying, so
                // listeners see the updated state.
                case STATUS_LOGOUT:
                    if (actual != null && actual.context != null) {
                        MemberPrefs.getInstance(actual.context).setLogin(false);
                    }

                    if (actual != null && actual.loginListener != null) {
                        actual.loginListener.onLogout();
                    }

                    break;
                // Sent by onVerified; sets the stored login flag that STATUS_LOGOUT clears.
                case STATUS_CONNECT_SOCKET:
                    if (actual != null && actual.context != null) {
                        MemberPrefs.getInstance(actual.context).setLogin(true);
                    }

                    if (actual != null && actual.loginListener != null) {
                        actual.loginListener.onSocketConnected();
                    }

                    break;
                case STATUS_ROOM_JOINED:

                    if (actual != null && actual.statusListener != null) {
                        actual.statusListener.onRoomJoined();
                    }

                    break;
                case STATUS_ROOM_JOIN_FAILED:

                    if (actual != null && actual.statusListener != null) {
                        actual.statusListener.onRoomJoinFailed();
                    }

                    break;
                case STATUS_WEIBO_LOGIN:

                    if (actual != null && actual.statusListener != null) {
                        actual.statusListener.onWeiboLogin();
                    }

                    break;
                case STATUS_FORGERY_LOGIN:

                    if (actual != null && actual.statusListener != null) {
                        actual.statusListener.onForgeryLogin();
                    }

                    break;
                // Sent by onReadFailed.
                case STATUS_READ_FAILED:

                    if (actual != null && actual.loginListener != null) {
                        actual.loginListener.onSocketReadFailed();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    }


    @Override
    public void onConnectFailed() {

        // Unlike read failures, this calls the listener directly on the calling thread instead of
        // going through the handler.
        if (loginListener != null) {
            loginListener.onSocketConnectFailed();
        }

    }

    @Override
    public void onReadFailed() {

        // Posted through the handler, so onSocketReadFailed runs on its Looper thread.
        handler.sendEmptyMessage(LoginHandler.STATUS_READ_FAILED);

    }

    /**
     * Joins a room with the token saved by onVerified, so it belongs after verification. The join
     * result is posted to the handler and reaches statusListener.
     */
    public void joinRoom(String roomId) {

        if (context != null) {

            String token = MemberPrefs.getInstance(context).getToken();
            // An empty room id is only logged, and no status callback fires.
            if (StringUtils.isEmpty(roomId)) {
                Logger.debug("加入房间失败，房间id为空");
                return;
            }
            SocketManager.getInstance(context).joinRoom(roomId, token, new RoomJoinCallback() {

                @Override
                public void onJoinSuccess() {

                    Logger.debug("加入房间成功");
                    handler.sendEmptyMessage(LoginHandler.STATUS_ROOM_JOINED);
                }

                @Override
                public void onJoinFailed() {

                    Logger.debug("加入房间失败");
                    handler.sendEmptyMessage(LoginHandler.STATUS_ROOM_JOIN_FAILED);
                }
            });
        }


    }

    /**
     * 清除message
     */
    public void clearPendingMessages() {
        // The final removeCallbacksAndMessages(null) drops every queued message and Runnable of
        // this handler, including those with the codes listed above.
        if (handler!=null) {
            handler.removeMessages(LoginHandler.STATUS_LOGOUT);
            handler.removeMessages(LoginHandler.STATUS_CONNECT_SOCKET);
            handler.removeMessages(LoginHandler.STATUS_ROOM_JOINED);
            handler.removeMessages(LoginHandler.STATUS_ROOM_JOIN_FAILED);
            handler.removeMessages(LoginHandler.STATUS_WEIBO_LOGIN);
            handler.removeMessages(LoginHandler.STATUS_FORGERY_LOGIN);
            handler.removeMessages(LoginHandler.STATUS_READ_FAILED);
            handler.removeCallbacksAndMessages(null);
        }
    }

}
