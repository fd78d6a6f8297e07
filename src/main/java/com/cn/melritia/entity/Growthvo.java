/*
 * Carries a type code and a user id, read from and written to keys a and b of a JSON object held
 * in the inherited json field.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Growthvo extends JsonParseInterface {
	private int type;
	private String userId;// 用户id

	@Override
	public String getShortName() {
		// Uses the runtime class, so a subclass reports its own lowercased name.
		return this.getClass().getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		this.json = json;
		type = getInt("a", 0);
		userId = getString("b");
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			json.put("a", type);
			json.put("b", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
