/*
 * Reads one image entry, a URL under the key "img" and a count; Chat2PublicRoll uses it as the
 * element type of its image list. Its short name is the lower-cased class name, "chat2image".
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONObject;

public class Chat2Image extends JsonParseInterface implements Serializable{
	private String imgUrl;
	private int num;
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return Chat2Image.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject obj) {
		if (obj == null) 
			return;
		
		this.json = obj;

		imgUrl = getString("img");
		num = getInt("num", 0);
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getNum() {
		return num;
	}
}
