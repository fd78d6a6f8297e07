/*
 * Carries one share event: userId, roomId, shareType and toUserId map to keys "a" to "d" in both
 * directions, so parseJson followed by buildJson reproduces the same four entries. shareType is
 * the only numeric field and falls back to 0 when parsed.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户分享信息
 */
public class UserShareInfoVo extends JsonParseInterface {

	/** 对应字段名：userId 分享人ID */
	private String userId;

	/** 对应字段名：roomId 分享房间号 */
	private String roomId;

	/** 对应字段名：shareType 分享方式 */
	private int shareType;
	
	/** 对应字段名：toUserId 被分享人ID */
	private String toUserId;
	
	@Override
	public void parseJson(JSONObject result) {
		if(result == null)
			return ;
		json = result;
		userId = getString("a");
		roomId = getString("b");
		shareType = getInt("c",0);
		toUserId = getString("d");
	}

	@Override
	public JSONObject buildJson() {
		try {
			
			// Replacing json here discards the payload stored by an earlier parseJson call.
			json = new JSONObject();

			put("a", userId);
			put("b", roomId);
			put("c", shareType);
			put("d", toUserId);
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return json;
	}


	public String getUserId() {
		return userId;
	}

	public String getRoomId() {
		return roomId;
	}

	public int getShareType() {
		return shareType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	@Override
	public String getShortName() {
		// Yields "usershareinfovo".
		return UserShareInfoVo.class.getSimpleName().toLowerCase();
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	
}
