/*
 * Holds display state read from a server payload. parseJson copies keys "a" to "f" into three ints
 * and three strings, with 0 as the int fallback, and toString echoes them for logging. buildJson
 * returns null, so the object is filled by parsing or the setters and is not serialized by this
 * class.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

/**
 * 桃花雨显示的vo
 */
public class TaoHuaActVo extends JsonParseInterface {
    private int point;
    private int ripeLevel;
    private int ripePoint;
    private String showMsg;
    private String showSeed;
    private String fairStatus;

    @Override
    public void parseJson(JSONObject result) {
        // A null payload leaves every field and the inherited json untouched.
        if (result == null) return;
        json = result;
        point = getInt("a", 0);
        ripeLevel = getInt("b", 0);
        ripePoint = getInt("c", 0);
        showMsg = getString("d");
        showSeed = getString("e");
        fairStatus = getString("f");

    }

    @Override
    public String getShortName() {
        // Equals the toString label lowercased: "TaoHuaActivityVo" becomes "taohuaactivityvo".
        return "taohuaactivityvo";
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String toString() {
        return "TaoHuaActivityVo{" +
                "point=" + point +
                ", ripeLevel=" + ripeLevel +
                ", ripePoint=" + ripePoint +
                ", showMsg='" + showMsg + '\'' +
                ", showSeed='" + showSeed + '\'' +
                ", fairStatus='" + fairStatus + '\'' +
                '}';
    }


    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getRipeLevel() {
        return ripeLevel;
    }

    public void setRipeLevel(int ripeLevel) {
        this.ripeLevel = ripeLevel;
    }

    public int getRipePoint() {
        return ripePoint;
    }

    public void setRipePoint(int ripePoint) {
        this.ripePoint = ripePoint;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public String getShowSeed() {
        return showSeed;
    }

    public void setShowSeed(String showSeed) {
        this.showSeed = showSeed;
    }

    public String getFairStatus() {
        return fairStatus;
    }

    public void setFairStatus(String fairStatus) {
        this.fairStatus = fairStatus;
    }
}
