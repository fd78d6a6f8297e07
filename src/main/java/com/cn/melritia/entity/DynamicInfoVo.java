/*
 * Represents one diary post with its text, like and comment counts, publish data and image list,
 * and converts it to and from JSON and Parcel. parseJson reads the scalar fields by key and parses
 * the images from the same object through JsonUtil. buildJson sends only the scalar fields, and
 * buildJson2DynamicId sends only the id. The setters let callers change the id and the counts
 * locally.
 */
package com.cn.melritia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条动态（日记）：文字、图片、点赞数和评论数
 */
public class DynamicInfoVo extends JsonParseInterface implements Parcelable {

	// 动态id
	private long dynamicId;
	// 文字内容
	private String diaryTextInfo;
	// 点赞数
	private int prizeTotalNum;
	// 评论数
	private int commentTotalNum;
	// 发布时间
	private long publishTime;
	// 发布者类型，2为官方
	private int publishFromType;
	// 图片
	private List<ImagesVo> imagesVo;

	public DynamicInfoVo() {
	}

	/**
	 * Read order must match writeToParcel.
	 */
	private DynamicInfoVo(Parcel in) {
		// The reads must follow writeToParcel's order and types exactly.
		dynamicId = in.readLong();
		diaryTextInfo = in.readString();
		prizeTotalNum = in.readInt();
		commentTotalNum = in.readInt();
		publishTime = in.readLong();
		publishFromType = in.readInt();
		// Pairs with writeTypedList below; a null list written there comes back as null.
		imagesVo = in.createTypedArrayList(ImagesVo.CREATOR);
	}

	public static final Creator<DynamicInfoVo> CREATOR = new Creator<DynamicInfoVo>() {
		@Override
		public DynamicInfoVo createFromParcel(Parcel in) {
			return new DynamicInfoVo(in);
		}

		@Override
		public DynamicInfoVo[] newArray(int size) {
			return new DynamicInfoVo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(dynamicId);
		dest.writeString(diaryTextInfo);
		dest.writeInt(prizeTotalNum);
		dest.writeInt(commentTotalNum);
		dest.writeLong(publishTime);
		dest.writeInt(publishFromType);
		// Each image is written through ImagesVo's own writeToParcel, so ImagesVo.CREATOR must
		// read back the same layout.
		dest.writeTypedList(imagesVo);
	}

	@Override
	public String getShortName() {
		// Gives "dynamicinfovo".
		return DynamicInfoVo.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		// A null object leaves every field, json and the image list as they were.
		if (json == null) {
			return;
		}
		this.json = json;
		dynamicId = getLong("dynamicid", 0);
		diaryTextInfo = getString("diarytextinfo");
		prizeTotalNum = getInt("prizetotalnum", 0);
		commentTotalNum = getInt("commenttotalnum", 0);
		publishTime = getLong("publishtime", 0);
		publishFromType = getInt("publishfromtype", 0);
		// The images are an array under ImagesVo's own short name; none gives null.
		imagesVo = JsonUtil.parseJSonList(ImagesVo.class, json.toString(), new ImagesVo().getShortName());
	}

	@Override
	public JSONObject buildJson() {
		try {
			// The image list is not included; only the scalar fields are sent.
			json = new JSONObject();
			put("dynamicid", dynamicId);
			put("diarytextinfo", diaryTextInfo);
			put("prizetotalnum", prizeTotalNum);
			put("commenttotalnum", commentTotalNum);
			put("publishtime", publishTime);
			put("publishfromtype", publishFromType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Sends only the dynamic id.
	 */
	public JSONObject buildJson2DynamicId() {
		try {
			json = new JSONObject();
			// A fresh object, so keys from an earlier build on this instance are dropped.
			put("dynamicid", dynamicId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public long getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(long dynamicId) {
		this.dynamicId = dynamicId;
	}

	public String getDiaryTextInfo() {
		return diaryTextInfo;
	}

	public int getPrizeTotalNum() {
		return prizeTotalNum;
	}

	public void setPrizeTotalNum(int prizeTotalNum) {
		this.prizeTotalNum = prizeTotalNum;
	}

	public int getCommentTotalNum() {
		return commentTotalNum;
	}

	public void setCommentTotalNum(int commentTotalNum) {
		this.commentTotalNum = commentTotalNum;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public int getPublishFromType() {
		return publishFromType;
	}

	public List<ImagesVo> getImagesVo() {
		return imagesVo;
	}
}
