/*
 * Holds the love runway summary: the total received, a showFairy string, the ranked entries and a
 * level, all parsed from one JSON object. buildJson returns null, so the object is read only.
 */
package com.cn.melritia.entity;

import java.util.List;

import org.json.JSONObject;

/**
 * 爱的时空隧道
 * */
public class LoveRunwayVo extends JsonParseInterface {
    private long receivesTotalNum;
    private String showFairy;
    private List<LoveRunwayDetailsVo> loveRunwayDetailsVos;
    private int level;//主播当前魅力排名

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return LoveRunwayVo.class.getSimpleName().toLowerCase();
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null){
            this.json = json;
            // Read as a long, 0 when absent.
            receivesTotalNum = getLong("a",0);
            showFairy = getString("b");
            // Re-serializes this object and passes it to JsonUtil, which reads the array under c.
            // A missing or JSON-null c, or any non-object entry, leaves the list null rather than
            // empty, so callers of getLoveRunwayDetailsVos must null-check.
            loveRunwayDetailsVos = (List<LoveRunwayDetailsVo>) (List) JsonUtil.parseJSonList(LoveRunwayDetailsVo.class, json.toString(),"c");
            level = getInt("d",0);
        }
    }

    public int getLevel() {
        return level;
    }

    public List<LoveRunwayDetailsVo> getLoveRunwayDetailsVos() {
        return loveRunwayDetailsVos;
    }

    public String getShowFairy() {
        return showFairy;
    }

    public long getReceivesTotalNum() {
        return receivesTotalNum;
    }

    @Override
    public String toString() {
        // level is not included in this text.
        return "LoveRunwayVo{" +
                "receivesTotalNum=" + receivesTotalNum +
                ", showFairy='" + showFairy + '\'' +
                ", loveRunwayDetailsVos=" + loveRunwayDetailsVos +
                '}';
    }
}
