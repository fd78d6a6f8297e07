/*
 * Holds a user's sign-in result: the sign-in prize type, the prize type and id, a sign flag, an
 * image url, a message and a count. These map to JSON keys "a" to "h" the same way in buildJson
 * and parseJson, through inherited helpers on the shared json field. getShortName returns
 * "signinfovo", not the lowercased class name as the other classes here do.
 */
package com.cn.melritia.entity;

import com.cn.display.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInfoVo extends JsonParseInterface {

	private String userId;
	private int signPrizeType; // 签到奖励信息
	private int prizeType; // 奖励类型
	private int prizeId;
	private String signFlag; // 是否签到标志
	private String imgUrl;
	private String msg;
	private int number;

	/**
	 * Replaces the inherited json field with a new object. A JSONException is printed and the
	 * partly filled object is returned.
	 */
	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("a", userId);
			put("b", signPrizeType);
			put("c", prizeType);
			put("d", prizeId);
			put("e", signFlag);
			put("f", imgUrl);
			put("g", msg);
			put("h", number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getMsg() {
		return msg;
	}

	public int getNumber() {
		return number;
	}

	public int getPrizeId() {
		return prizeId;
	}

	public int getPrizeType() {
		return prizeType;
	}

	@Override
	public String getShortName() {
		return "signinfovo";
	}

	public String getSignFlag() {
		return signFlag;
	}

	public int getSignPrizeType() {
		return signPrizeType;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * A null argument leaves every field as it was; missing int keys become 0.
	 */
	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			userId = getString("a");
			signPrizeType = getInt("b", 0);
			prizeType = getInt("c", 0);
			prizeId = getInt("d", 0);
			signFlag = getString("e");
			imgUrl = getString("f");
			msg = getString("g");
			number = getInt("h", 0);
		}

	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setPrizeId(int prizeId) {
		this.prizeId = prizeId;
	}

	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}

	public void setSignFlag(String signFlag) {
		this.signFlag = signFlag;
	}

	public void setSignPrizeType(int signPrizeType) {
		this.signPrizeType = signPrizeType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Logs the same text under the tag "xxx" through Logger before returning it, so every toString
	 * call writes a log line, including implicit calls from string concatenation. number is not
	 * part of the text.
	 */
	@Override
	public String toString() {
		Logger.log("xxx", new Object[]{userId+"  "+signPrizeType+"  "+prizeType+"  "+prizeId+"  "+signFlag+"  "+imgUrl+"  "+msg+"  "});

		return userId+"  "+signPrizeType+"  "+prizeType+"  "+prizeId+"  "+signFlag+"  "+imgUrl+"  "+msg+"  ";
	}
}
