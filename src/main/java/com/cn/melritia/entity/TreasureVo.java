/*
 * Carries a prize-game entry. parseJson fills thirteen fields from keys "a" to "m". Two builders
 * produce request bodies from the same keys: buildJson with only gameId under "b", and buildJson2
 * adding treasureNum, roomId and gameType under "f", "g" and "i". prizePosition has no payload key
 * here and changes only through its setter. Both builders overwrite the inherited json field, so
 * json afterwards refers to whichever body was built last.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

public class TreasureVo extends JsonParseInterface {
	//ID
	private int id;
	//游戏ID
	private int gameId;
	// 奖品名称
	private String prizeName;
	// 奖品图片
	private String prizeImage;
	// 奖品数量
	private int number;
	//几次免费领取奖励
	private int treasureNum;
	//房间id
	private String roomId;
	//使用金币
	private int spendGold;
	//宝箱类型 1 矿石  2宝箱 3 摇奖  4竞猜 5水晶 6选中奖品
	private int gameType;
	//奖品类型
	private int prizeType;
	//中奖人
	private int winning;
	//奖品
	private String prize;
	//中奖内容
	private String content;
	//当前多少秒
	private int prizePosition;
	

	/**
	 * 获取开宝箱列表
	 * 
	 * @param result
	 */
	@Override
	public void parseJson(JSONObject result) {
		if (result == null)
			return;
		// Assigned before the reads below, which take no payload argument.
		this.json = result;
		id = getInt("a", 0);
		gameId = getInt("b", 0);
		prizeName=getString("c");
		prizeImage=getString("d");
		number= getInt("e", 0);
		treasureNum=getInt("f",0);
		roomId=getString("g");
		spendGold=getInt("h", 0);
		gameType=getInt("i", 0);
		prizeType=getInt("j", 0);
		winning=getInt("k", 0);
		prize=getString("l");
		content=getString("m");
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			// Calls JSONObject.put directly rather than the inherited put helper and catches any
			// Exception, so a failure prints the trace and returns whatever json holds at that
			// point.
			json.put("b", gameId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 领取奖励需要的报文
	 * @return
	 */
	public JSONObject buildJson2() {
		try {
			json = new JSONObject();
			// These keys equal the ones parseJson reads, so parsing a payload and then calling
			// buildJson2 sends back the same gameId, treasureNum, roomId and gameType. For
			// example, "g":"r1" comes back as "g":"r1".
			json.put("b", gameId);
			json.put("f", treasureNum);
			json.put("g", roomId);
			json.put("i", gameType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		// Yields "activitygameprizeconfvo", which differs from the class name.
		return "ActivityGamePrizeConfVo".toLowerCase();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}

	public String getPrizeImage() {
		return prizeImage;
	}

	public void setPrizeImage(String prizeImage) {
		this.prizeImage = prizeImage;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getTreasureNum() {
		return treasureNum;
	}

	public void setTreasureNum(int treasureNum) {
		this.treasureNum = treasureNum;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public int getSpendGold() {
		return spendGold;
	}

	public void setSpendGold(int spendGold) {
		this.spendGold = spendGold;
	}

	public int getGameType() {
		return gameType;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}

	public int getPrizeType() {
		return prizeType;
	}

	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}

	public int getWinning() {
		return winning;
	}

	public void setWinning(int winning) {
		this.winning = winning;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPrizePosition() {
		return prizePosition;
	}

	public void setPrizePosition(int prizePosition) {
		this.prizePosition = prizePosition;
	}

}
