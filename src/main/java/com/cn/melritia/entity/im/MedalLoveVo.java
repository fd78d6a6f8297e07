/*
 * Converts a medal's type, image URL and validity date between public fields and JSON in both
 * directions; a missing type parses as 1.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalLoveVo extends JsonParseInterface implements Serializable {

    /**
     * 图片URL
     */
    public String imgUrl;

    /**
     * 勋章类型
     */
    public int type;

    /**
     * 有效日期
     */
    public String validDate;

    @Override
    public JSONObject buildJson() {
        try {
            // Replaces the inherited json field with a new object, so JSON stored by an earlier
            // parseJson is dropped; if a put throws, the stack trace is printed and the partly
            // filled object is still returned.
            json = new JSONObject();
            put("type",type);
            put("imgUrl",imgUrl);
            put("validDate",validDate);
        } catch (JSONException e) { e.printStackTrace(); }
        return json;
    }

    @Override
    public String getShortName() {
        return MedalLoveVo.class.getSimpleName().toLowerCase();
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            this.json = json;
            this.type = this.getInt("type", 1);
            this.imgUrl = this.getString("imgUrl");
            this.validDate = this.getString("validDate");
        }
    }

}
