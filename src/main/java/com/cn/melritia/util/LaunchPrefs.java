/*
 * Static helpers that read and write single values in the shared preferences file "launch",
 * opening it through the given Context on every call; writes use apply, so the in-memory copy
 * changes at once and the disk copy later.
 */
package com.cn.melritia.util;

import android.content.Context;

import java.util.Set;

/**
 * 读写 launch 配置文件的工具类
 *
 */
public class LaunchPrefs {


	/**
	 * A missing key reads as 0, the same as a stored 0.
	 */
	public static int getLaunchInt(final Context context, String key) {
		return context.getSharedPreferences("launch", 0).getInt(key, 0);
	}

	public static void putLaunchInt(final Context context, String key, int value) {
		context.getSharedPreferences("launch", 0).edit().putInt(key, value).apply();
	}
	/**
	 * The Integer is unboxed for putInt, so passing null throws NullPointerException.
	 */
	public static void putLaunchInteger(final Context context, String key, Integer value) {
		context.getSharedPreferences("launch", 0).edit().putInt(key, value).apply();
	}
	
	public static void putLaunchString(final Context context, String key, String value) {

		context.getSharedPreferences("launch", 0).edit().putString(key, value).apply();
	}
	
	/**
	 * 保存的Set是无序的
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putLaunchStringSet(final Context context, String key, Set<String> value) {
		context.getSharedPreferences("launch", Context.MODE_APPEND).edit().putStringSet(key, value).apply();
	}
	
	public static String getLaunchString(final Context context, String key) {
		// Returns an empty string when the key is absent, unlike getLaunchStringSet, which returns
		// null.
		return context.getSharedPreferences("launch", 0).getString(key, "");
	}
	
	/**
	 * 保存的Set是无序的
	 * @param context
	 * @param key
	 * @return
	 */
	public static Set<String> getLaunchStringSet(final Context context, String key) {
		return context.getSharedPreferences("launch", 0).getStringSet(key, null);
	}
	
	public static Integer getLaunchInteger(final Context context, String key) {
		return context.getSharedPreferences("launch", 0).getInt(key, 0);
	}

}
