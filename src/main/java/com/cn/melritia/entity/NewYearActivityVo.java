/*
 * Holds new-year red packet status, read from keys a to g and written back with keys a to f.
 * redPacketId is parsed from g, but it has no setter and buildJson leaves it out, so building
 * after a parse drops it. The other six fields round-trip under the same keys.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** 新春活动，领取红包状况 */

public class NewYearActivityVo extends JsonParseInterface {
	private int point;
	// 是否成熟
	private String ripeStatus;
	// 是否显示年度红包
	private String isShow;
	private String describe;
	private int ripePoint;
	//已领取的红心币
    private int redNum;
	//已领取的红包ID
	private String redPacketId;

	public JSONObject buildJson(){
		// json must be assigned before the put calls, since put takes only a key and a value and
		// writes into the object kept here.
		json = new JSONObject();
		try {
			put("a", point);
			put("b", ripeStatus);
			put("c", isShow);
			put("d", describe);
			put("e", ripePoint);
			put("f", redNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public String getShortName() {
		// Gives "newyearactivityvo".
		return NewYearActivityVo.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		this.json = json;
		// The int fields point, ripePoint and redNum stay 0 when their key is absent.
		point = getInt("a",0);
		ripeStatus = getString("b");
		isShow = getString("c");
		describe = getString("d");
		ripePoint = getInt("e",0);
		redNum = getInt("f",0);
		// Read only: no setter exists and buildJson does not write it.
		redPacketId = getString("g");
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getRipeStatus() {
		return ripeStatus;
	}

	public void setRipeStatus(String ripeStatus) {
		this.ripeStatus = ripeStatus;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public int getRipePoint() {
		return ripePoint;
	}

	public void setRipePoint(int ripePoint) {
		this.ripePoint = ripePoint;
	}

	public int getRedNum() {
		return redNum;
	}

	public void setRedNum(int redNum) {
		this.redNum = redNum;
	}



	public String getRedPacketId() {
		return redPacketId;
	}

	@Override
	public String toString() {
		// Unlike buildJson, this text includes redPacketId.
		return "NewYearActivityVo{" +
				"point=" + point +
				", ripeStatus='" + ripeStatus + '\'' +
				", isShow='" + isShow + '\'' +
				", describe='" + describe + '\'' +
				", ripePoint=" + ripePoint +
				", redNum=" + redNum +
				", redPacketId='" + redPacketId + '\'' +
				'}';
	}
}
