/*
 * Holds the result of claiming exchange codes: a count from key a and a message from key b. It is
 * parsed only, and buildJson returns null, so it has no request form.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

/**
 * 兑换码领取情况
 * */
public class LotteryCodeVo extends JsonParseInterface {
    private int count;
    private String resultMsg;


   /**没有内容*/
    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return LotteryCodeVo.class.getSimpleName().toLowerCase();
    }

    /**解析兑换码领取情况*/
    @Override
    public void parseJson(JSONObject json) {
        if (json != null){
            this.json = json;
            // count stays 0 when key a is absent.
            count = getInt("a", 0);
            resultMsg = getString("b");
        }

    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

}
