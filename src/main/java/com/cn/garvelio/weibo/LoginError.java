package com.cn.garvelio.weibo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 微博 登录用户信息 实体类（users/show 的返回）
 * <p>
 */
public class LoginError {

    /** 用户UID */
    public String id;
    /** 用户昵称 */
    public String screenName;
    /** 性别，m：男、f：女、n：未知 */
    public String gender;
    /** 用户头像地址 */
    public String profileImageUrl;


    /**
     * Empty input, input that is not a JSON object, or an answer without "id" (a Weibo error
     * answer) gives null.
     */
    public static LoginError parse(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            if (!jsonObj.has("id")) {
                return null;
            }
            LoginError user = new LoginError();
            user.id = jsonObj.optString("idstr", jsonObj.optString("id"));
            user.screenName = jsonObj.optString("screen_name");
            user.gender = jsonObj.optString("gender");
            user.profileImageUrl = jsonObj.optString("profile_image_url");
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "id: " + id + ", screen_name: " + screenName + ", gender: " + gender;
    }

}
