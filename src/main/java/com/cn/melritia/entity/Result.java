/*
 * Converts a server reply's status code and description to and from a JSON object keyed a and b,
 * using the base class's put and get helpers on the shared json field.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 返回信息实体类
 *
 */
public class Result extends JsonParseInterface {

	public int status;
	public String decr;
	public Long time;

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("a", status);
			put("b", decr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return Result.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			// If key a is missing, status defaults to 1, so an empty reply is not read as 0.
			status = getInt("a", 1);
			decr = getString("b");
		}
	}

	@Override
	public String toString() {
		return "Result [status=" + status + ", desc=" + decr + "]";
	}

}
