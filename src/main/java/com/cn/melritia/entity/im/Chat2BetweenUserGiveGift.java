/*
 * Carries a gift-giving event for a room: parseJson fills the sender details and gift data from a
 * JSON object, and buildJson writes back only the runway flag. Both methods replace the inherited
 * json field, so it holds the object from whichever of them ran last.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间内全体成员群发消息体
 */
public class Chat2BetweenUserGiveGift extends JsonParseInterface implements
		Serializable {
	private boolean isRunway; // boolean true:跑道 false:连送动画

	private String userName;
	private String userLevel;// 用户等级
	private String goodCodeIconUrl;// 靓号
	private String renqiLevel;
	private String roomId;

	private int giftType;// 礼物类型0:gray 1:red

	private String giftId;
	private int num;
	private String giftImage;
	private int flashId;

	private long sumGolds;

	@Override
	public JSONObject buildJson() {
		try {
			// json is replaced by a new empty object before put; a JSONException is only printed,
			// and the object is returned anyway.
			json = new JSONObject();
			put("isRunway", isRunway);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public String getGiftId() {
		return giftId;
	}

	public int getGiftType() {
		return giftType;
	}

	public int getNum() {
		return num;
	}

	public String getGiftImage() {
		return giftImage;
	}

	public long getSumGolds() {
		return sumGolds;
	}

	@Override
	public String getShortName() {
		return "";
	}

	@Override
	public void parseJson(JSONObject obj) {
		if (obj == null)
			return;

		this.json = obj;

		isRunway = getBoolean("isRunway", false);
		giftType = getInt("giftType", 0);
		giftId = getString("giftId");
		num = getInt("num", 0);
		// Several keys differ from the field names: "giftImg" here, and "goodCodeUrl" and
		// "renqLevel" further down.
		giftImage = getString("giftImg");
		// sumGolds is the only long field here and is read with getLong, so totals above the int
		// range still fit.
		sumGolds = getLong("sumGolds", 0);
		flashId = getInt("flashId",0);

		userName = getString("userName");
		userLevel = getString("userLevel");
		goodCodeIconUrl = getString("goodCodeUrl");
		renqiLevel = getString("renqLevel");
		roomId = getString("roomId");
	}

	public int getFlashId() {
		return flashId;
	}

	public boolean isRunway() {
		return isRunway;
	}

	public String getGoodCodeIconUrl() {
		return goodCodeIconUrl;
	}

	public String getRenqiLevel() {
		return renqiLevel;
	}

	public String getRoomId() {
		return roomId;
	}
}
