/*
 * Maps a two-entry config payload onto code and flag: parseJson reads "a" as a string and "b" as a
 * boolean with false as its fallback, while buildJson sends only "a", so flag travels inbound
 * only.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统配置文件
 */
public class SysConfigVo extends JsonParseInterface {

	private String code;
	private boolean flag;

	@Override
	public void parseJson(JSONObject result) {
		if(result == null)
			return ;
		// A null payload returns before json is replaced, leaving json, code and flag as they
		// were.
		json = result;
		code = getString("a");
		flag = getBoolean("b",false);
	}

	@Override
	public JSONObject buildJson() {
		try {
			
			json = new JSONObject();
			
			put("a", code);
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return json;
	}


	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public String getShortName() {
		return "sysconfvo";
	}

}
