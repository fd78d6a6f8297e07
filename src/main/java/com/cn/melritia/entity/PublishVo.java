/*
 * Carries a published topic's theme, content and images, which buildJson writes under keys "a",
 * "b" and "c". parseJson is the exact inverse and reads those keys back, so one object can be
 * built, sent, and filled again from a reply.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

/**
 * 发布主题
 */
public class PublishVo extends JsonParseInterface {
	private String theme;
	private String content;
	private String images;

	public String getContent() {
		return content;
	}

	public String getImages() {
		return images;
	}

	public String getTheme() {
		return theme;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		// Each field is read from the key that buildJson writes it under.
		if (jsonObject != null) {
			// Stored first so that the get helpers below read from this reply.
			this.json = jsonObject;
			theme = getString("a");
			content = getString("b");
			images = getString("c");
		}
	}

	@Override
	public JSONObject buildJson() {
		try {
			// A new object on each call, so the request holds only these three keys.
			json = new JSONObject();
			json.put("a", theme);
			json.put("b", content);
			json.put("c", images);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return PublishVo.class.getSimpleName().toLowerCase();
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}
}
