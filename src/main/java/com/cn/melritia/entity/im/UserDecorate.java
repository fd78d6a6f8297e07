/*
 * Converts a decoration's id and icon URL between public fields and JSON.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDecorate extends JsonParseInterface implements Serializable {

    public String id;
    /**
     * 对勾图标路径
     */
    public String imgUrl;

    @Override
    public JSONObject buildJson() {
        try {
            // A fresh object replaces whatever parseJson stored in json; a JSONException is
            // printed and the object is returned as built so far.
            json = new JSONObject();
            put("id",id);
            put("imgUrl",imgUrl);
        } catch (JSONException e) { e.printStackTrace(); }
        return json;
    }

    @Override
    public String getShortName() {
        // The lower-cased simple class name, giving "userdecorate".
        return UserDecorate.class.getSimpleName().toLowerCase();
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            this.json = json;
            this.id = this.getString("id");
            this.imgUrl = this.getString("imgUrl");
        }
    }
}
