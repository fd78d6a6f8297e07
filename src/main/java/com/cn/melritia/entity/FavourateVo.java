/*
 * Carries a single int, type, to and from JSON under key "a", with "favouratevo" as its short
 * name.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

public class FavourateVo extends JsonParseInterface {

    private int type;

    @Override
    public String getShortName() {
        return FavourateVo.class.getSimpleName().toLowerCase();
    }

    @Override
    public JSONObject buildJson() {
        try {
            json = new JSONObject();
            json.put("a", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null)
            return;
        this.json = json;
        // A missing "a" leaves type at the 0 passed to getInt.
        type = getInt("a", 0);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
