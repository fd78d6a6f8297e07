/*
 * Fetches the current user's profile when the user-info action arrives, copies it into local
 * storage, and announces success or failure by broadcast. loadUserInfo stops early for uids
 * containing "pesudo"; otherwise it calls ApiClient.requestSessionOnly with the stored uid and
 * session id. The same JSON response is parsed as a Result for its status and as an Anchorinfo for
 * the profile. With status 0 and a parsed profile, icon, nickname and gold go to UserInfoPrefs,
 * level strings become integers, and the in-memory base info and AccountDao record are updated.
 * The succeed action then carries the Anchorinfo as an extra; all other paths send the fail
 * action.
 */
package com.cn.melritia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.AccountDao;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;

/**
 * 获取用户信息
 */
public class GetUserInfoBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(AppInfoUtil.getUserInfoAction(context))) {
            Logger.debug("GetUserInfoBroadcastReceiver", AppInfoUtil.getUserInfoAction(context));
            loadUserInfo(context);
        }
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo(final Context context) {
        String userId = UserInfoPrefs.getInstance(context).getString("uid");
        // A uid containing "pesudo" is reported as a failure without any network request.
        if (userId.contains("pesudo")) {
            sendUserInfoFailure(context);
            return;
        }
        String sessionId = MemberPrefs.getInstance(context).getSessionId();
        ApiClient.getInstance(context).requestSessionOnly(userId, sessionId, new ResponseCallback() {
            @Override
            public void onFailure() {
                sendUserInfoFailure(context);
            }

            @Override
            public void onSuccess(Object... resultObject) {
                String resultStr = (String) resultObject[0];
                Result result = JsonUtil.parseJSonObject(Result.class, resultStr);
                // Both parses read the same string; the profile is used only when the Result parse
                // succeeds and reports status 0.
                final Anchorinfo anchorInfo = JsonUtil.parseJSonObject(Anchorinfo.class, resultStr);
                if (result == null) {
                    sendUserInfoFailure(context);
                } else if (result.status == 0) {
                    if (anchorInfo != null) {
                        // These three values are written before the level parsing, so they are
                        // kept even if the try block below throws.
                        UserInfoPrefs.getInstance(context).putString("icon", anchorInfo.getIcon());      // 头像
                        UserInfoPrefs.getInstance(context).putString("nickname", anchorInfo.getNickName());  // 昵称
                        UserInfoPrefs.getInstance(context).putLong("newGold", anchorInfo.getGold()); // 金币
                        try {
                            String userLevel, anchorLevel, renqLevel;
                            // Each level is trimmed and lower-cased, and a null level becomes the
                            // empty string, which then falls through to the 0 branch.
                            userLevel = anchorInfo.getUserLevel() == null ? "" : anchorInfo.getUserLevel().trim().toLowerCase();
                            anchorLevel = anchorInfo.getAnchorLevel() == null ? "" : anchorInfo.getAnchorLevel().trim().toLowerCase();
                            renqLevel = anchorInfo.getRenqLevel() == null ? "" : anchorInfo.getRenqLevel().trim().toLowerCase();
                            // The letter is stripped and the rest parsed, with "s" checked before
                            // "v": "s12" or "v12" stores 12, and a value with neither letter
                            // stores 0. A value such as "sx" leaves "x", so parseInt throws and
                            // control jumps to the catch below.
                            if (userLevel.contains("s")) {// userLevel=anchorLevel=0(没有等级)
                                UserInfoPrefs.getInstance(context).putInt("level", Integer.parseInt(userLevel.replace("s", "")));
                            } else if (userLevel.contains("v")) {
                                UserInfoPrefs.getInstance(context).putInt("level", Integer.parseInt(userLevel.replace("v", "")));
                            } else {
                                UserInfoPrefs.getInstance(context).putInt("level", 0);
                            }
                            if (anchorLevel.contains("s")) {
                                UserInfoPrefs.getInstance(context).putInt("anchorLevel", Integer.parseInt(anchorLevel.replace("s", "")));
                            } else if (anchorLevel.contains("v")) {
                                UserInfoPrefs.getInstance(context).putInt("anchorLevel", Integer.parseInt(anchorLevel.replace("v", "")));
                            } else {
                                UserInfoPrefs.getInstance(context).putInt("anchorLevel", 0);
                            }
                            if (renqLevel.contains("r")) {// 人气等级
                                UserInfoPrefs.getInstance(context).putInt("renqLevel", Integer.parseInt(renqLevel.replace("r", "")));
                            } else {
                                UserInfoPrefs.getInstance(context).putInt("renqLevel", 0);
                            }
                            MelritiaApplication.getUserBaseInfo().setNickName(anchorInfo.getNickName());
                            MelritiaApplication.getUserBaseInfo().setIcon(anchorInfo.getIcon());
                            new AccountDao(context).updateNickAndAvatar(anchorInfo.getUserId(), anchorInfo.getNickName(), anchorInfo.getIcon());
                        } catch (Exception e) {
                            // Resets level and anchorLevel to 0, while renqLevel keeps whatever
                            // was last stored. The steps after the failing line, including the
                            // base-info and AccountDao updates, do not run.
                            Logger.error("GetUserInfoBroadcastReceiver", e.getMessage());
                            UserInfoPrefs.getInstance(context).putInt("level", 0);
                            UserInfoPrefs.getInstance(context).putInt("anchorLevel", 0);
                        }
                        // The succeed broadcast is still sent when the level parsing above failed,
                        // because that failure is caught separately.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(AppInfoUtil.getUserInfoSucceedAction(context));
                            intent.putExtra("anchorInfo", anchorInfo);
                            context.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        sendUserInfoFailure(context);
                    }
                } else {
                    sendUserInfoFailure(context);
                }
            }
        });
    }

    /**
     * 发送用户信息获取不成功
     */
    private void sendUserInfoFailure(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(AppInfoUtil.getUserInfoFailAction(context));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
