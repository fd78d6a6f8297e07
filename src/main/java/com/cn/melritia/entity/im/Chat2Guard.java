/*
 * Reads one guard badge: a room id, an image and a level, where a missing level falls back to 1
 * rather than 0. Its short name is the lower-cased simple class name, "chat2guard". Apart from
 * Chat2Image, the other message classes here return an empty string or null.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONObject;

public class Chat2Guard extends JsonParseInterface implements Serializable{
	private String roomId;
	private String image;
	private int level;
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return Chat2Guard.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject obj) {
		if (obj == null) 
			return;
		
		this.json = obj;

		roomId = getString("roomId");
		image = getString("image");
		level = getInt("level", 1);
	}

	public String getRoomId() {
		return roomId;
	}

	public String getImage() {
		return image;
	}

	public int getLevel() {
		return level;
	}
	
}
