/*
 * Holds a lucky-wheel draw result parsed from keys a to e. The request built from it carries only
 * the remaining draw count, under b, the same key parseJson reads it from.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

/**
 * 幸运大转盘抽奖
 * */
public class LotteryVo extends JsonParseInterface {
    /**
     * Read from key a, 0 when absent.
     */
    private int point;
    private int frequency;
    private String showMsg;
    /**
     * Read from key d as an int, 0 when absent.
     */
    private int result;
    /** 道具id编号 */
    private int prizeType;

    /**发送剩余抽奖次数,其他参数暂无*/
    public JSONObject buildJson(){
        try {
            // Each call makes a new object; any Exception is caught here, not only JSONException,
            // and the object is still returned.
            json = new JSONObject();
            json.put("b", frequency);//剩余抽奖次数
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getShortName() {
        // Gives "lotteryvo".
        return LotteryVo.class.getSimpleName().toLowerCase();
    }

    /**解析抽奖信息*/
    @Override
    public void parseJson(JSONObject json) {
        if (json != null){
            this.json = json;
            point = getInt("a",0);
            frequency = getInt("b",0);
            showMsg = getString("c");
            result = getInt("d",0);
            prizeType = getInt("e",0);
        }

    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getPrizeType() {
        return prizeType;
    }

    public void setPrizeType(int prizeType) {
        this.prizeType = prizeType;
    }
}
