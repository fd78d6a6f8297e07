/*
 * Carries login and account data and builds three different request bodies from it. parseJson
 * reads keys "a" to "e", "i", "k", "l", "m", "n", "o" and "p". buildJson sends the login set ("a"
 * to "e" plus the binding flag "m"), buildJson2changePW sends user id, current and new password
 * under "a", "b" and "o", and buildJson2feedback sends user id and msg under "a" and "f". Each
 * builder replaces the inherited json, so json holds only the most recent build. msg is never read
 * from a payload and is set only through setMsg.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆，用户信息
 */
public class UserBaseInfo extends JsonParseInterface {

    /** 对应字段名：用户ID */
    private String userId;

    /** 对应字段名：pwd 用户密码 */
    private String pwd;

    /** 对应字段名：bindMobile 用户绑定手机 */
    private String bindMobile;

    /** 对应字段名：bindEmail 用户绑定邮箱 */
    private String bindEmail;

    /** 对应字段名：isBinding 是否绑定（true:是;false:否） */
    private boolean isBinding;

    /** 对应字段名：nickName 用户昵称 */
    private String nickName;

    /** 对应字段名：icon 用户头像 */
    private String icon;

    /** 对应字段名：msg 用户反馈 */
    private String msg;

    /** 对应字段名：firstTimeLogin 用户是否第一次登陆（0：第一次；1：不是第一次） */
    private String firstTimeLogin;

    /** 对应字段名：isChangeNickName 用户是否改过昵称（0：没有；1：修改过） */
    private String isChangeNickname;

    /** 对应字段名：newPwd 用户新密码 */
    private String newPwd;

    /** 对应字段名：resetPwdFlag 用户重置密码标记（99：默认密码；0：不是；1：是） */
    private String resetPwdFlag;

    /** 对应字段名：md5Code */
    private String md5Code;

    @Override
    public void parseJson(JSONObject result) {
        if (result == null) {
            return;
        }
        json = result;
        // Keys "f", "g", "h" and "j" are not read. firstTimeLogin, isChangeNickname and
        // resetPwdFlag stay strings, so codes such as "0", "1" or "99" arrive as text.
        userId = getString("a");
        pwd = getString("b");
        bindMobile = getString("c");
        bindEmail = getString("d");
        md5Code = getString("e");

        nickName = getString("i");

        firstTimeLogin = getString("k");

        icon = getString("l");

        // false is passed as the fallback for "m".
        isBinding = getBoolean("m", false);

        isChangeNickname = getString("n");
        newPwd = getString("o");

        resetPwdFlag = getString("p");
    }

    @Override
    public JSONObject buildJson() {
        try {
            json = new JSONObject();

            // Sends the same keys parseJson reads for these six fields, so a parsed login object
            // rebuilt here carries identical values; nickName, icon and the string flags are left
            // out.
            put("a", userId);
            put("b", pwd);
            put("c", bindMobile);
            put("d", bindEmail);
            put("e", md5Code);
            put("m", isBinding);

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return json;
    }

    /**
     * 修改密码
     * 
     * @return
     */
    public JSONObject buildJson2changePW() {
        try {

            json = new JSONObject();

            // Key "o" matches the key parseJson reads into newPwd; whatever pwd and newPwd hold at
            // call time are what this body carries.
            put("a", userId);
            put("b", pwd);
            put("o", newPwd);

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return json;
    }

    /**
     * 用户反馈
     * 
     * @return
     */
    public JSONObject buildJson2feedback() {
        try {

            json = new JSONObject();

            put("a", userId);
            // "f" is the only key used for msg, and parseJson does not read it, so feedback text
            // is outbound only.
            put("f", msg);

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getShortName() {
        // Yields "userbaseinfo".
        return UserBaseInfo.class.getSimpleName().toLowerCase();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public boolean isBinding() {
        return isBinding;
    }

    public void setBinding(boolean binding) {
        isBinding = binding;
    }

    public String getFirstTimeLogin() {
        return firstTimeLogin;
    }

    public void setFirstTimeLogin(String firstTimeLogin) {
        this.firstTimeLogin = firstTimeLogin;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIsChangeNickname() {
        return isChangeNickname;
    }

    public void setIsChangeNickname(String isChangeNickname) {
        this.isChangeNickname = isChangeNickname;
    }

    public String getResetPwdFlag() {
        return resetPwdFlag;
    }

    public void setResetPwdFlag(String resetPwdFlag) {
        this.resetPwdFlag = resetPwdFlag;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMd5Code() {
        return md5Code;
    }

    public void setMd5Code(String md5Code) {
        this.md5Code = md5Code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
