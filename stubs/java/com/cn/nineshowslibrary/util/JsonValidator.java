// Stands in for the maker's library class com.cn.nineshowslibrary.util.JsonValidator (not available); written from its callers.
package com.cn.nineshowslibrary.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides whether a request body goes out encoded: only well-formed JSON (an object or an array)
 * is encoded; any other text is sent as it is.
 */
public class JsonValidator {

    private JsonValidator() {
    }

    public static boolean needEncrypt(String json) {
        if (json == null) {
            return false;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                new JSONObject(text);
                return true;
            }
            if (text.startsWith("[")) {
                new JSONArray(text);
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }
}
