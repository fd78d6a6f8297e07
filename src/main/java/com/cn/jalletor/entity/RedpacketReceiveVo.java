/*
 * Holds one red packet's receive record as six text fields. fromJson fills them from a JSON
 * object, and toJson writes them back under the same lowercase keys, so a record survives a round
 * trip. Counts and gold stay as strings and are never parsed to numbers here.
 */
package com.cn.jalletor.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包领取信息：领取到的金币、领取和手气最佳次数；待领取队列里只用到红包id、名称和标记
 */
public class RedpacketReceiveVo {

    public String packetId;     //红包id

    public String packetName;   //红包名称

    public String flag;         //标记

    public String gold;         //领取的金币

    public String receiveCount; //领取次数

    public String luckyCount;   //手气最佳次数


    public static RedpacketReceiveVo fromJson(JSONObject json) {
        // A null object gives null rather than an empty record, so callers must check the result.
        if (json == null) {
            return null;
        }

        RedpacketReceiveVo receiveVo = new RedpacketReceiveVo();
        // optString turns a missing key into an empty string, so no field is null right after
        // parsing.
        receiveVo.packetId = json.optString("packetid");
        receiveVo.packetName = json.optString("packetname");
        receiveVo.flag = json.optString("flag");
        receiveVo.gold = json.optString("gold");
        receiveVo.receiveCount = json.optString("receivecount");
        receiveVo.luckyCount = json.optString("luckycount");
        return receiveVo;
    }

    /**
     * The keys fromJson reads; a null field is left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("packetid", packetId);
            json.put("packetname", packetName);
            json.put("flag", flag);
            json.put("gold", gold);
            json.put("receivecount", receiveCount);
            json.put("luckycount", luckyCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns the lower-cased simple class name, "redpacketreceivevo".
     */
    public static String jsonKey() {
        return RedpacketReceiveVo.class.getSimpleName().toLowerCase();
    }

}
