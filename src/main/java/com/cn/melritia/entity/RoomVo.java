/*
 * Sends only the room ID under key a, and parses the ID back from a and the chat background URL
 * from b. chatBackgroundUrl is filled only by parseJson.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomVo extends JsonParseInterface {

	private String roomId;
	private String chatBackgroundUrl;
	
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getChatBackgroundUrl() {
		return chatBackgroundUrl;
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("a", roomId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return RoomVo.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			roomId = getString("a");
			chatBackgroundUrl = getString("b");
		}
	}
}
