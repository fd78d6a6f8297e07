/*
 * Holds the outcome of a game round: the game id, the prize type, id, name and count, the
 * remaining prize stock and the remaining plays. buildJson and parseJson use the same keys, "a" to
 * "g", so all seven values round-trip. roomId is set only by the two-argument constructor and is
 * read only by toString; neither JSON method writes or reads it.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameResultVo extends JsonParseInterface {
	private int gameId; // 游戏id

	private int gamePrizeType;// 奖车类型

	private int gamePrizeId;// 奖车id

	private int prizeRemainSum; // 剩余数

	private String gamePrizeName;// 奖品名
	private int gamePrizeNum; // 奖品数量

	private int remainPlayTimes;// 剩余几次

	private String roomId;// 房间号

	public GameResultVo() {
		super();
	}

	/**
	 * For requests that need only the game id; every other field stays 0 or null until parseJson
	 * runs.
	 */
	public GameResultVo(int gameId) {
		super();
		this.gameId = gameId;
	}

	public GameResultVo(int gameId, String roomId) {
		super();
		this.gameId = gameId;
		this.roomId = roomId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getGamePrizeType() {
		return gamePrizeType;
	}

	public void setGamePrizeType(int gamePrizeType) {
		this.gamePrizeType = gamePrizeType;
	}

	public int getGamePrizeId() {
		return gamePrizeId;
	}

	public void setGamePrizeId(int gamePrizeId) {
		this.gamePrizeId = gamePrizeId;
	}

	public int getPrizeRemainSum() {
		return prizeRemainSum;
	}

	public void setPrizeRemainSum(int prizeRemainSum) {
		this.prizeRemainSum = prizeRemainSum;
	}

	public String getGamePrizeName() {
		return gamePrizeName;
	}

	public void setGamePrizeName(String gamePrizeName) {
		this.gamePrizeName = gamePrizeName;
	}

	public int getGamePrizeNum() {
		return gamePrizeNum;
	}

	public void setGamePrizeNum(int gamePrizeNum) {
		this.gamePrizeNum = gamePrizeNum;
	}

	public int getRemainPlayTimes() {
		return remainPlayTimes;
	}

	public void setRemainPlayTimes(int remainPlayTimes) {
		this.remainPlayTimes = remainPlayTimes;
	}

	@Override
	public String getShortName() {
		// A fixed literal that equals the lower-cased class name.
		return "gameresultvo";
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("a", gameId);
			put("b", gamePrizeType);
			put("c", gamePrizeId);
			put("d", prizeRemainSum);
			put("e", gamePrizeName);
			put("f", gamePrizeNum);
			put("g", remainPlayTimes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null)
			return;
		this.json = json;

		// Absent int keys fall back to the 0 passed to getInt; for example, a reply without "g"
		// sets remainPlayTimes to 0.
		gameId = getInt("a", 0);
		gamePrizeType = getInt("b", 0);
		gamePrizeId = getInt("c", 0);
		prizeRemainSum = getInt("d", 0);
		gamePrizeName = getString("e");
		gamePrizeNum = getInt("f", 0);
		remainPlayTimes = getInt("g", 0);
	}

	/**
	 * Unlike either JSON form, this output includes roomId.
	 */
	@Override
	public String toString() {
		return "GameResultVo{" +
				"gameId=" + gameId +
				", gamePrizeType=" + gamePrizeType +
				", gamePrizeId=" + gamePrizeId +
				", prizeRemainSum=" + prizeRemainSum +
				", gamePrizeName='" + gamePrizeName + '\'' +
				", gamePrizeNum=" + gamePrizeNum +
				", roomId='" + roomId + '\'' +
				", remainPlayTimes='" + remainPlayTimes + '\'' +
				'}';
	}
}
