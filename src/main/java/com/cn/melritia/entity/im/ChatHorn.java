/*
 * Copies a flat horn message into public fields, storing the object in the inherited json field
 * before reading keys through the inherited getters. Only parsing is supported: buildJson returns
 * null and getShortName an empty string.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatHorn extends JsonParseInterface implements Serializable {

	public String roomId;
	public String anchorId;
	public int attentionCount;
	public String nickname;
	public String userLevel;
	public String anchorLevel;
	public String avatar;
	public String msg;
	public String msgColor;
	public boolean isShowAnchorLevelIcon = true;
	/**
	 * 是否是系统发送的假消息。0正式，1系统
	 */
	public String isAutomatic;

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
			this.roomId = this.getString("roomId");
			this.anchorId = this.getString("anchorId");
			this.attentionCount = this.getInt("attentionCount", 0);
			this.nickname = this.getString("nickname");
			this.userLevel = this.getString("userLevel");
			this.anchorLevel = this.getString("anchorLevel");
			// The level is normalised by upper-casing and replacing each V with S, so "v5" becomes
			// "S5".
			this.anchorLevel = this.anchorLevel.toUpperCase().replace("V", "S");
			this.avatar = this.getString("avatar");
			this.msg = this.getString("msg");
			this.msgColor = this.getString("msgColor");
			// Read from the key anchorLevelIcon rather than the field's name, defaulting to true
			// like the field's initial value.
			this.isShowAnchorLevelIcon = this.getBoolean("anchorLevelIcon", true);
			this.isAutomatic = this.getString("isAutomatic");
		}
	}

}
