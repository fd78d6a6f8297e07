/*
 * Holds the parameters for room management actions and horn messages, filled through setters. Each
 * of the three builders starts a new json object holding only its own keys: buildJson for kick and
 * gag actions, buildJson2GagRoom adding hours and token, and buildJson2horn for the room, token,
 * anchor and message. parseJson reads every field except token, so token comes only from setToken.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间管理操作（踢人、禁言）和喇叭的请求参数
 */
public class RoomBannedOperationVo extends JsonParseInterface {

	// 被操作的用户id
	private String userId;
	// 房间号
	private String roomId;
	// 操作类型
	private int type;
	// 禁言小时数
	private int hours;
	private String token;
	// 主播id
	private String anchorId;
	// 喇叭内容
	private String msg;

	/**
	 * 踢人、禁言等管理操作：用户、房间、操作类型
	 */
	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("userid", userId);
			put("roomid", roomId);
			put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 禁言：在管理操作之外加上禁言时长和token
	 */
	public JSONObject buildJson2GagRoom() {
		try {
			// A fresh object, so keys from an earlier build on the same instance are not carried
			// over.
			json = new JSONObject();
			put("userid", userId);
			put("roomid", roomId);
			put("type", type);
			put("hours", hours);
			put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 喇叭：房间、token、主播和内容
	 */
	public JSONObject buildJson2horn() {
		try {
			// userid and type are not sent here, even when set.
			json = new JSONObject();
			put("roomid", roomId);
			put("token", token);
			put("anchorid", anchorId);
			put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return RoomBannedOperationVo.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			userId = getString("userid");
			roomId = getString("roomid");
			type = getInt("type", 0);
			hours = getInt("hours", 0);
			anchorId = getString("anchorid");
			msg = getString("msg");
		}
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAnchorId(String anchorId) {
		this.anchorId = anchorId;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
