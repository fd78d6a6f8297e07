/*
 * Saves and reloads Weibo SDK auth data in the SharedPreferences file com_weibo_sdk_android under
 * the keys uid, access_token, refresh_token and expires_in, which both methods share.
 */
package com.cn.garvelio.weibo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>
 * 微博 授权信息 工具类
 * <p>
 */
public class AuthStore {

	public static com.sina.weibo.sdk.auth.b load(Context context){
		// A null context yields null; otherwise an object is always returned, filled with "" or 0
		// for keys never saved.
		if (context==null) {
			return null;
		}
		com.sina.weibo.sdk.auth.b post = new com.sina.weibo.sdk.auth.b();
		SharedPreferences sp = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        post.a(sp.getString("uid", ""));
        post.b(sp.getString("access_token", ""));
        post.c(sp.getString("refresh_token", ""));
        post.a(sp.getLong("expires_in", 0));
		return post;
	}
	
	public static void save(Context context,com.sina.weibo.sdk.auth.b post){
		if (context==null || post==null){
        	return;
        }
		SharedPreferences.Editor sp = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND).edit();
        sp.putString("uid", post.b());
        sp.putString("access_token", post.c());
        sp.putString("refresh_token", post.d());
        sp.putLong("expires_in", post.e());
        // commit writes synchronously, so a load right after sees the new values.
        sp.commit();
	}
	
}
