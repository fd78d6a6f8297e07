/*
 * Turns JSON text into instances of a JsonParseInterface subclass: each instance is created by
 * reflection with newInstance and then filled by its own parseJson. The keyed methods open the
 * text as an object and read one member, named either by the caller or by the getShortName() of a
 * throwaway instance. The NotShortName methods treat the whole text as the array or object itself.
 * Null or empty text, a missing or JSON-null key, or a caught JSONException,
 * IllegalAccessException or InstantiationException gives null, so callers must null-check the
 * result.
 */
package com.cn.melritia.entity;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Returns one T for each element of the array under shortName, in order. Example:
	 * {"c":[{..},{..}]} with shortName "c" gives a list of two instances, {"c":[]} gives an empty
	 * list, and {} or {"c":null} gives null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends JsonParseInterface> List<T> parseJSonList(Class<? extends T> jpiClass,
			String result, String shortName) {
		List<JsonParseInterface> jpis;
		if (TextUtils.isEmpty(result)) {
			jpis = null;
		} else {
			try {
				JSONObject msgObject = new JSONObject(result);
				JsonParseInterface current_jpi = (JsonParseInterface) jpiClass
						.newInstance();
				// isNull is true both for a missing key and for an explicit JSON null.
				if (!msgObject.isNull(shortName)) {
					// getJSONArray throws JSONException when the value is not an array, for
					// example a string or an object; the catch below turns that into null.
					JSONArray jArray = msgObject.getJSONArray(shortName);
					if (jArray != null) {
						jpis = new ArrayList<>();
						JsonParseInterface jpi;
						for (int i = 0; i < jArray.length(); i++) {
							// A fresh instance per element keeps entries from sharing parsed
							// fields.
							jpi = (JsonParseInterface) jpiClass.newInstance();
							// getJSONObject throws if an element is not an object, so one bad
							// element discards the whole list, not just that entry.
							jpi.parseJson(jArray.getJSONObject(i));
							jpis.add(jpi);
						}
					} else {
						jpis = null;
					}
				} else {
					jpis = null;
				}
			} catch (JSONException | IllegalAccessException
					| InstantiationException e) {


				jpis = null;
			}
		}
		// The double cast converts without a check: elements are of jpiClass, and T is whatever
		// the caller assigns to.
		return (List<T>) (List<?>) jpis;
	}

	/**
	 * Same walk as the keyed list parse, but the key is taken from getShortName() and the result
	 * is an array. Array.newInstance makes the runtime component type jpiClass, so the result can
	 * be cast to, for example, Page[]. A jpiClass outside JsonParseInterface throws
	 * ClassCastException at the first cast, and that exception is not caught here.
	 */
	public static JsonParseInterface[] parseJSonArray(
			Class<?> jpiClass, String result) {
		JsonParseInterface[] jpis;
		if (TextUtils.isEmpty(result)) {
			jpis = null;
		} else {
			try {
				JSONObject msgObject = new JSONObject(result);
				// This instance exists only to ask for the key; for Page it yields "page".
				JsonParseInterface current_jpi = (JsonParseInterface) jpiClass
						.newInstance();
				if (!msgObject.isNull(current_jpi.getShortName())) {
					JSONArray jArray = msgObject.getJSONArray(current_jpi
							.getShortName());
					if (jArray != null) {
						jpis = (JsonParseInterface[]) Array.newInstance(
								jpiClass, jArray.length());
						JsonParseInterface jpi;
						for (int i = 0; i < jArray.length(); i++) {
							jpi = (JsonParseInterface) jpiClass.newInstance();
							jpi.parseJson(jArray.getJSONObject(i));
							jpis[i] = jpi;
						}
					} else {
						jpis = null;
					}
				} else {
					jpis = null;
				}
			} catch (JSONException | IllegalAccessException
					| InstantiationException e) {


				jpis = null;
			}
		}
		return jpis;
	}

	/**
	 * Array form in which the caller names the key instead of getShortName().
	 */
	public static JsonParseInterface[] parseJSonArray(
			Class<?> jpiClass, String result, String shortName) {
		JsonParseInterface[] jpis;
		if (TextUtils.isEmpty(result)) {
			jpis = null;
		} else {
			try {
				JSONObject msgObject = new JSONObject(result);
				JsonParseInterface current_jpi = (JsonParseInterface) jpiClass
						.newInstance();
				if (!msgObject.isNull(shortName)) {
					JSONArray jArray = msgObject.getJSONArray(shortName);
					if (jArray != null) {
						jpis = (JsonParseInterface[]) Array.newInstance(
								jpiClass, jArray.length());
						JsonParseInterface jpi;
						for (int i = 0; i < jArray.length(); i++) {
							jpi = (JsonParseInterface) jpiClass.newInstance();
							jpi.parseJson(jArray.getJSONObject(i));
							jpis[i] = jpi;
						}
					} else {
						jpis = null;
					}
				} else {
					jpis = null;
				}
			} catch (JSONException | IllegalAccessException
					| InstantiationException e) {


				jpis = null;
			}
		}
		return jpis;
	}

	/**
	 * The key comes from getShortName(). A missing or JSON-null key gives null, not an empty
	 * instance. T is taken from the assignment or cast, so jpiClass is not checked against it: a
	 * mismatch fails where the result is used, as an explicit cast would.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends JsonParseInterface> T parseJSonObject(
			Class<?> jpiClass, String result) {
		JsonParseInterface jpi;
		if (TextUtils.isEmpty(result)) {
			jpi = null;
		} else {
			try {
				JSONObject msgObject = new JSONObject(result);
				// The same instance becomes the result when the key is present, so no second
				// instance is made.
				jpi = (JsonParseInterface) jpiClass.newInstance();
				if (!msgObject.isNull(jpi.getShortName())) {
					// A value that is not an object makes getJSONObject throw, and the caught
					// exception gives null.
					jpi.parseJson(msgObject.getJSONObject(jpi.getShortName()));
				} else {
					jpi = null;
				}
			} catch (JSONException | IllegalAccessException
					| InstantiationException e) {


				jpi = null;
			}
		}
		return (T) jpi;
	}

	/**
	 * 解析Json数组
	 */
	public static JsonParseInterface[] parseJSonArrayNotShortName(
			Class<?> jpiClass, String result) {
		JsonParseInterface[] jpis;
		if (TextUtils.isEmpty(result)) {
			jpis = null;
		} else {
			try {
				// The whole text must be a top-level array, for example "[{..},{..}]", which gives
				// length 2; object text throws here and yields null.
				JSONArray jArray = new JSONArray(result);
				jpis = (JsonParseInterface[]) Array.newInstance(jpiClass,
						jArray.length());
				JsonParseInterface jpi;
				for (int i = 0; i < jArray.length(); i++) {
					jpi = (JsonParseInterface) jpiClass.newInstance();
					jpi.parseJson(jArray.getJSONObject(i));
					jpis[i] = jpi;
				}
			} catch (JSONException | IllegalAccessException
					| InstantiationException e) {


				jpis = null;
			}
		}
		return jpis;
	}

	/**
	 * 解析Json对象
	 */
	@SuppressWarnings("unchecked")
	public static <T extends JsonParseInterface> T parseJSonObjectNotShortName(
			Class<?> jpiClass, String result) {
		JsonParseInterface jpi;
		if (TextUtils.isEmpty(result)) {
			jpi = null;
		} else {
			try {
				// There is no key lookup, so "{}" still returns an instance, with parseJson run on
				// an empty object.
				JSONObject object = new JSONObject(result);
				jpi = (JsonParseInterface) jpiClass.newInstance();
				jpi.parseJson(object);
			} catch (JSONException | IllegalAccessException
					| InstantiationException e) {

				jpi = null;
			}
		}
		return (T) jpi;
	}
}
