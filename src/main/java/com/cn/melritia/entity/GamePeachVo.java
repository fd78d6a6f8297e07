/*
 * Holds one peach of the tree game: its level, position, ripeness and whether it can be picked.
 * Only the position is sent, while parseJson reads all four.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePeachVo extends JsonParseInterface {
	private int peachLevel;// 桃品种类

	private int peachOrder;// 桃下标

	private String isRipe; // 是否成熟

	private String isHavePluck; // 是否能摘取

	public int getPeachLevel() {
		return peachLevel;
	}

	public void setPeachLevel(int peachLevel) {
		this.peachLevel = peachLevel;
	}

	public int getPeachOrder() {
		return peachOrder;
	}

	public void setPeachOrder(int peachOrder) {
		this.peachOrder = peachOrder;
	}

	public String getIsRipe() {
		return isRipe;
	}

	public void setIsRipe(String isRipe) {
		this.isRipe = isRipe;
	}

	public String getIsHavePluck() {
		return isHavePluck;
	}

	public void setIsHavePluck(String isHavePluck) {
		this.isHavePluck = isHavePluck;
	}

	@Override
	public String getShortName() {
		return GamePeachVo.class.getSimpleName().toLowerCase();
	}

	/**
	 * Sends peachOrder under "i", the same key parseJson reads it from. The order survives a round
	 * trip, but the level and the two flags do not.
	 */
	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("i", peachOrder);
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
		peachLevel = getInt("d", 0);
		isRipe = getString("h");
		peachOrder = getInt("i", 0);
		isHavePluck = getString("j");
	}

}
