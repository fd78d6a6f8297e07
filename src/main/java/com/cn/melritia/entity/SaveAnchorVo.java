/*
 * Parses a reply into maturity counters, two message strings and a list of detail entries. It
 * works in the read direction only, because buildJson returns null instead of a request body.
 */
package com.cn.melritia.entity;

import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 主播告白
 *
 */
public class SaveAnchorVo extends JsonParseInterface {
    //主播告白成熟度
    private int total,ripeLevel,ripePoint,OpenStatus;
    private String showMsg,showSeedFlag;
    private List<ActAnchorDetailsVo> saveAnchorDetailsVos;

    @Override
    public JSONObject buildJson() {
        // Returns null rather than an empty object, so a caller that serialises this type gets
        // null.
        return null;
    }

    public int getTotal() {
        return total;
    }

    public int getRipeLevel() {
        return ripeLevel;
    }

    public int getRipePoint() {
        return ripePoint;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public String getShowSeedFlag() {
        return showSeedFlag;
    }

    public int getOpenStatus() {
        return OpenStatus;
    }

    public List<ActAnchorDetailsVo> getSaveAnchorDetailsVos() {
        return saveAnchorDetailsVos;
    }

    @Override
    public String getShortName() {
        return SaveAnchorVo.class.getSimpleName().toLowerCase();
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            this.json = json;
            // Any numeric key that is missing falls back to 0, including f for OpenStatus.
            total=getInt("a",0);
            ripeLevel=getInt("b",0);
            ripePoint=getInt("c",0);
            showMsg=getString("d");
            showSeedFlag=getString("e");
            OpenStatus=getInt("f",0);
            // The g list is parsed by passing JsonUtil the whole object turned back into text. The
            // double cast through a raw List is needed because the call's return type is not
            // List<ActAnchorDetailsVo>. The cast is unchecked, so a wrong element type would show
            // up only when an element is read.
            saveAnchorDetailsVos= (List<ActAnchorDetailsVo>) (List) JsonUtil.parseJSonList(ActAnchorDetailsVo.class,json.toString(),"g");
        }
    }

    @Override
    public String toString() {
        return "SaveAnchorVo{"+
                " total="+total+
                " ripeLevel="+ripeLevel+
                " ripePoint="+ripePoint+
                " showMsg="+showMsg+
                " showSeedFlag="+showSeedFlag+
                " OpenStatus="+OpenStatus+"'"+
                " saveAnchorDetailsVos="+saveAnchorDetailsVos+"'";
    }
}
