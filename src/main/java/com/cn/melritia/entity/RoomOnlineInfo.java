/*
 * Sends a room id to request room info, and reads back the default message items: whether only
 * logged-in users receive them, the message text and the send delay. buildJson2GetInfoList sends
 * only the room id, while buildJson writes all four fields.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间信息请求（按房间号），返回的列表项是“@我”默认消息
 */
public class RoomOnlineInfo extends JsonParseInterface {

	// 房间号
	private String roomid;
	// "y"：只对登录用户发送
	private String isNeedLogin;
	// 默认消息内容
	private String defaultmsg;
	// 进入后多少分钟发送
	private long sendTime;

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("roomid", roomid);
			put("isneedlogin", isNeedLogin);
			put("defaultmsg", defaultmsg);
			// sendTime is a long, written under the sendtime key.
			put("sendtime", sendTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Sends only the room id.
	 */
	public JSONObject buildJson2GetInfoList() {
		try {
			json = new JSONObject();
			put("roomid", roomid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return RoomOnlineInfo.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			// A null object leaves the fields unchanged; otherwise it is stored before the keys
			// are read.
			this.json = json;
			roomid = getString("roomid");
			isNeedLogin = getString("isneedlogin");
			defaultmsg = getString("defaultmsg");
			sendTime = getLong("sendtime", 0);
		}
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getIsNeedLogin() {
		return isNeedLogin;
	}

	public String getDefaultmsg() {
		return defaultmsg;
	}

	public long getSendTime() {
		return sendTime;
	}
}
