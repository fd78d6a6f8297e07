/*
 * Parses a custom chat message: text with its colour and a head line, plus gift id, count, room id
 * and gold value. A null object is ignored. Otherwise json is set first and each key is read from
 * it.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 自定义消息(普通消息)
 */
public class Chat2MsgCustom extends JsonParseInterface implements Serializable {
	private String msg;
	private String msgColor; //文字颜色
	private String headMsg; //头消息
	private String giftId;//礼物ID
	private int giftNum;
	/**
	 * Parsed but has no getter, so it can only be read inside this class.
	 */
	private String roomId;//房间ID
	private int golds;//礼物对应黄金数

	@Override
	public JSONObject buildJson() {
		return null;
	}

	public int getGolds() {
		return golds;
	}

	public String getGiftId() {
		return giftId;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public String getMsg() {
		return msg;
	}

	public String getMsgColor() {
		return msgColor;
	}

	@Override
	public String getShortName() {
		return "";
	}

	@Override
	public void parseJson(JSONObject obj) {
		if(obj != null){
			this.json = obj;

			msg = getString("msg");
			msgColor = getString("msgColor");
			headMsg = getString("headMsg");
			giftId = getString("giftId");
			giftNum = getInt("giftNum",0);
			roomId = getString("roomId");
			golds = getInt("golds",0);
		}
	}

	public String getHeadMsg() {
		return headMsg;
	}
}
