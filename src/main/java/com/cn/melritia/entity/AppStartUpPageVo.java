/*
 * Describes a startup advertisement page parsed from a JSON object: a theme type, a JSON-array
 * string of image addresses, a jump type, and a jump target whose source key depends on the jump
 * type. getimgSet turns an image-array string into a set of addresses. It takes the string as an
 * argument instead of reading imgArr, so the caller supplies it, for example from getImgArr().
 */
package com.cn.melritia.entity;

import com.cn.display.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app启动页
 */
public class AppStartUpPageVo extends JsonParseInterface {
    //启动广告页展示的图片，多个地址json构造
    private String imgArr;

    //在主题范围内，app显示的页面
    private int jumpType;

    //app跳转的目的页面
    private String jumpTarget;

    //主题标示：即启动广告页分类
    private int themeType;

    /**图片集合*/
    private Set<String> imgSet;

    public AppStartUpPageVo() {
    }

    public String getImgArr() {
        return imgArr;
    }

    public void setImgArr(String imgArr) {
        this.imgArr = imgArr;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpTarget() {
        return jumpTarget;
    }

    public void setJumpTarget(String jumpTarget) {
        this.jumpTarget = jumpTarget;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    @Override
    public String getShortName() {
        // Uses the class literal, so the result is always "appstartuppagevo", even for a subclass.
        return AppStartUpPageVo.class.getSimpleName().toLowerCase();
    }

    @Override
    public JSONObject buildJson() {
        // Returns null; the shown code fills this type only through parseJson and the setters.
        return null;
    }

    @Override
    public void parseJson(JSONObject jobj) {
        if (jobj != null) {
            this.json = jobj;
            themeType = getInt("a",0);
            imgArr = getString("b");
            jumpType = getInt("c",0);
            // Jump type 2 takes the target from "e"; any other value, including 0, takes it from
            // "d". Example: c=2, d="x", e="y" gives "y".
            if(2 == jumpType){
                jumpTarget = getString("e");
            }else{
                jumpTarget = getString("d");
            }
        }
    }

    /**jsonString 比如:["a","b","c"]*/
    public Set<String> getimgSet(String jsonString){
        // Replaces imgSet on each call. The HashSet drops duplicates and does not keep array
        // order, so ["a","b","a"] gives a set of two. If parsing fails partway, the addresses
        // added so far are returned.
        imgSet = new HashSet<>();
        try {
            JSONArray array = new JSONArray(jsonString);
            for (int i=0;i<array.length();i++){
                imgSet.add(array.getString(i));
            }
            Logger.print("xxx",imgSet.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgSet;
    }
}
