/*
 * Holds a tree's ripening progress, remaining play count, ripe status and level, display flag,
 * message, total ripe length and description. These are read from JSON keys "a" to "h" through
 * inherited helpers on the shared json field. buildJson writes only ripeLevel, under "d", the same
 * key parseJson reads it from.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChristmasVo extends JsonParseInterface {

	private int point; //圣诞树成熟进度
	private int remainPlayCount; // 剩余游戏次数
	private String ripeStatus;  //  成熟状态
	private int ripeLevel;		//  成熟级别
	private String isShowTree; //是否显示圣诞树
	private String msg;// 系统推送语
	private int ripePoint; // 成熟值总长度
	private String describe;//描述

	/**
	 * Replaces the inherited json field with a new object. A JSONException is printed and the
	 * object is returned as far as it was filled.
	 */
	@Override
	public JSONObject buildJson() {
		try {

			json = new JSONObject();
			put("d", ripeLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getDescribe() {
		return describe;
	}

	public String getIsShowTree() {
		return isShowTree;
	}

	public String getMsg() {
		return msg;
	}

	public int getPoint() {
		return point;
	}

	
	public int getRemainPlayCount() {
		return remainPlayCount;
	}

	public int getRipeLevel() {
		return ripeLevel;
	}

	public int getRipePoint() {
		return ripePoint;
	}

	
	public String getRipeStatus() {
		return ripeStatus;
	}

	@Override
	public String getShortName() {
		return ChristmasVo.class.getSimpleName().toLowerCase();
	}

	/**
	 * A null argument leaves every field as it was; missing numeric keys become 0.
	 */
	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;

			point = getInt("a",0);
			remainPlayCount = getInt("b",0);
			ripeStatus = getString("c");
			ripeLevel = getInt("d",0);
			isShowTree = getString("e");
			msg = getString("f");
			ripePoint = getInt("g",0);
			describe = getString("h");
			
		}

	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setRipeLevel(int ripeLevel) {
		this.ripeLevel = ripeLevel;
	}

}
