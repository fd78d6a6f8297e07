/*
 * Holds one peach-blossom state for a room: the scores, levels, rank, experience and pluck result
 * that parseJson reads from keys "a" to "r" of a reply. buildJson sends only the room id, under
 * "b", which is the same key parseJson reads it from. A caller therefore sets the room with
 * setRoomId, sends buildJson(), and then passes the reply to parseJson. Numeric fields start at 0,
 * so a value that was never parsed reads as 0 and not as missing.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

public class PeachVo extends JsonParseInterface {
	private int peachGiftId = 0;
	private String roomId;
	private int level = 0;
	private int levelRenqi = 0;
	private int levelMeili = 0;
	private int currentRenqi = 0;
	private int currentMeili = 0;
	private int rank = 0;
	// 本次上榜时等级所需经验与上个等级所需经验之差
	private int nextLevelExpSubstract = 0;
	// 主播等级所需经验
	private int levelExp = 0;
	// 主播当前级所拥有经验
	private int currentExp = 0;
	// 摘取桃花所获礼物数量
	private int pluckGiftNum = 0;
	/**
	 * Unlike the other counters this one has no initializer, though as an int field it still
	 * starts at 0.
	 */
	private int remainPackage;
	// 摘取桃花所获得的礼物名称
	private String pluckGiftName;
	// 摘取桃花是否成功
	private String isRipe;
	// 摘取粉桃是否成功
	private String isNymphRipe;

	/*粉桃等级*/
	private int levelNymph = 0;
	/*粉桃当前级所拥有经验*/
	private int currentNymph = 0;

	public int getCurrentNymph() {
		return currentNymph;
	}

	public void setCurrentNymph(int currentNymph) {
		this.currentNymph = currentNymph;
	}

	public int getLevelNymph() {
		return levelNymph;
	}

	public void setLevelNymph(int levelNymph) {
		this.levelNymph = levelNymph;
	}

	public String getIsNymphRipe() {
		return isNymphRipe;
	}

	public int getLevelExp() {
		return levelExp;
	}

	public int getRemainPackage() {
		return remainPackage;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		// A null reply leaves every field as it was, so values from an earlier parse remain.
		if (jsonObject != null) {
			this.json = jsonObject;
			peachGiftId = getInt("a", 0);
			roomId = getString("b");
			level = getInt("c", 0);
			levelRenqi = getInt("d", 0);
			levelMeili = getInt("e", 0);
			currentRenqi = getInt("f", 0);
			currentMeili = getInt("g", 0);
			// Keys "p" and "q" are read here, out of alphabetical order, but each field still uses
			// its own key.
			levelNymph = getInt("p", 0);
			currentNymph = getInt("q", 0);
			rank = getInt("h", 0);
			nextLevelExpSubstract = getInt("i", 0);
			levelExp = getInt("j", 0);
			currentExp = getInt("k", 0);
			pluckGiftNum = getInt("l", 0);
			pluckGiftName = getString("m");
			isRipe = getString("n");
			remainPackage = getInt("o", 0);
			isNymphRipe = getString("r");
		}
	}

	@Override
	public JSONObject buildJson() {
		try {
			// Replaces json with a new object, so the request holds only the room id and none of
			// the parsed values.
			json = new JSONObject();
			put("b", roomId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		// Gives "peachvo", tied to the class name.
		return PeachVo.class.getSimpleName().toLowerCase();
	}

	public int getCurrentExp() {
		return currentExp;
	}

	public int getCurrentMeili() {
		return currentMeili;
	}

	public int getCurrentRenqi() {
		return currentRenqi;
	}

	public String getIsRipe() {
		return isRipe;
	}

	public int getLevel() {
		return level;
	}

	public int getLevelMeili() {
		return levelMeili;
	}

	public int getLevelRenqi() {
		return levelRenqi;
	}

	public int getNextLevelExpSubstract() {
		return nextLevelExpSubstract;
	}

	public int getPeachGiftId() {
		return peachGiftId;
	}

	public String getPluckGiftName() {
		return pluckGiftName;
	}

	public int getPluckGiftNum() {
		return pluckGiftNum;
	}

	public int getRank() {
		return rank;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
}
