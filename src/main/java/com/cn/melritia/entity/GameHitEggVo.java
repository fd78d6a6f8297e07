/*
 * Describes one play of a game in a room and its prize, exchanged as JSON under the short name
 * "gamevo" with one-letter keys. Outgoing requests carry only identifiers: buildJson writes the
 * game, player, room, game type and series setting, and buildJson2 writes the game id alone.
 * parseJson reads those keys plus the spend, prize and charm-value counters from a reply, and
 * toString lists the parsed values. The two constructors fill the fields that each request form
 * needs.
 */
package com.cn.melritia.entity;

import com.cn.display.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHitEggVo extends JsonParseInterface {
	private String gameId;// 游戏id

	private int spendGold; // 消费金额

	private String gameType; // 游戏类型

	private int prizeCarId;// 奖车id

	private int prizeGold;// 奖金数

	private String playUserId;// 玩家用户id

	private int isUse;

	private int userValue;// 用户魅力值

	private int toUserVal;// 主播魅力值

	private int isBilling;// 是否统计

	private String roomId;// 房间id

	private int prizeType;// 奖励类型

	private String prizeValue;// 奖励值

	private String seriesConf;// 是否连续游戏

	private String playGameResult; // 游戏结果

	private String playAnchorUserId;// 主播用户ID

	private String prizeId;// 奖励id

	private String prizeRate;// 奖励概率

	private String prizeItemTitle;// 奖励项标题

	private String prizeItemDesc;// 奖励项描述

	public GameHitEggVo() {
		super();
	}

	/**
	 * The parameter order puts seriesConf before gameType, unlike the order in which the fields
	 * are declared.
	 */
	public GameHitEggVo(String gameId, String roomId, String seriesConf,
			String gameType) {
		super();
		this.gameId = gameId;
		this.roomId = roomId;
		this.gameType = gameType;
		this.seriesConf = seriesConf;
	}

	/**
	 * Player form: sets playUserId, roomId and gameType and leaves gameId and seriesConf null.
	 */
	public GameHitEggVo(String playUserId, String roomId, String gameType) {
		super();
		this.playUserId = playUserId;
		this.roomId = roomId;
		this.gameType = gameType;
	}

	@Override
	public String getShortName() {
		return "gamevo";
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("a", gameId);
			put("k", playUserId);
			put("s", roomId);
			put("e", gameType);
			put("x", seriesConf);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Replaces json with an object holding only key "a", for calls that need just the game id.
	 */
	public JSONObject buildJson2() {
		try {
			json = new JSONObject();
			put("a", gameId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void parseJson(JSONObject json) {
		// The log call runs before the null check, so a null reply is still logged.
		Logger.debug("xxx", json);
		if (json == null)
			return;
		this.json = json;

		// The keys skip letters such as b, c and f. Each int field falls back to the 0 passed to
		// getInt when its key is absent.
		gameId = getString("a");
		spendGold = getInt("d", 0);
		gameType = getString("e");
		prizeCarId = getInt("h", 0);
		prizeGold = getInt("i", 0);
		playUserId = getString("k");
		isUse = getInt("n", 0);
		userValue = getInt("p", 0);
		toUserVal = getInt("q", 0);
		isBilling = getInt("r", 0);
		roomId = getString("s");
		prizeType = getInt("v", 0);
		prizeValue = getString("w");
		seriesConf = getString("x");
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public int getSpendGold() {
		return spendGold;
	}

	public String getPlayUserId() {
		return playUserId;
	}

	public void setPlayUserId(String playUserId) {
		this.playUserId = playUserId;
	}

	public int getIsUse() {
		return isUse;
	}

	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}

	public int getIsBilling() {
		return isBilling;
	}

	public void setIsBilling(int isBilling) {
		this.isBilling = isBilling;
	}

	public int getPrizeType() {
		return prizeType;
	}

	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}

	public String getPrizeValue() {
		return prizeValue;
	}

	public void setPrizeValue(String prizeValue) {
		this.prizeValue = prizeValue;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getSeriesConf() {
		return seriesConf;
	}

	public void setSeriesConf(String seriesConf) {
		this.seriesConf = seriesConf;
	}

	/**
	 * Joins fourteen values in parse order with "*" and no labels, so a reader must count
	 * positions. Null strings print as "null": a fresh object from the three-argument constructor
	 * starts "null*0*".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(gameId);
		sb.append("*");
		sb.append(spendGold);
		sb.append("*");
		sb.append(gameType);
		sb.append("*");
		sb.append(prizeCarId);
		sb.append("*");
		sb.append(prizeGold);
		sb.append("*");
		sb.append(playUserId);
		sb.append("*");
		sb.append(isUse);
		sb.append("*");
		sb.append(userValue);
		sb.append("*");
		sb.append(toUserVal);
		sb.append("*");
		sb.append(isBilling);
		sb.append("*");
		sb.append(roomId);
		sb.append("*");
		sb.append(prizeType);
		sb.append("*");
		sb.append(prizeValue);
		sb.append("*");
		sb.append(seriesConf);
		return sb.toString();
	}
}
