/*
 * Holds one message entry (user id, nickname, text, avatar) read by parseJson from keys a to d;
 * buildJson returns null, so it only flows in.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

public class ActLeaveWordVo extends JsonParseInterface {
	// a 用户id b 昵称 c 留言内容 d 头像地址
	private String userId;
	private String NickName;
	private String leaveWord;
	private String avatar;

	@Override
	public JSONObject buildJson() {
		return null;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLeaveWord() {
		return leaveWord;
	}

	public String getNickName() {
		return NickName;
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
			// The object is stored before the getters run, since they receive only a key.
			this.json = json;
			userId = getString("a");
			NickName = getString("b");
			leaveWord = getString("c");
			avatar = getString("d");
		}
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setLeaveWord(String leaveWord) {
		this.leaveWord = leaveWord;
	}

	/**
	 * The field is capitalised, so it differs from the parameter by case and needs no this.
	 */
	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
