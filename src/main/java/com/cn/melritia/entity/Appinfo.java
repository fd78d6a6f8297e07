/*
 * Maps app info to and from a JSON object keyed by the single letters "a" to "i", using helpers
 * inherited from JsonParseInterface that read and write the shared json field. parseJson stores
 * the given object in that field before reading each key from it, so the helpers read that same
 * object. buildJson and buildJson2 each replace the field with a fresh object before writing to
 * it. buildJson2 writes a subset that leaves out state, message and errorMsg.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Appinfo extends JsonParseInterface {

	private String appType;
	private String version;
	private String url;
	private String addTime;
	private int state;
	private String message;
	private String errorMsg;
	
	private String packageName;
	private String signatures;



	/**
	 * Each call overwrites the inherited json field, so an object kept from an earlier parseJson
	 * is dropped. A JSONException stops writing at the failing key, is printed, and the partly
	 * filled object is still returned.
	 */
	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();

			put("a", appType);
			put("b", version);
			put("c", url);
			put("d", addTime);
			put("e", state);
			put("f", message);
			put("g", errorMsg);
			put("h", packageName);
			put("i", signatures);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Same steps as buildJson, but keys "e", "f" and "g" are not written.
	 */
	public JSONObject buildJson2() {
		try {
			json = new JSONObject();

			put("a", appType);
			put("b", version);
			put("c", url);
			put("d", addTime);
			put("h", packageName);
			put("i", signatures);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getAddTime() {
		return addTime;
	}
	public String getAppType() {
		return appType;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public String getMessage() {
		return message;
	}

	@Override
	public String getShortName() {
		return Appinfo.class.getSimpleName().toLowerCase();
	}


	public int getState() {
		return state;
	}
	public String getUrl() {
		return url;
	}
	public String getVersion() {
		return version;
	}

	/**
	 * A null argument leaves every field and the json field as they were.
	 */
	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;

            appType = getString("a");
            version = getString("b");
            url = getString("c");
            addTime = getString("d");
            // The default passed here makes a missing "e" give a state of 0.
            state = getInt("e", 0);
            message = getString("f");
            errorMsg = getString("g");
            packageName = getString("h");
            signatures = getString("i");

		}
	
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSignatures(String signatures) {
		this.signatures = signatures;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "Appinfo{" +
				"appType='" + appType + '\'' +
				", version='" + version + '\'' +
				", url='" + url + '\'' +
				", addTime='" + addTime + '\'' +
				", state=" + state +
				", message='" + message + '\'' +
				", errorMsg='" + errorMsg + '\'' +
				", packageName='" + packageName + '\'' +
				", signatures='" + signatures + '\'' +
				'}';
	}
}
