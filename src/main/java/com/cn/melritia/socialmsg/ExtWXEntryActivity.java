/*
 * Handles WeChat callbacks from its parent activity. A share success is rebroadcast. An auth code
 * is exchanged with the server for a login. On a good reply it stores the session and user, fills
 * the switch-account record and broadcasts that login succeeded; on a bad reply it shows a toast.
 * The activity finishes once the request returns, whatever the result.
 */
package com.cn.melritia.socialmsg;

import android.content.Intent;

import com.codec.io.StreamUtil;
import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.FirstLoginEditActivity;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.Session;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.garvelio.wx.SDKWXEntryActivity;
import com.cn.util.ToastUtil;
import com.ymts.wwzb.R;

/**
 * 微信登录、分享回调后拉起的界面
 */
public class ExtWXEntryActivity extends SDKWXEntryActivity {
    @Override
    public void onShareSuccess() {
        super.onShareSuccess();
        Logger.log("发送广播，分享到微信成功");
        Intent intent = new Intent();
        intent.setAction("com.cn.share.wx.succeed");
        sendBroadcast(intent);
    }

    @Override
    public void onAuthResult(final String wxCode) {
        super.onAuthResult(wxCode);
        showProgress(true);
        // Passes a timeout of 15000 with the code. Progress stays shown until either callback
        // hides it.
        ApiClient.getInstance(this).requestCodeWithTimeout(15000, wxCode, new ResponseCallback() {
            @Override
            public void onSuccess(Object... objects) {
                showProgress(false);
                String json = (String) objects[0];

                // The same JSON is parsed into three types. Login proceeds only if all three parse
                // and status is 0.
                Result result = JsonUtil.parseJSonObject(Result.class, json);
                Session session = JsonUtil.parseJSonObject(Session.class, json);
                UserBaseInfo base = JsonUtil.parseJSonObject(UserBaseInfo.class, json);

                if (null != result && null != session && null != base) {
                    if (result.status == 0) {
                        // A first-time user also gets the profile edit screen, but the session is
                        // stored either way. NEW_TASK lets the screen launch on its own, since
                        // this activity finishes right after.
                        if ("y".equals(base.getFirstTimeLogin())) {
                            Intent intent = new Intent();
                            intent.setClass(ExtWXEntryActivity.this, FirstLoginEditActivity.class);
                            intent.putExtra("icon", base.getIcon());
                            intent.putExtra("nickName", base.getNickName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        // Session and user are stored before the broadcast below, so receivers can
                        // read them.
                        MelritiaApplication.setSession(session);
                        MelritiaApplication.setUserBaseInfo(base);
                        // Clears any saved token, then records the session id, user id and this
                        // code, with login type 4 marking WeChat.
                        MemberPrefs.getInstance(ExtWXEntryActivity.this).setToken("");
                        MemberPrefs.getInstance(ExtWXEntryActivity.this).setSessionId(session.getSessionid());
                        UserInfoPrefs.getInstance(ExtWXEntryActivity.this).putString("uid", base.getUserId());
                        MemberPrefs.getInstance(ExtWXEntryActivity.this).setWxCode(wxCode);

                        //登录渠道
                        MemberPrefs.getInstance(ExtWXEntryActivity.this).setLoginType(4);

                        //切换账号使用的字段赋值
                        try {
                            //代表渠道：4-微信登录
                            MelritiaApplication.getInstance().getSwitchAccount().setFromType(4);
                            // If any of these setters throws, the remaining ones are skipped and
                            // the error is logged, but login still completes with the broadcast.
                            MelritiaApplication.getInstance().getSwitchAccount().setFromExplain("微信登录");
                            //用户ID
                            MelritiaApplication.getInstance().getSwitchAccount().setUserId(base.getUserId());
                            //用户昵称
                            MelritiaApplication.getInstance().getSwitchAccount().setNickName(base.getNickName());
                            //用户头像
                            MelritiaApplication.getInstance().getSwitchAccount().setAvatar(base.getIcon());
                            //保存随机字符串，为了切换时验证
                            MelritiaApplication.getInstance().getSwitchAccount().setRandomStr(StreamUtil.encode(wxCode, "1"));

                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }

                        // 发送消息告知登录成功
                        Intent intent = new Intent();
                        intent.setAction("com.cn.garvelio.extapi.login");
                        intent.putExtra("isLogin", true);
                        sendBroadcast(intent);

                    } else {
                        try {
                            // A nonzero status shows the server's decr text. The toast call is
                            // guarded so a failure there still reaches finish.
                            ToastUtil.show(ExtWXEntryActivity.this, result.decr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // If any of the three parses returned null, the generic login-failure
                        // string is shown instead.
                        ToastUtil.show(ExtWXEntryActivity.this, getString(R.string.toast_login_fail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every reply path, so the activity never stays open after a response.
                finish();
            }

            @Override
            public void onFailure() {
                // A failed request only hides progress and closes; no toast or broadcast is sent.
                showProgress(false);
                finish();
            }
        });
    }
}
