/*
 * Gathers device and app identifiers when constructed and serializes them under the imei, uuid,
 * version and channel keys. imei and uuid are public, so callers can overwrite them before
 * buildJson. parseJson replaces all four fields from a JSON object.
 */
package com.cn.melritia.entity;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cn.melritia.util.AppInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息，ApiClient把它加到每个请求里
 */
public class DeviceProperties extends JsonParseInterface {

	// 设备号
	public String imei;
	// 设备标识（默认取IMSI，注册设备时由调用者给出）
	public String uuid;
	// 应用版本号
	private String version;
	// 渠道
	private String channel;

	/**
	 * Throws NameNotFoundException when the package info of the context cannot be read.
	 */
	public DeviceProperties(Context context) throws PackageManager.NameNotFoundException {
		imei = AppInfoUtil.getImei(context);
		// uuid starts as the IMSI, not a generated id.
		uuid = AppInfoUtil.getImsi(context);
		// The versionName of the package named by the context.
		version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		channel = AppInfoUtil.getChannel(context);
	}

	@Override
	public String getShortName() {
		return DeviceProperties.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			imei = getString("imei");
			uuid = getString("uuid");
			version = getString("version");
			channel = getString("channel");
		}
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("imei", imei);
			put("uuid", uuid);
			put("version", version);
			put("channel", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toString() {
		return "DeviceProperties [imei=" + imei + ", uuid=" + uuid + ", version=" + version
				+ ", channel=" + channel + "]";
	}
}
