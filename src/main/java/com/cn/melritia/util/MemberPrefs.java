/*
 * Keeps per-user and app state in the "sp_member" preferences file through a lazily created
 * singleton. Static helpers also read and write other named files, logging errors instead of
 * throwing them. Setters write with apply, and getters return a fixed default when a key is
 * absent. Several keys are built by concatenation: uid "42" and tool 7 give "42backpackTool7".
 */
package com.cn.melritia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.cn.display.Logger;
import com.codec.io.StreamUtil;

/**
 * 用于存储用户信息孤勇类
 *
 *
 */
public class MemberPrefs {
    private SharedPreferences prefs;

    /**
     * volatile lets the double-checked creation in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile MemberPrefs instance;

    private MemberPrefs(Context context) {
        // An exception from getSharedPreferences is caught and ignored, and prefs is then left
        // null.
        try {
            if (prefs == null) prefs = context.getSharedPreferences("sp_member", Context.MODE_MULTI_PROCESS);
        } catch (Exception e) {
        }
    }

    /**
     * Only the first caller's context is used; once the instance exists, later contexts are
     * ignored.
     */
    public static MemberPrefs getInstance(final Context context) {
        if (instance == null) {
            synchronized (MemberPrefs.class) {
                if (instance == null) instance = new MemberPrefs(context);
            }
        }
        return instance;
    }

