/*
 * Parses a JSON error body into error, error_code and request, and joins them back into one
 * display line.
 */
package com.cn.garvelio.weibo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 微博 错误信息 实体类
 * <p>
 */
public class ErrorInfo {

    /** 用户请求时的URL地址 */
    public String request;
    /** 错误代码 */
    public String  errorCode;
    /** 错误描述 */
    public String error;


    public static ErrorInfo parse(String jsonData) {
        // Null or empty input returns null; malformed JSON still returns an ErrorInfo, with all
        // fields left null since the catch swallows the exception.
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        ErrorInfo error = new ErrorInfo();
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            // Missing keys become "" through optString instead of throwing.
            error.error = jsonObj.optString("error");
            error.errorCode = jsonObj.optString("error_code");
            error.request = jsonObj.optString("request");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    @Override
    public String toString() {
        return "error: " + error + ", error_code: " + errorCode + ", request: " + request;
    }

}
