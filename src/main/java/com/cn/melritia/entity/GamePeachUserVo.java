/*
 * Carries a player's state in the peach-tree room game: player id, nickname, room, requested tree
 * number and the list of peaches. buildJson sends the room and tree number for a tree request, and
 * buildJson2Pick sends the player and room for a pick. parseJson reads all five values back and
 * hands the peach list to JsonUtil as GamePeachVo items.
 */
package com.cn.melritia.entity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePeachUserVo extends JsonParseInterface {
	private String peachUserId;// 玩家id

	private String peachUserNickName;// 玩家昵称

	private List<GamePeachVo> gamePeachVoList;// 桃对象

	private String roomId;// 房间号

	private int reqPeachTreeNum;// 请求树

	public String getPeachUserId() {
		return peachUserId;
	}

	public void setPeachUserId(String peachUserId) {
		this.peachUserId = peachUserId;
	}

	public String getPeachUserNickName() {
		return peachUserNickName;
	}

	public void setPeachUserNickName(String peachUserNickName) {
		this.peachUserNickName = peachUserNickName;
	}

	public List<GamePeachVo> getGamePeachVoList() {
		return gamePeachVoList;
	}

	public void setGamePeachVoList(List<GamePeachVo> gamePeachVoList) {
		this.gamePeachVoList = gamePeachVoList;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public int getReqPeachTreeNum() {
		return reqPeachTreeNum;
	}

	public void setReqPeachTreeNum(int reqPeachTreeNum) {
		this.reqPeachTreeNum = reqPeachTreeNum;
	}

	@Override
	public String getShortName() {
		return GamePeachUserVo.class.getSimpleName().toLowerCase();
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("d", roomId);
			put("e", reqPeachTreeNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Shares key "d" for roomId with buildJson, but sends the player id under "a" in place of the
	 * tree number under "e".
	 */
	public JSONObject buildJson2Pick(){
		try {
			json = new JSONObject();
			put("a", peachUserId);
			put("d", roomId);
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

		peachUserId = getString("a");
		peachUserNickName = getString("b");
		// The list under key "c" is parsed from the whole object's text. The double cast through
		// the raw List turns JsonUtil's result into a typed list without checking its elements.
		gamePeachVoList = (List<GamePeachVo>) (List) JsonUtil.parseJSonList(
				GamePeachVo.class, json.toString(), "c");
		roomId = getString("d");
		reqPeachTreeNum = getInt("e", 0);
	}

}
