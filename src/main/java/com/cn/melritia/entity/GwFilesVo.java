/*
 * Holds one banner entry that arrives as JSON under single-letter keys and can be passed between
 * Android components in a Parcel. parseJson reads the raw fields, then derives the formatted begin
 * and end times from the raw strings through DateUtil. writeToParcel and the Parcel constructor
 * copy fifteen values in the same order. bannerType and showPage are the only fields written back
 * out, through buildJson2MainAndRecharge, while buildJson returns an empty object.
 */
package com.cn.melritia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cn.melritia.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GwFilesVo extends JsonParseInterface implements Parcelable {
	private String title;// 标题',
	private String url;// 跳转地址',
	private String fileName;// 图片名称',
	private String appShowImg;// 内容展示图名称',
	private String titleColor;// 标题字体颜色',
	private int mediaType;
	private int userPurpose;
	private String content;// 广告文字描述',
	private String contentColor;// 广告文字描述颜色',
	private String beginTime;// 活动开始时间',
	private String endTime;// 活动结束时间',
	private String upDataTime;// 广告信息最后修改时间',
	private String bannerType;// 广告类型
	private int showPage;// 广告展示页面
	/**
	 * Derived in parseJson or restored from a Parcel; neither these two nor state has a setter.
	 */
	private String beginTimeFormat;
	private String endTimeFormat;

	private int state;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(fileName);
		dest.writeString(appShowImg);
		dest.writeString(titleColor);
		dest.writeInt(mediaType);
		dest.writeInt(userPurpose);
		dest.writeString(content);
		dest.writeString(contentColor);
		dest.writeString(beginTime);
		dest.writeString(endTime);
		dest.writeString(upDataTime);
		dest.writeString(beginTimeFormat);
		dest.writeString(endTimeFormat);
		dest.writeInt(state);
	}

	@Override
	public String getShortName() {
		return GwFilesVo.class.getSimpleName().toLowerCase();
	}

	public GwFilesVo() {
	}

	@Override
	public JSONObject buildJson() {
		// Replaces the shared json field with an empty object, dropping whatever parseJson stored.
		json = new JSONObject();
		return json;
	}

	public JSONObject buildJson2MainAndRecharge() {
		json = new JSONObject();
		try {
			// Calls JSONObject.put directly, so a null bannerType does not pass through the base
			// helper's empty check.
			json.put("m", bannerType);
			json.put("n", showPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Reads in the order writeToParcel writes; a new field has to go at the same position in both.
	 */
	protected GwFilesVo(Parcel in) {
		title = in.readString();
		url = in.readString();
		fileName = in.readString();
		appShowImg = in.readString();
		titleColor = in.readString();
		mediaType = in.readInt();
		userPurpose = in.readInt();
		content = in.readString();
		contentColor = in.readString();
		beginTime = in.readString();
		endTime = in.readString();
		upDataTime = in.readString();
		beginTimeFormat = in.readString();
		endTimeFormat = in.readString();
		state = in.readInt();
	}

	/**
	 * Parcelable uses this to rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator<GwFilesVo> CREATOR = new Creator<GwFilesVo>() {
		@Override
		public GwFilesVo createFromParcel(Parcel in) {
			return new GwFilesVo(in);
		}

		@Override
		public GwFilesVo[] newArray(int size) {
			return new GwFilesVo[size];
		}
	};

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		this.json = json;
		title = getString("a");
		url = getString("b");
		fileName = getString("c");
		appShowImg = getString("d");
		titleColor = getString("e");
		mediaType = getInt("f", 0);
		userPurpose = getInt("g", 0);
		content = getString("h");
		contentColor = getString("i");
		beginTime = getString("j");
		endTime = getString("k");
		upDataTime = getString("l");
		bannerType = getString("m");
		showPage = getInt("n", 0);
		// Must run after keys j and k are read, since it formats the raw strings just stored; a
		// missing key gives "" to format.
		beginTimeFormat = DateUtil.formatTime(beginTime);
		endTimeFormat = DateUtil.formatTime(endTime);
		// state comes from key o and is read last, after the derived times.
		state = getInt("o", 0);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAppShowImg() {
		return appShowImg;
	}

	public void setAppShowImg(String appShowImg) {
		this.appShowImg = appShowImg;
	}

	public String getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentColor() {
		return contentColor;
	}

	public void setContentColor(String contentColor) {
		this.contentColor = contentColor;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getUpDataTime() {
		return upDataTime;
	}

	public void setUpDataTime(String upDataTime) {
		this.upDataTime = upDataTime;
	}

	public String getBannerType() {
		return bannerType;
	}

	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}

	public int getShowPage() {
		return showPage;
	}

	public void setShowPage(int showPage) {
		this.showPage = showPage;
	}

	public String getBeginTimeFormat() {
		return beginTimeFormat;
	}

	public String getEndTimeFormat() {
		return endTimeFormat;
	}

	public int getState() {
		return state;
	}
}
