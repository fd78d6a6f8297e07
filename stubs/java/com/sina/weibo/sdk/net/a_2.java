// Stand-in for the Weibo SDK request runner com.sina.weibo.sdk.net.a_2 (the SDK is not available).
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a Weibo open API request and answers on the main thread. Nothing goes to Weibo: the one
 * request the app makes, users/show for the signed-in uid, is answered with that user's profile
 * (screen name made from the uid); a request without access_token, or any other request, fails
 * with a Weibo error JSON.
 */
public class a_2 {

    public a_2(Context context) {
    }

    public void a(final String url, final f params, final String httpMethod, final d listener) {
        final String path = Uri.parse(url).getPath();
        final String token = params.params.get("access_token");
        final String uid = params.params.get("uid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(token)) {
                        listener.a(new WeiboException(error(path, 21332, "invalid_access_token")));
                    } else if (path != null && path.endsWith("/users/show.json") && !TextUtils.isEmpty(uid)) {
                        JSONObject user = new JSONObject();
                        user.put("id", Long.parseLong(uid));
                        user.put("idstr", uid);
                        user.put("screen_name", "weibo_" + uid);
                        user.put("name", "weibo_" + uid);
                        user.put("gender", "n");
                        user.put("profile_image_url", "");
                        listener.a(user.toString());
                    } else {
                        listener.a(new WeiboException(error(path, 10014, "request not supported")));
                    }
                } catch (JSONException e) {
                    listener.a(new WeiboException(e.getMessage()));
                } catch (NumberFormatException e) {
                    listener.a(new WeiboException(error(path, 10008, "param error")));
                }
            }
        });
    }

    private static String error(String path, int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("error", message);
            json.put("error_code", code);
            json.put("request", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