    /**
     * Reads from any named file and returns an empty string when the key is missing or the read
     * throws.
     */
    public static String getString2(Context context, String prefName, String key) {
        String strState = "";
        try {
            strState = context.getSharedPreferences(prefName, 0).getString(key, "");
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return strState;
    }

    public static void putString2(Context context, String prefName, String key, String value) {
        try {
            // Null or empty values are skipped, so this cannot clear a key; the previous value
            // stays.
            if (!TextUtils.isEmpty(value)) {
                context.getSharedPreferences(prefName, 0).edit().putString(key, value).apply();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Channel flags live in a separate file, "channel_file", and read as false when absent or
     * after an error.
     */
    public static void putChannelBoolean(Context context, String key, boolean flag) {
        try {
            context.getSharedPreferences("channel_file", 0).edit().putBoolean(key, flag).apply();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static boolean getChannelBoolean(Context context, String key) {
        boolean flag = false;
        try {
            flag = context.getSharedPreferences("channel_file", 0).getBoolean(key, false);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return flag;
    }

    public static float getFloat2(Context context, String prefName, String key) {

        // The default of 1.0f is returned both for a missing key and after a logged error.
        float f = 1.0f;
        try {
            f = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS).getFloat(key, 1.0f);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return f;
    }

    public int getBackpackTool(String strUid, int toolID) {
        // A uid containing "pesudo" always reads 0 and is never written by setBackpackTool; a null
        // uid throws on contains.
        if (!strUid.contains("pesudo")) return prefs.getInt(strUid+ "backpackTool" + toolID, 0);
        return 0;
    }

    public int getGiftCount(String strUid, String giftID) {

        // There is no "pesudo" check here; a missing count reads 0.
        return prefs.getInt(strUid + "giftCount" + giftID, 0);
    }

    public void setLoginType(int type) {
        Editor editor = prefs.edit();
        editor.putInt("LoginType", type);
        editor.apply();
    }

    public void setBackpackTool(String strUid, int toolID, int number) {
        if (!strUid.contains("pesudo")) {
            Editor editor = prefs.edit();
            editor.putInt(strUid + "backpackTool"+ toolID, number);
            editor.apply();
        }
    }

    /**
     * toolIntroduce is used only as the id part of the key uid + "giftCount" + id, the same key
     * getGiftCount reads.
     */
    public void setGiftCount(String strUid, String toolIntroduce, int number) {

        Editor editor = prefs.edit();
        editor.putInt(strUid + "giftCount" + toolIntroduce, number);
        editor.apply();
    }

    public void setFlag(String flag, boolean state) {
        Editor editor = prefs.edit();
        editor.putBoolean(flag, state);
        editor.apply();
    }

    public void setMiui(boolean miui) {
        Editor editor = prefs.edit();
        editor.putBoolean("isMIUI", miui);
        editor.apply();
    }

    public boolean isMiui() {
        return prefs.getBoolean("isMIUI", false);
    }


    public boolean hasKey(String key) {
        return prefs.contains(key);
    }

    public void setWxCode(String code) {
        try {
            // The code is stored after StreamUtil.encode with "1"; if encoding throws, the
            // original string is stored instead.
            code = StreamUtil.encode(code, "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Editor editor = prefs.edit();
        editor.putString("wxcode", code);
        editor.apply();
    }

    public void setSysAutoLoginLastShowTime(String userID, String time) {
        Editor editor = prefs.edit();
        // The value is stored per user by appending userID to the key, and
        // getSysAutoLoginLastShowTime reads it back.
        editor.putString("sysAutoLoginLastShowTime" + userID, time);
        editor.apply();
    }

    /**
     * Has the same effect as setFlag: both write a boolean under a key the caller chooses, which
     * isEnabled or hasKey can then read.
     */
    public void setFlagValue(String flag, boolean value) {
        prefs.edit().putBoolean(flag, value).apply();
    }

    public void setLogin(boolean flag) {
        Editor editor = prefs.edit();
        editor.putBoolean("isLogin", flag);
        editor.apply();
    }

    public boolean isLogin() {
        return prefs.getBoolean("isLogin", false);
    }

    /**
     * Reads 0 when no login type has been stored.
     */
    public int getLoginType() {
        return prefs.getInt("LoginType", 0);
    }

    public void setSessionId(String sessionId) {
        Editor editor = prefs.edit();
        editor.putString("Sessionid", sessionId);
        editor.apply();
    }

    public void setIfUserLogin(boolean flag) {
        Editor editor = prefs.edit();
        editor.putBoolean("ifUserLogin", flag);
        editor.apply();
    }

    public void setLastUpdateTime(String time) {
        Editor editor = prefs.edit();
        editor.putString("lastUpdateTime", time);
        editor.apply();
    }

    public void setChestIsFree(boolean ChestIsFree) {
        Editor editor = prefs.edit();
        editor.putBoolean("ChestIsFree", ChestIsFree);
        editor.apply();
    }

    public boolean getIfUserLogin() {
        return prefs.getBoolean("ifUserLogin", false);
    }

    public String getSessionId() {
        // The session id and token read as empty strings until they are set.
        return prefs.getString("Sessionid", "");
    }

    public void setToken(String token) {
        Editor editor = prefs.edit();
        editor.putString("token", token);
        editor.apply();
    }

    public void setResetPwdFlag(boolean flag) {
        prefs.edit().putBoolean("resetPwdFlag", flag).apply();
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    public void setCommentMsgUnRead(boolean flag) {
        prefs.edit().putBoolean("isCommentMsgUnRead", flag).apply();
    }

    public boolean isPrivateChatRoom(String roomID) {
        return prefs.getBoolean("private_Chat_RoomId"+ roomID, false);
    }

    public void setPrivateChatRoom(String roomID) {
        // This only ever marks a room true; nothing in this class clears the flag.
        prefs.edit().putBoolean("private_Chat_RoomId"+ roomID, true).apply();
    }

    public void setForbidState(boolean flag) {
        prefs.edit().putBoolean("isForbidState", flag).apply();
    }

    public boolean isChestFree() {
        return prefs.getBoolean("ChestIsFree", false);
    }

    public String getLocalSignature() {
        return prefs.getString("localSignature", "");
    }

    public void setLaunchLogoUrl(String imgUrl) {
        prefs.edit().putString("launchLogoUrl", imgUrl).apply();
    }

    public String getInstallTime() {
        return prefs.getString("installTime", "");
    }

    public void setLaunchLogoUpdateTime(String time) {
        prefs.edit().putString("launchLogoUpdateTime", time).apply();
    }

    public void setLocalSignature(String signature) {
        prefs.edit().putString("localSignature", signature).apply();
    }

    public boolean isResetPwdFlag() {
        return prefs.getBoolean("resetPwdFlag", false);
    }

    public void setInstallTime(String time) {
        prefs.edit().putString("installTime", time).apply();
    }

    public boolean isCommentMsgUnRead() {
        return prefs.getBoolean("isCommentMsgUnRead", false);
    }

    /**
     * Unlike the other boolean getters, this one reads a missing key as true.
     */
    public boolean isEnabled(String sharePrefKey) {
        return prefs.getBoolean(sharePrefKey, true);
    }


    /**
     * True until the flag "isFirstLaunch" is set false.
     */
    public boolean isFirstLaunch() {
        return isEnabled("isFirstLaunch");
    }

    public String getSysAutoLoginLastShowTime(String user) {

        // Returns a fixed timestamp string when nothing has been saved for that user.
        return prefs.getString("sysAutoLoginLastShowTime" + user, "2017-01-01 10:10:10");
    }


}
