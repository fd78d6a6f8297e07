/*
 * Builds and reads a four-key JSON object for a report on a diary entry or one of its comments,
 * with type choosing which; buildJson writes the fields set through the setters, and parseJson
 * reads them back.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

public class AccusationVo extends JsonParseInterface {
	private long diaryInfoId;
	private long commentId;
	private String content;

	private int type;

	@Override
	public JSONObject buildJson() {
		try {
			// A new object is made on each call, so keys from an earlier build or parse never
			// carry over.
			json = new JSONObject();
			json.put("a", diaryInfoId);
			// the comment id is only sent for type 2
			if (type == 2) {
				json.put("b", commentId);
			}
			json.put("c", type);
			json.put("d", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return AccusationVo.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (null != json) {
			this.json = json;
			diaryInfoId = getLong("a", 0);
			commentId = getLong("b", 0);
			type = getInt("c", 0);
			content = getString("d");
		}
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDiaryInfoId(long diaryInfoId) {
		this.diaryInfoId = diaryInfoId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
