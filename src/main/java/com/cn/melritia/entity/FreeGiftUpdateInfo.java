/*
 * Maps the four string fields of a free-gift change to JSON keys "a" to "d". buildJson writes them
 * and parseJson reads them back under the same keys, so a built object parses into the same four
 * values.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改免费礼物信息
 */
public class FreeGiftUpdateInfo extends JsonParseInterface {

	private String changeNum; // 改变数量
	private String sumType; // 改变合计
	private String anchorId; // 主播ID
	private String type; // 类型

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("a", changeNum);
			put("b", sumType);
			put("c", anchorId);
			put("d", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return FreeGiftUpdateInfo.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null)
			return;
		// json is stored before the getString calls because those inherited helpers take only a
		// key, not the object to read from.
		this.json = json;
		changeNum = getString("a");
		sumType = getString("b");
		anchorId = getString("c");
		type = getString("d");
	}

	public String getChangeNum() {
		return changeNum;
	}

	public void setChangeNum(String changeNum) {
		this.changeNum = changeNum;
	}

	public String getSumType() {
		return sumType;
	}

	public void setSumType(String sumType) {
		this.sumType = sumType;
	}

	public String getAnchorId() {
		return anchorId;
	}

	public void setAnchorId(String anchorId) {
		this.anchorId = anchorId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
