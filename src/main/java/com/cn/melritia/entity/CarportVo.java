/*
 * Holds one car-park slot, read from JSON keys "a" to "h" and written back as only the slot number
 * under "d". parseJson reads directly with JSONObject.opt methods, while buildJson uses the
 * inherited put helper on the shared json field. timeDifference is never read from or written to
 * JSON; only its setter changes it.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CarportVo extends JsonParseInterface {

	private String roomId;
	private String userId;
	private int carId;
	private int carport;
	private String beginTime;
	private int status;
	private String nickname;
	/**
	 * Stays -1000 until parseJson or setTime runs. parseJson sets it to 0, not -1000, when "h" is
	 * missing, because optLong falls back to 0.
	 */
	private long time = -1000;
	private String timeDifference;//倒计时的时间显示

	
	public CarportVo(){}

	/**
	 * Sets only carport and status; the other fields keep their defaults, and time stays -1000.
	 */
	public CarportVo(int carport,int status){this.carport = carport;this.status = status;}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("d", carport);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public int getCarId() {
		return carId;
	}

	public int getCarport() {
		return carport;
	}

	public String getNickname() {
		return nickname;
	}


	public String getRoomId() {
		return roomId;
	}

	@Override
	public String getShortName() {
		return CarportVo.class.getSimpleName().toLowerCase();
	}
	public int getStatus() {
		return status;
	}
	
	public long getTime() {
		return time;
	}

	public String getTimeDifference() {
		return timeDifference;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * A null argument leaves every field unchanged. Missing string keys give "" and missing
	 * numbers give 0 through the opt fallbacks.
	 */
	@Override
	public void parseJson(JSONObject json) {
		if(json!=null){
			this.json = json;
			
			roomId = json.optString("a");
			userId = json.optString("b");
			carId = json.optInt("c");
			carport = json.optInt("d");
			beginTime = json.optString("e");
			status = json.optInt("f");
			nickname = json.optString("g");
			time = json.optLong("h");
			
		}
	}

	public void setCarport(int carport) {
		this.carport = carport;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTimeDifference(String timeDifference) {
		this.timeDifference = timeDifference;
	}
}
