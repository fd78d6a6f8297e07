/*
 * Parses a prize-wheel broadcast: message text, user and host levels, a list of Chat2Image
 * entries, renqLevel and an identity code. JsonUtil parses the image list from the full object's
 * text. The other fields come from json through the getX helpers.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 大转盘奖播报
 */

public class Chat2PublicRoll extends JsonParseInterface implements Serializable{
	private String msg;
	private String userLevel;
	private String anchorLevel;
	private List<Chat2Image> imageList;
	private String renqLevel;
	private int identity;//用户角色身份标识 0普通用户

	@Override
	public JSONObject buildJson() {
		return null;
	}

	public String getMsg() {
		return msg;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public String getAnchorLevel() {
		return anchorLevel;
	}

	@Override
	public String getShortName() {
		return null;
	}

	@Override
	public void parseJson(JSONObject obj) {
		if (obj == null) 
			return;
		
		this.json = obj;

		msg = getString("msg");
		userLevel = getString("userLevel");
		anchorLevel = getString("anchorLevel");
		
		// The object is turned back into a string so JsonUtil can read its "list" array into
		// Chat2Image entries.
		imageList = (List<Chat2Image>) JsonUtil.parseJSonList(Chat2Image.class, obj.toString(), "list");
		renqLevel = getString("renqLevel");
		// The fallback 0 is the value the field comment gives for an ordinary user, so a missing
		// key reads as an ordinary user.
		identity = getInt("identity",0);
	}

	public List<Chat2Image> getImageList() {
		return imageList;
	}

	public String getRenqLevel() {
		return renqLevel;
	}

	public int getIdentity() {
		return identity;
	}
}
