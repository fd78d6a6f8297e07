/*
 * Carries one banner item, an image address, a tap link and a title, which are read from and
 * written to the appshowimgurl, linkurl and title keys.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态页顶部轮播图
 */
public class DiaryBannerVo extends JsonParseInterface {

	// 图片地址
	private String appShowImgUrl;
	// 点击后打开的链接
	private String linkUrl;
	// 标题
	private String title;

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("appshowimgurl", appShowImgUrl);
			put("linkurl", linkUrl);
			put("title", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return DiaryBannerVo.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			// A null object leaves the fields unchanged; otherwise it is stored before the fields
			// are read through getString.
			this.json = json;
			appShowImgUrl = getString("appshowimgurl");
			linkUrl = getString("linkurl");
			title = getString("title");
		}
	}

	public String getAppShowImgUrl() {
		return appShowImgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getTitle() {
		return title;
	}
}
