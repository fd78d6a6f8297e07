/*
 * Stores user info in the private "local_userinfo" preferences file through a singleton whose
 * preferences and editor are static. Values under the key "pw2" pass through StreamUtil encode on
 * write and decode on read.
 */
package com.cn.melritia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.codec.io.StreamUtil;

/**
 * 用于存储用户信息孤勇类
 * 
 *
 */
public class UserInfoPrefs {
	private static SharedPreferences prefs;
	
	private static UserInfoPrefs instance;
	private static Editor editor;
	
	private UserInfoPrefs(final Context context) {
		prefs = context.getSharedPreferences("local_userinfo", Context.MODE_PRIVATE);
	}
	
	public static UserInfoPrefs getInstance(final Context context) {
		// The instance is created only on the first call, with that call's context.
		if (instance == null)
			instance = new UserInfoPrefs(context);
		// A new Editor is taken on every getInstance call, and each put applies through whichever
		// editor is current.
		editor = prefs.edit();
		return instance;
	}

	
	public String getString(String key) {
		String value = prefs.getString(key, "");
		if (key.equals("pw2")) {
			try {
				// If decoding throws, the stored value is returned unchanged.
				value = StreamUtil.decode(value, "1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	public void putInt(String key, int value) {
		editor.putInt(key, value).apply();
	}
	
	public void putLong(String key, long value) {
		editor.putLong(key, value).apply();
	}

	public void putString(String key, String value) {
		if (key.equals("pw2")) {
			try {
				value = StreamUtil.encode(value, "1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.putString(key, value).apply();
	}
	
	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value).apply();
	}
	
	/**
	 * Missing keys read as 0, false or 0L.
	 */
	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}
	
	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}
	
	public long getLong(String key) {
		return prefs.getLong(key, 0L);
	}


}
