/*
 * Holds a room's level progress: the level, rank, experience values and the user at that rank.
 * buildJson sends only the room id under "a", and parseJson reads the reply from keys "a" to "i".
 * Level and next-level experience are kept as strings while levelExp and currentExp are ints, so
 * callers must convert the strings before doing any arithmetic with them.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressbarVo extends JsonParseInterface {
	/**
	 * The room id is an int here, where the other entities use a string.
	 */
	private int roomId;
	private String level;
	private int rank;
	private String nextLevelExp;
	private int levelExp;
	private int currentExp;
	private String rankUserName;
	private String rankUserIcon;
	private String rankUserID;

	public int getCurrentExp() {
		return currentExp;
	}

	public String getLevel() {
		return level;
	}

	public int getLevelExp() {
		return levelExp;
	}

	public String getNextLevelExp() {
		return nextLevelExp;
	}

	public int getRank() {
		return rank;
	}

	public String getRankUserID() {
		return rankUserID;
	}

	public String getRankUserIcon() {
		return rankUserIcon;
	}

	public String getRankUserName() {
		return rankUserName;
	}

	public int getRoomId() {
		return roomId;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		// A null reply is ignored, so any values from an earlier parse stay in place.
		if (jsonObject != null) {
			this.json = jsonObject;
			roomId = getInt("a", 0);
			level = getString("b");
			rank = getInt("c", 0);
			nextLevelExp = getString("d");
			levelExp = getInt("e", 0);
			currentExp = getInt("f", 0);
			rankUserName = getString("g");
			rankUserIcon = getString("h");
			rankUserID = getString("i");
		}
	}

	@Override
	public JSONObject buildJson() {
		// A new object is built before the try, so json is never left holding a previous reply
		// even when put throws.
		json = new JSONObject();
		try {
			// Key "a" carries the room id both ways: it is sent here and read back by parseJson.
			put("a", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		// Gives "progressbarvo", tied to the class name.
		return ProgressbarVo.class.getSimpleName().toLowerCase();
	}

	public void setCurrentExp(int currentExp) {
		this.currentExp = currentExp;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setLevelExp(int levelExp) {
		this.levelExp = levelExp;
	}

	public void setNextLevelExp(String nextLevelExp) {
		this.nextLevelExp = nextLevelExp;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setRankUserID(String rankUserID) {
		this.rankUserID = rankUserID;
	}

	public void setRankUserIcon(String rankUserIcon) {
		this.rankUserIcon = rankUserIcon;
	}

	public void setRankUserName(String rankUserName) {
		this.rankUserName = rankUserName;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
}
