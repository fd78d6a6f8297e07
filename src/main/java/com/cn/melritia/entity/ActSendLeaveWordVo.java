/*
 * Carries a message for a room: buildJson writes roomId under b and content under c into a fresh
 * object, while parseJson also reads a user id from a.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActSendLeaveWordVo extends JsonParseInterface {

	private String userId;
	private String content;
	private String roomId;

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			// userId is not written here; only the two values set through setRoomId and setContent
			// go out.
			json.put("b", roomId);
			json.put("c", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getContent() {
		return content;
	}

	public String getRoomId() {
		return roomId;
	}

	@Override
	public String getShortName() {
		return "usercontentvo";
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public void parseJson(JSONObject json) {
		if (null != json) {
			this.json = json;
			userId = getString("a");
			roomId = getString("b");
			content = getString("c");
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
