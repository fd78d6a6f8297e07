package com.cn.garvelio.qq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ互联用户信息：openId和get_user_info返回的昵称、性别、头像
 */
public class QQConnectUserInfoVo {

    public String openId;

    public String nickname;

    public String gender;

    public String avatar;

    /**
     * Reads the get_user_info response of the QQ SDK. openId is not in it; the caller sets it.
     */
    public static QQConnectUserInfoVo parse(JSONObject response) {
        QQConnectUserInfoVo vo = new QQConnectUserInfoVo();
        if (response != null) {
            vo.nickname = response.optString("nickname");
            vo.gender = response.optString("gender");
            vo.avatar = response.optString("figureurl_qq_2");
        }
        return vo;
    }

    public String getShortName() {
        return QQConnectUserInfoVo.class.getSimpleName().toLowerCase();
    }

    /**
     * 请求参数：登录时发给服务器
     */
    public JSONObject buildJson() {
        return toJson();
    }

    /**
     * 转成json；fromJson读回同样的键
     **/
    public JSONObject toJson() {
        // Fields that are null are left out, because put with a null value removes the key.
        JSONObject json = new JSONObject();
        try {
            json.put("openid", openId);
            json.put("nickname", nickname);
            json.put("gender", gender);
            json.put("avatar", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Fills this object from toJson output and returns it. A null object leaves it unchanged.
     */
    public QQConnectUserInfoVo fromJson(JSONObject json) {
        if (json != null) {
            openId = json.optString("openid");
            nickname = json.optString("nickname");
            gender = json.optString("gender");
            avatar = json.optString("avatar");
        }
        return this;
    }
}
