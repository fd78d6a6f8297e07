/*
 * Holds one ranked entry (rank, user id, name, avatar, received count) read from single-letter
 * JSON keys by parseJson; buildJson returns null and getShortName an empty string, so this object
 * is only read, never sent.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

public class ActAnchorDetailsVo extends JsonParseInterface {
	private int rank;
	private String avatar;
	private String name;
	private long receivesNum;
	private String userId;

	@Override
	public JSONObject buildJson() {
		return null;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public int getRank() {
		return rank;
	}

	public long getReceivesNum() {
		return receivesNum;
	}

	@Override
	public String getShortName() {
		return "";
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public void parseJson(JSONObject json) {
		if (null != json) {
			// The object is stored before the getters run, since they are given only a key and a
			// default; each numeric read passes 0 as that default.
			this.json = json;
			rank = getInt("n", 0);
			userId = getString("m");
			name = getString("j");
			avatar = getString("k");
			receivesNum = getLong("l", 0);
		}
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setReceivesNum(long receivesNum) {
		this.receivesNum = receivesNum;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
