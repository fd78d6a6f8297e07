/*
 * Carries a report submission with three string fields that map to keys "a", "b" and "c" in both
 * directions, so parseJson followed by buildJson reproduces the same three entries. images is a
 * single string, not a list.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户举报信息
 */
public class UserAccusationInfoVo extends JsonParseInterface {

	/** 对应字段名：accusationType 举报类型*/
	private String accusationType;
	/** 对应字段名：accusationDesc 举报描述*/
	private String accusationDesc;
	/** 对应字段名：images 添加的图片路径*/
	private String images;

	@Override
	public void parseJson(JSONObject result) {
		// A null payload keeps the previous state.
		if(result == null)
			return ;
		json = result;
		accusationType = getString("a");
		accusationDesc = getString("b");
		images = getString("c");
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();

			put("a", accusationType);
			put("b", accusationDesc);
			put("c", images);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return json;
	}

	public String getAccusationType() {
		return accusationType;
	}

	public void setAccusationType(String accusationType) {
		this.accusationType = accusationType;
	}

	public String getAccusationDesc() {
		return accusationDesc;
	}

	public void setAccusationDesc(String accusationDesc) {
		this.accusationDesc = accusationDesc;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	@Override
	public String getShortName() {
		// Yields "useraccusationinfovo".
		return UserAccusationInfoVo.class.getSimpleName().toLowerCase();
	}

}
