/*
 * Moves a live room's stream credentials and state between fields and JSON. buildJson writes keys
 * a to d and g, while parseJson reads keys a to f, so the two directions cover different fields.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 直播间网络请求划分加密数据返回的netEntity
 *
 */
public class RoomEncryptvo extends JsonParseInterface {

	private String wsSecret;
	private String wsTime;
	private String roomId;
	private String roomList;
	private String isLive;
	private String defaultLiveURL;
	private String liveVideoName;
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public void setRoomList(String roomList) {
		this.roomList = roomList;
	}
	public String getWsSecret() {
		return wsSecret;
	}
	public String getWsTime() {
		return wsTime;
	}
	public String getRoomId() {
		return roomId;
	}
	public String getRoomList() {
		return roomList;
	}
	public String getIsLive() {
		return isLive;
	}
	public String getDefaultLiveURL() {
		return defaultLiveURL;
	}
	public String getLiveVideoName() {
		return liveVideoName;
	}
	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("a", wsSecret);
			put("b", wsTime);
			put("c", roomId);
			put("d", isLive);
			// roomList goes out under g, but parseJson never reads g. After parsing, roomList
			// keeps whatever value it had before.
			put("g", roomList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	@Override
	public String getShortName() {
		return RoomEncryptvo.class.getSimpleName().toLowerCase();
	}
	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			wsSecret = getString("a");
			wsTime = getString("b");
			roomId = getString("c");
			isLive=getString("d");
			// Keys e and f are only ever read: buildJson writes neither, so these two fields flow
			// one way, from reply to object.
			defaultLiveURL=getString("e");
			liveVideoName=getString("f");
		}
	}
	
}
