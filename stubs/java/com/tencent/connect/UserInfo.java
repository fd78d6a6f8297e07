// Stand-in for the Tencent QQ open SDK user-info request com.tencent.connect.UserInfo (the SDK is not available).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * get_user_info for the logged-in QQ session. The answer comes on the main thread: the profile
 * set with {@link #setProfile(String, String, String)} (by default a nickname made from the
 * openid), or an error when the session is not valid.
 */
public class UserInfo {

    private static String profileNickname;
    private static String profileGender = "男";
    private static String profileFigureUrl = "";

    private final Tencent.Token token;

    public UserInfo(Context context, Tencent.Token token) {
        this.token = token;
    }

    /**
     * Test hook: the QQ profile handed back by later get_user_info requests; a null nickname
     * means one made from the openid.
     */
    public static void setProfile(String nickname, String gender, String figureUrl) {
        profileNickname = nickname;
        profileGender = gender;
        profileFigureUrl = figureUrl;
    }

    /** get_user_info */
    public void a(final IUiListener listener) {
        final boolean valid = token != null && token.isValid();
        final String openId = token == null ? null : token.getOpenId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!valid) {
                    listener.onError(new UiError(100030, "access token invalid", null));
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("msg", "");
                    response.put("nickname", profileNickname != null ? profileNickname
                            : "qq_" + openId.substring(0, Math.min(6, openId.length())).toLowerCase());
                    response.put("gender", profileGender);
                    response.put("figureurl_qq_2", profileFigureUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onComplete(response);
            }
        });
    }
}
