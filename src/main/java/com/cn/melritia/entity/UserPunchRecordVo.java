/*
 * Reads a check-in summary: three counters from keys "a" to "c", a list of longs decoded from the
 * JSON-array text under "d", and the today flag from "e". It has getters only and buildJson
 * returns null, so it is filled solely by parseJson.
 */
package com.cn.melritia.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户打卡记录
 */
public class UserPunchRecordVo extends JsonParseInterface {

	/** 对应字段名：continueDay 连续打卡天数 */
	private int continueDay;

	/** 对应字段名：sumDay 累计打卡天数 */
	private int sumDay;

	/** 对应字段名：intimacy 总亲密度 */
	private int intimacy;

	/** 对应字段名：dataList 打卡集合数据 */
	private List<Long> dataList;

	/** 对应字段名：isClock 当天是否打卡 */
	private String isClock;

	@Override
	public void parseJson(JSONObject result) {
		if(result == null)
			return;
		json = result;
		continueDay = getInt("a", 0);
		sumDay = getInt("b", 0);
		intimacy = getInt("c", 0);
		try {
			// "d" is fetched as a string and parsed again; for example, "[1,2,3]" gives dataList
			// [1, 2, 3]. Malformed text throws before dataList is replaced. A bad element midway
			// leaves dataList partly filled. In either case the exception is printed and isClock
			// is still read.
			JSONArray itemJson = new JSONArray(getString("d"));
			dataList = new ArrayList<Long>();
			for (int i = 0; i < itemJson.length(); i++) {
				long item = itemJson.getLong(i);
				dataList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		isClock = getString("e");
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return UserPunchRecordVo.class.getSimpleName().toLowerCase();
	}

	public int getContinueDay() {
		return continueDay;
	}

	public int getSumDay() {
		return sumDay;
	}

	public List<Long> getDataList() {
		return dataList;
	}

	public int getIntimacy() {
		return intimacy;
	}

	public String getIsClock() {
		return isClock;
	}
}
