/*
 * Holds one parked-car record read from JSON: parseJson keeps the object in json and copies the
 * car id, type, expiry text and gold price into fields, which the getters then return.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 驻车类
 * @Package com.cn.melritia.entity.im
 */
public class CarPark extends JsonParseInterface implements Serializable {
	public int carId;
	//1永久，2限时
	public int type;
	//到期时间
	public String parkTime;
	//购买黄金数
	public int golds;

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return "";
	}

	@Override
	public void parseJson(JSONObject obj) {
		if (obj == null)
			return;

		this.json = obj;
		// The car id is read from the key "id", not "carId", with 0 passed as the fallback.
		carId = getInt("id", 0);
		type = getInt("type", 1);
		parkTime = getString("parkTime");
		golds = getInt("golds", 0);
	}

	public int getCarId() {
		return carId;
	}

	public int getType() {
		return type;
	}

	public String getParkTime() {
		return parkTime;
	}

	public int getGolds() {
		return golds;
	}
}
