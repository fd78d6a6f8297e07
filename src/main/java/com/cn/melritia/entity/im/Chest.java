/*
 * Maps a flat JSON message about a box prize into public fields, storing the object in the
 * inherited json field before reading keys through the inherited getters. Parsing only: buildJson
 * returns null and getShortName an empty string.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONObject;

public class Chest extends JsonParseInterface implements Serializable{
    public int boxType;
    public int giftType;
    public int giftId;
    public int giftNum;
    public String userLevel;
    public String nickname;
    public String userId;
    public String msg;
    public String roomId;
    public String boxImageUrl;
    public String prizeImageUrl;

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "";
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            this.json = json;
            this.giftType = this.getInt("giftType", 0);
            this.giftId = this.getInt("giftId", 0);
            this.giftNum = this.getInt("giftNum", 0);
            this.userLevel = this.getString("userLevel");
            // The nickname field is filled from the key userName, not nickname.
            this.nickname = this.getString("userName");
            this.userId = this.getString("userId");
            this.msg = this.getString("msg");
            this.boxImageUrl = this.getString("boxImageUrl");
            this.prizeImageUrl = this.getString("prizeImageUrl");
            // A missing boxType defaults to 5, the value of ChestType.BOX, while the other
            // integers default to 0.
            this.boxType = this.getInt("boxType",5);
            this.roomId = this.getString("roomId");

        }
    }

}
