/*
 * Parses a level-up notice for a user or a host: whether all rooms are told, the message, the old
 * and new level, and a rank. parseJson reads from the object. The setters overwrite single fields
 * afterwards without touching json. The getters return whichever value was set last.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户升级
 */

public class Chat2UserUpGrade extends JsonParseInterface implements Serializable
{
    private boolean isAllRoomNotify;
    private String msg;//消息
    private int nowLevel;//主播或者用户当前等级
    private boolean isAnchorUpgrade;//是否是主播升级
    private int oldLevel;
    /**
     * Read from "rank" with 0 as the fallback; it has a getter but no setter.
     */
    private int rank;

    @Override
    public JSONObject buildJson()
    {
        return null;
    }

    @Override
    public String getShortName()
    {
        return null;
    }

    @Override
    public void parseJson(JSONObject obj)
    {
        if (obj == null) return;
        this.json = obj;

        isAllRoomNotify = getBoolean("isAllRoomNotify", false);
        msg = getString("msg");
        // The key is the lower-case "nowlevel", while the old level uses "oldLevel". Both fall
        // back to 0, so a message missing either key reports level 0.
        nowLevel = getInt("nowlevel", 0);
        isAnchorUpgrade = getBoolean("isAnchorUpgrade", false);
        oldLevel = getInt("oldLevel",0);
        rank = getInt("rank",0);
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setNowLevel(int nowLevel)
    {
        this.nowLevel = nowLevel;
    }

    public int getNowLevel()
    {
        return nowLevel;
    }

    /**
     * The setter names drop the "is": setAnchorUpgrade writes isAnchorUpgrade and setAllRoomNotify
     * writes isAllRoomNotify.
     */
    public void setAnchorUpgrade(boolean anchorUpgrade)
    {
        isAnchorUpgrade = anchorUpgrade;
    }

    public boolean isAnchorUpgrade()
    {
        return isAnchorUpgrade;
    }

    public void setAllRoomNotify(boolean allRoomNotify)
    {
        isAllRoomNotify = allRoomNotify;
    }

    public boolean isAllRoomNotify(){
        return isAllRoomNotify;
    }

    public int getOldLevel(){
        return oldLevel;
    }

    public int getRank(){
        return rank;
    }
}
