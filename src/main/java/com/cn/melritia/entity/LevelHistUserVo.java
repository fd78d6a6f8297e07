/*
 * Holds one record of a user reaching a level, exchanged as JSON with single-letter keys a to f.
 * buildJson and parseJson map every field to the same key, so a built object parses back to the
 * same values. type appears in neither method and changes only through setType.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 达到此等级记录 （粉丝级别，所属主播，主播直播间等级）
 * 
 */
public class LevelHistUserVo extends JsonParseInterface{

	// 类型
	private int type;
	// 用户ID
	private String userId;
	// 用户等级
	private String userLevel;
	// 用户等级排序
	private int rank;
	// 用户头像
	private String avatar;
	// 升级时间
	private long upgradeTime;
	// 用户昵称
	private String nickName;

	/**
	 * Each call replaces the shared json field with a new object; a JSONException is printed, and
	 * the partly filled object is still returned.
	 */
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			json.put("a", userId);
			json.put("b", userLevel);
			json.put("c", rank);
			json.put("d", avatar);
			json.put("e", upgradeTime);
			json.put("f", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		// getClass() makes the key follow the runtime class: this class gives "levelhistuservo",
		// and a subclass gives its own lowercased name.
		return this.getClass().getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		// Null input leaves every field as it was.
		if (json != null) {
			// Stored first because the getX helpers take only a key and read from the object kept
			// here.
			this.json = json;
			userId = getString("a");
			userLevel = getString("b");
			// rank and upgradeTime fall back to 0 when their key is absent.
			rank = getInt("c", 0);
			avatar = getString("d");
			upgradeTime = getLong("e", 0);
			nickName = getString("f");
		}
	}

	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getUpgradeTime() {
		return upgradeTime;
	}

	public void setUpgradeTime(long upgradeTime) {
		this.upgradeTime = upgradeTime;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
