/*
 * Converts an activity entry, made of a message count and an image URL, between public fields and
 * JSON.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateActInfo extends JsonParseInterface implements Serializable{

    /**
     * 消息条数
     */
    public int number;

    /**
     * 图片
     */
    public String imgUrl;

    @Override
    public JSONObject buildJson() {
        try {
            json = new JSONObject();
            put("number", number);
            put("imgUrl", imgUrl);
        } catch (JSONException e) { e.printStackTrace(); }
        return json;
    }

    @Override
    public String getShortName() {
        // Fixed to "imgUrlList" rather than derived from the class name as some sibling classes
        // do.
        return "imgUrlList";
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            this.json = json;

            // A missing number reads as 0; buildJson writes both keys back under the same names.
            this.number = this.getInt("number", 0);
            this.imgUrl = this.getString("imgUrl");

        }
    }
}
