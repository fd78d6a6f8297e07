/*
 * Parses a lucky-gift jackpot notice. It records who sent the gift and which host received it, the
 * gift with its count and total gold value, and the prize returned to the sender with its
 * multiple. parseJson stores the object in json and reads each number with a fallback of 0. A null
 * object leaves all fields unset. The getters only return the parsed values.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 获取幸运礼物通知
 */

public class Chat2LuckyGift extends JsonParseInterface implements Serializable
{
    private String userId;
    private String userName;
    private String anchorUserId;
    private String anchorUserName;
    private String giftId;
    private int giftNum;
    private int giftTotalGolds;
    /**
     * Because the fallback is 0, a message without this key reads as the peach case.
     */
    private int prizeValType;//礼物为 1：非蜜桃   0：蜜桃
    private int prizeGold;//给用户的奖励黄金
    private int prizeMultiple;//奖励倍数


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

        userId = getString("userId");
        userName = getString("userName");
        anchorUserId = getString("anchorUserId");
        anchorUserName = getString("anchorUserName");
        giftId = getString("giftId");
        giftNum = getInt("giftNum", 0);
        // The total is taken directly from the message; it is not computed from giftNum.
        giftTotalGolds = getInt("giftTotalGolds", 0);
        prizeGold = getInt("prizeGold", 0);
        prizeMultiple = getInt("prizeMultiple", 0);
        prizeValType = getInt("prizeValType", 0);

    }


    public String getUserId()
    {
        return userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getAnchorUserId()
    {
        return anchorUserId;
    }

    public String getAnchorUserName()
    {
        return anchorUserName;
    }

    public String getGiftId()
    {
        return giftId;
    }

    public int getGiftNum()
    {
        return giftNum;
    }

    public int getGiftTotalGolds()
    {
        return giftTotalGolds;
    }

    public int getPrizeValType()
    {
        return prizeValType;
    }

    public int getPrizeGold()
    {
        return prizeGold;
    }

    public int getPrizeMultiple()
    {
        return prizeMultiple;
    }
}
