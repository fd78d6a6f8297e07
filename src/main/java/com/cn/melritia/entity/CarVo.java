/*
 * Holds one car record that moves between JSON and Android Parcels. parseJson reads twenty-one
 * keys "a" to "u" through inherited helpers over the shared json field. The static parse builds a
 * new instance directly with JSONObject.opt calls instead. The three build methods each write only
 * the few keys one request needs. The Parcel constructor and writeToParcel must keep the same
 * field order and types, because a Parcel is read back by position.
 */
package com.cn.melritia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CarVo extends JsonParseInterface implements Parcelable {

	private int carId;
	private String carName;
	private int carType;
	private double carSpendGolds;
	private double carSpendMoney;
	private int carEffectiveDays;
	private String carComment;
	private String beginTime;
	private String endTime;
	private int status;
	private String sendUserId;
	private String receiveUserId;
	private int num;
	private String sendTime;
	private String sendComment;
	private int userCarPortId;
	private int inUse;
	private int remainDays;
	private String remainTimes;
	private String imageUrl;
	/**
	 * Starts at 0 and is set from key "u" by both parseJson and parse.
	 */
	private int isOverdueShow=0;//是否显示过期标记

	/**
	 * Writes only carId under "a" into a new object that replaces the inherited json field. A
	 * JSONException is printed and the object is returned as far as it was filled.
	 */
	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("a", carId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Writes carId under "a" and receiveUserId under "l", the same keys parseJson reads those two
	 * fields from, so the output parses back into them.
	 */
	public JSONObject buildJson2Give() {
		try {
			json = new JSONObject();
			put("a", carId);
			put("l", receiveUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Writes only userCarPortId under "p", without the car id that the other two build methods
	 * include.
	 */
	public JSONObject buildJson2Use() {
		try {
			json = new JSONObject();
			put("p", userCarPortId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getCarComment() {
		return carComment;
	}

	public int getCarEffectiveDays() {
		return carEffectiveDays;
	}

	public int getCarId() {
		return carId;
	}

	public String getCarName() {
		return carName;
	}

	public double getCarSpendGolds() {
		return carSpendGolds;
	}

	public double getCarSpendMoney() {
		return carSpendMoney;
	}

	public int getCarType() {
		return carType;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getInUse() {
		return inUse;
	}

	public int getNum() {
		return num;
	}

	public String getReceiveUserId() {
		return receiveUserId;
	}

	public int getRemainDays() {
		return remainDays;
	}

	public String getRemainTimes() {
		return remainTimes;
	}

	public String getSendComment() {
		return sendComment;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	@Override
	public String getShortName() {
		return CarVo.class.getSimpleName().toLowerCase();
	}

	public int getStatus() {
		return status;
	}

	public int getUserCarPortId() {
		return userCarPortId;
	}

	/**
	 * A null argument leaves all fields unchanged. Otherwise every field is overwritten, so
	 * nothing from an earlier parse survives. Missing int keys become 0 and the two spend amounts
	 * become 0.0, through the defaults passed here.
	 */
	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			carId = getInt("a", 0);
			carName = getString("b");
			carType = getInt("c", 0);
			carSpendGolds = getDouble("d", 0.0);
			carSpendMoney = getDouble("e", 0.0);
			carEffectiveDays = getInt("f", 0);
			carComment = getString("g");
			beginTime = getString("h");
			endTime = getString("i");
			status = getInt("j", 0);
			sendUserId = getString("k");
			receiveUserId = getString("l");
			num = getInt("m", 0);
			sendTime = getString("n");
			sendComment = getString("o");
			userCarPortId = getInt("p", 0);
			inUse = getInt("q", 0);
			remainDays = getInt("r", 0);
			remainTimes = getString("s");
			imageUrl = getString("t");
			isOverdueShow=getInt("u", 0);
		}

	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setCarComment(String carComment) {
		this.carComment = carComment;
	}

	public void setCarEffectiveDays(int carEffectiveDays) {
		this.carEffectiveDays = carEffectiveDays;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public void setCarSpendGolds(double carSpendGolds) {
		this.carSpendGolds = carSpendGolds;
	}

	public void setCarSpendMoney(double carSpendMoney) {
		this.carSpendMoney = carSpendMoney;
	}

	public void setCarType(int carType) {
		this.carType = carType;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setInUse(int inUse) {
		this.inUse = inUse;
	}

	public int getIsOverdueShow() {
		return isOverdueShow;
	}

	public void setIsOverdueShow(int isOverdueShow) {
		this.isOverdueShow = isOverdueShow;
	}
	public void setNum(int num) {
		this.num = num;
	}

	public void setReceiveUserId(String receiveUserId) {
		this.receiveUserId = receiveUserId;
	}

	public void setRemainDays(int remainDays) {
		this.remainDays = remainDays;
	}

	public void setRemainTimes(String remainTimes) {
		this.remainTimes = remainTimes;
	}

	public void setSendComment(String sendComment) {
		this.sendComment = sendComment;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserCarPortId(int userCarPortId) {
		this.userCarPortId = userCarPortId;
	}

	// ========================  Parcelable  ===========================

	public static final Parcelable.Creator<CarVo> CREATOR = new Creator<CarVo>() {

		@Override
		public CarVo[] newArray(int size) {
			return new CarVo[size];
		}

		// Delegates to the protected constructor, which must read fields in exactly the order
		// writeToParcel wrote them.
		@Override
		public CarVo createFromParcel(Parcel source) {
			return new CarVo(source);
		}
	};

	/**
	 * Used by parse and by callers. Fields start at Java defaults (0, 0.0, null), and
	 * isOverdueShow is set to 0 explicitly.
	 */
	public CarVo(){}

	/**
	 * Reads ints, strings and doubles interleaved, in the same order and with the same types as
	 * writeToParcel. Adding, removing or moving a field on only one side shifts every later read,
	 * and the remaining fields get wrong values.
	 */
	protected CarVo(Parcel in) {
		carId = in.readInt();
		carName = in.readString();
		carType = in.readInt();
		carSpendGolds = in.readDouble();
		carSpendMoney = in.readDouble();
		carEffectiveDays = in.readInt();
		carComment = in.readString();
		beginTime = in.readString();
        endTime = in.readString();
		status = in.readInt();
		sendUserId = in.readString();
		receiveUserId = in.readString();
		num = in.readInt();
		sendTime = in.readString();
		sendComment = in.readString();
		userCarPortId = in.readInt();
		inUse = in.readInt();
		remainDays = in.readInt();
		remainTimes = in.readString();
		imageUrl = in.readString();
		isOverdueShow = in.readInt();
	}

	/**
	 * Returns 0 because no file descriptors are written into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all twenty-one fields in declaration order; flags is not used. Strings go through
	 * writeString, so a null string comes back as null when read with readString.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(carId);
		dest.writeString(carName);
		dest.writeInt(carType);
		dest.writeDouble(carSpendGolds);
		dest.writeDouble(carSpendMoney);
		dest.writeInt(carEffectiveDays);
		dest.writeString(carComment);
		dest.writeString(beginTime);
		dest.writeString(endTime);
		dest.writeInt(status);
		dest.writeString(sendUserId);
		dest.writeString(receiveUserId);
		dest.writeInt(num);
		dest.writeString(sendTime);
		dest.writeString(sendComment);
		dest.writeInt(userCarPortId);
		dest.writeInt(inUse);
		dest.writeInt(remainDays);
		dest.writeString(remainTimes);
		dest.writeString(imageUrl);
		dest.writeInt(isOverdueShow);
	}

	/**
	 * 转换，json 为 null 时返回 null
	 */
	public static CarVo parse(JSONObject json){
		// Unlike parseJson, this reads through JSONObject.opt methods directly and never sets the
		// json field of the new instance. Called with null it returns null rather than an empty
		// object. optString with no fallback gives "" for a missing key, and the numeric opt calls
		// fall back to 0.
		CarVo carVo;
		if (json == null) {
			carVo = null;
		}else {
			carVo = new CarVo();
				
				carVo.carId = json.optInt("a",0);
				carVo.carName = json.optString("b");
				carVo.carType = json.optInt("c",0);
				// The int 0 passed as the fallback widens to 0.0 for the double.
				carVo.carSpendGolds = json.optDouble("d",0);
				carVo.carSpendMoney = json.optDouble("e",0);
				carVo.carEffectiveDays = json.optInt("f",0);
				carVo.carComment = json.optString("g");
				carVo.beginTime = json.optString("h");
				carVo.endTime  = json.optString("i");
				carVo.status = json.optInt("j",0);
				carVo.sendUserId = json.optString("k");
				carVo.receiveUserId = json.optString("l");
				carVo.num = json.optInt("m",0);
				carVo.sendTime = json.optString("n");
				carVo.sendComment = json.optString("o");
				carVo.userCarPortId = json.optInt("p",0);
				carVo.inUse = json.optInt("q",0);
				carVo.remainDays = json.optInt("r",0);
				carVo.remainTimes = json.optString("s");
				carVo.imageUrl = json.optString("t");
				// optInt with no fallback also gives 0 when "u" is missing or not numeric, so this
				// matches the explicit 0 used for the other keys.
				carVo.isOverdueShow = json.optInt("u");
			
		}
		return carVo;
	}

}
