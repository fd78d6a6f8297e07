/*
 * Reads a room's free-gift count and total gold contribution from the freegiftusersum and
 * totalgold keys, and buildJson writes the same two keys back. totalGold is held as a long, unlike
 * the int gift count.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间在线信息：免费礼物数、主播贡献总数
 */
public class OnlineUserInfo extends JsonParseInterface {

	// 可用免费礼物数
	private int freeGiftUserSum;
	// 贡献金币总数
	private long totalGold;

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("freegiftusersum", freeGiftUserSum);
			put("totalgold", totalGold);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return OnlineUserInfo.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			freeGiftUserSum = getInt("freegiftusersum", 0);
			totalGold = getLong("totalgold", 0);
		}
	}

	public int getFreeGiftUserSum() {
		return freeGiftUserSum;
	}

	public long getTotalGold() {
		return totalGold;
	}
}
