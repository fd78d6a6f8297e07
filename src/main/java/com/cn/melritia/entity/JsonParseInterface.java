/*
 * Base for entity classes that read and write JSON: subclasses store or create an object in the
 * shared json field, then use the typed getters and put helpers, which work on that field and not
 * on an argument. The getters never throw. They return the given default, or "" for strings, when
 * the field is null, the key is empty, or the value is missing or JSON null.
 */
package com.cn.melritia.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据实体化类的基类，提供统一的字段获取接口
 */
abstract public class JsonParseInterface {

	protected JSONObject json;

	abstract public String getShortName();

	abstract public void parseJson(JSONObject json);

	abstract public JSONObject buildJson();

	protected String getString(String key) {
		String result = "";
		try {
			// isNullKey is true for a missing key as well as for an explicit JSON null, so both
			// give the default.
			if (!isNullKey(key)) {
				result = json.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	protected int getInt(String key, int defaultValue) {
		int result = defaultValue;
		try {
			if (!isNullKey(key)) {
				result = json.getInt(key);
			}
		} catch (JSONException e) {
			// A value of the wrong type, such as the text "abc" under an int key, throws here; the
			// trace is printed and the default kept.
			e.printStackTrace();
		}
		return result;
	}

	protected long getLong(String key, long defaultValue) {
		long result = defaultValue;
		try {
			if (!isNullKey(key)) {
				result = json.getLong(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	protected boolean getBoolean(String key, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			if (!isNullKey(key)) {
				result = json.getBoolean(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	protected double getDouble(String key, double defaultValue) {
		double result = defaultValue;
		try {
			if (!isNullKey(key)) {
				result = json.getDouble(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	boolean isNullKey(String key) {
		return json == null || TextUtils.isEmpty(key) || json.isNull(key);
	}

	/**
	 * Null or empty values are skipped, so the key is left out rather than sent as "". Unlike the
	 * other overloads, errors are caught here; it still declares JSONException like them.
	 */
	protected void put(String key, String value) throws JSONException {
		try {
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				json.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void put(String key, int value) throws JSONException {
		// Unlike the string overload, this needs json already set, because a null field throws
		// NullPointerException; the subclasses shown assign a new object first.
		if (!TextUtils.isEmpty(key)) {
			json.put(key, value);
		}
	}

	protected void put(String key, long value) throws JSONException {
		if (!TextUtils.isEmpty(key)) {
			json.put(key, value);
		}
	}

	protected void put(String key, boolean value) throws JSONException {
		if (!TextUtils.isEmpty(key)) {
			json.put(key, value);
		}
	}

	protected void put(String key, float value) throws JSONException {
		if (!TextUtils.isEmpty(key)) {
			json.put(key, value);
		}
	}

	protected void put(String key, double value) throws JSONException {
		if (!TextUtils.isEmpty(key)) {
			json.put(key, value);
		}
	}
}
