/*
 * Builds ranking-list requests from a type id and a kind string; buildJson2UserId adds touserid to
 * ask for one user's ranking. parseJson reads all three keys, while buildJson leaves toUserId out
 * even when it is set.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜请求参数
 */
public class Rank extends JsonParseInterface {

	// 榜单类型
	private int typeId;
	// 榜单分类（或时间戳）
	private String kind;
	// 查询的用户id
	private String toUserId;

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("typeid", typeId);
			// kind is sent as text, so a numeric value such as a timestamp must be passed as a
			// string.
			put("kind", kind);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Same as buildJson, plus the user whose ranking is asked for.
	 */
	public JSONObject buildJson2UserId() {
		try {
			json = new JSONObject();
			put("typeid", typeId);
			put("kind", kind);
			put("touserid", toUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		// Gives "rank".
		return Rank.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			typeId = getInt("typeid", 0);
			kind = getString("kind");
			toUserId = getString("touserid");
		}
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
}
