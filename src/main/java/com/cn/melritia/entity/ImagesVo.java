/*
 * Pairs a thumbnail and a full-size image name, read from keys a and b of a JSON object and copied
 * through a Parcel in the same thumbnail-first order.
 */
package com.cn.melritia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ImagesVo extends JsonParseInterface implements Parcelable {
	private String bigImage;// 大图
	private String smallImage;// 缩略图

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Thumbnail first, then the full image; the Parcel constructor reads them back in this
		// order.
		dest.writeString(smallImage);
		dest.writeString(bigImage);
	}

	@Override
	public String getShortName() {
		return ImagesVo.class.getSimpleName().toLowerCase();
	}

	public ImagesVo() {
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			// Key a holds the thumbnail and b the full image, matching parseJson.
			json.put("a",smallImage);
			json.put("b",bigImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Private, so instances come from a Parcel only through CREATOR.
	 */
	private ImagesVo(Parcel in) {
		smallImage = in.readString();
		bigImage = in.readString();
	}

	public static final Creator<ImagesVo> CREATOR = new Creator<ImagesVo>() {
		@Override
		public ImagesVo createFromParcel(Parcel in) {
			return new ImagesVo(in);
		}

		@Override
		public ImagesVo[] newArray(int size) {
			return new ImagesVo[size];
		}
	};

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		this.json = json;
		smallImage = getString("a");
		bigImage = getString("b");
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}
}
