/*
 * Reads a message naming two parties, a user and an anchor, into flat fields plus a text.
 * parseJson stores the object in the inherited json field before reading keys through the
 * inherited getters. It then fills each party's fields from that party's nested object, copying a
 * value only when its key is present. buildJson returns null and getShortName an empty string, so
 * the class cannot write itself back out as JSON.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 情人节
 */
public class Chat2Valentines extends JsonParseInterface implements Serializable {
    public String user_userLevel;
    public String user_anchorLevel;
    public String user_nickname;

    public String anchor_userLevel;
    public String anchor_anchorLevel;
    public String anchor_nickname;

    public String msg;

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "";
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            this.json = json;
            try {
                if (json.has("user")) {
                    // The nested value is fetched in string form and parsed again; text that is
                    // not a JSON object throws here and skips the rest of the try block.
                    JSONObject user = new JSONObject(getString("user"));
                    if (user.has("userLevel")) {
                        this.user_userLevel = user.optString("userLevel");
                    }
                    if (user.has("anchorLevel")) {
                        this.user_anchorLevel = user.optString("anchorLevel");
                        // Upper-cased, then each V replaced with S, so "v3" becomes "S3"; the
                        // anchor's level below gets the same treatment.
                        this.user_anchorLevel = this.user_anchorLevel.toUpperCase().replace(
                                "V", "S");
                    }
                    if (user.has("nickname")) {
                        this.user_nickname = user.optString("nickname");
                    }
                }
                if (json.has("anchor")) {
                    JSONObject user = new JSONObject(getString("anchor"));
                    if (user.has("userLevel")) {
                        this.anchor_userLevel = user.optString("userLevel");
                    }
                    if (user.has("anchorLevel")) {
                        this.anchor_anchorLevel = user.optString("anchorLevel");
                        this.anchor_anchorLevel = this.anchor_anchorLevel.toUpperCase().replace(
                                "V", "S");
                    }
                    if (user.has("nickname")) {
                        this.anchor_nickname = user.optString("nickname");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed outside the try block, so msg is still read when a nested object fails to
            // parse.
            this.msg = this.getString("msg");
        }
    }
}
