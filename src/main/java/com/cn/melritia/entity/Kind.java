/*
 * Holds the parameters for a paged list request, sent as type and kindid. Both fields stay 0 until
 * they are set, and parseJson can also fill them from an object with the same keys.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类信息：按类型和分类id请求分页列表
 */
public class Kind extends JsonParseInterface {

	// 类型
	private int type;
	// 分类id
	private int kindId;

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("type", type);
			put("kindid", kindId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return Kind.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			type = getInt("type", 0);
			kindId = getInt("kindid", 0);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setKindId(int kindId) {
		this.kindId = kindId;
	}
}
