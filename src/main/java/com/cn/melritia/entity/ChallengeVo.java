/*
 * Holds a PK challenge between a challenger and the challenged side, each with user id, name,
 * avatar, room id and golds. It also holds the challenge id, mode, gift ids, time limit, display
 * flag and the result fields. These are read from JSON keys "a" to "r" through inherited helpers
 * on the shared json field. buildJson sends back only the challenger's user id under "a".
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeVo extends JsonParseInterface {

	private String challengerUserId;
	private String challengerName;
	private String challengerAvatar;
	private String challengerRoomId;
	private long challengerGolds;

	private String beChallengerUserId;
	private String beChallengerName;
	private String beChallengerAvatar;
	private String beChallengerRoomId;
	private long beChallengerGolds;

	private int challengerId;// pk id
	private int model;// 模式
	private String gifts;// 礼物ids

	private String isShow;// 是否显示
	private long timeLimit;
	
	// pk 结果
	private int resultStatus;
	private String giftNames;
	private int pkTime;

	public ChallengeVo() {

	}


	public int getPkTime() {
		return pkTime;
	}

	public void setPkTime(int pkTime) {
		this.pkTime = pkTime;
	}

	/**
	 * Replaces the inherited json field with a new object holding only challengerUserId. A
	 * JSONException is printed and the object is returned as far as it was filled.
	 */
	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("a", challengerUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public String getBeChallengerAvatar() {
		return beChallengerAvatar;
	}

	public long getBeChallengerGolds() {
		return beChallengerGolds;
	}

	public String getBeChallengerName() {
		return beChallengerName;
	}

	public String getBeChallengerRoomId() {
		return beChallengerRoomId;
	}

	public String getBeChallengerUserId() {
		return beChallengerUserId;
	}

	public String getChallengerAvatar() {
		return challengerAvatar;
	}

	public long getChallengerGolds() {
		return challengerGolds;
	}

	public int getChallengerId() {
		return challengerId;
	}

	public String getChallengerName() {
		return challengerName;
	}

	public String getChallengerRoomId() {
		return challengerRoomId;
	}

	public String getChallengerUserId() {
		return challengerUserId;
	}

	public String getGiftNames() {
		return giftNames;
	}

	public String getGifts() {
		return gifts;
	}

	public String getIsShow() {
		return isShow;
	}
	
	public int getModel() {
		return model;
	}

	public int getResultStatus() {
		return resultStatus;
	}

	@Override
	public String getShortName() {
		return ChallengeVo.class.getSimpleName().toLowerCase();
	}
	public long getTimeLimit() {
		return timeLimit;
	}
	/**
	 * A null argument leaves every field as it was. model and resultStatus fall back to 1 when
	 * their keys are missing, while the other numeric fields fall back to 0.
	 */
	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			challengerUserId = getString("a");
			challengerName = getString("b");
			challengerAvatar = getString("c");
			challengerRoomId = getString("d");
			challengerGolds = getLong("e",0);
			beChallengerUserId = getString("f");
			beChallengerName = getString("g");
			beChallengerAvatar = getString("h");
			beChallengerRoomId = getString("i");
			beChallengerGolds = getLong("j",0);
			challengerId = getInt("k",0);
			model = getInt("l",1);
			gifts = getString("m");
			// The keys do not follow declaration order here: timeLimit comes from "n" and isShow
			// from "o".
			timeLimit = getLong("n",0);
			isShow = getString("o");
			resultStatus = getInt("p",1);
			giftNames = getString("q");
			pkTime = getInt("r",0);
		}
	}

}
