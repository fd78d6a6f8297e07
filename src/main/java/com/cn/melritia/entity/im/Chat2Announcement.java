/*
 * Parses an announcement: text, horn flag, type and target id are copied from the JSON object, and
 * a null object leaves every field at its Java default.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 公告
 */
public class Chat2Announcement extends JsonParseInterface implements Serializable
{
	public int type;
	public String msg;
	public boolean isShowHorn;
	public String targetId;

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return "";
	}

	@Override
	public void parseJson(JSONObject obj) {
		if(obj != null)
		{
			this.json = obj;
			msg = getString("msg");
			isShowHorn = getBoolean("isShowHorn",false);
			type = getInt("type",0);
			// Read from the all-lower-case key "targetid", unlike the field name.
			targetId = getString("targetid");
		}
	}
}
