/*
 * Holds the live state of a room, parsed from a JSON object with keys a to f and sent as a request
 * that carries only the room id. The shared json field holds whichever object was built or parsed
 * last.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Live extends JsonParseInterface {
    private String roomId;
    /**直播状态*/
    private int status;
    private String operatTime;
    /**
     * Read from key e and left at 0 when absent.
     */
    private int redPackCountdown;
    private String liveStartTime;
    /**
     * Kept as the raw string of key f; it has a getter but no setter.
     */
    private String redPackCountdownInuse;

    /**发送直播间id,其他参数暂无*/
    public JSONObject buildJson(){
        // Building replaces any parsed object in json, so afterwards json holds only {"a":
        // roomId}.
        json = new JSONObject();
        try {
            json.put("a", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    @Override
    public String getShortName() {
        // Uses Live.class rather than getClass(), so a subclass still gets the key "live".
        return Live.class.getSimpleName().toLowerCase();
    }

    /**解析直播相关接口，如：查询直播间是否开启等*/
    @Override
    public void parseJson(JSONObject json) {
        if (json != null){
            this.json = json;
            roomId = getString("a");
            operatTime = getString("b");
            // Keys do not follow field order: status is c, liveStartTime is d and redPackCountdown
            // is e.
            status = getInt("c",0);
            redPackCountdown = getInt("e",0);
            liveStartTime = getString("d");
            redPackCountdownInuse = getString("f");
        }

    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOperatTime() {
        return operatTime;
    }

    public void setOperatTime(String operatTime) {
        this.operatTime = operatTime;
    }

    public int getRedPackCountdown() {
        return redPackCountdown;
    }

    public void setRedPackCountdown(int redPackCountdown) {
        this.redPackCountdown = redPackCountdown;
    }

    public String getLiveStartTime() {
        return liveStartTime;
    }

    public void setLiveStartTime(String liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    public String getRedPackCountdownInuse() {
        return redPackCountdownInuse;
    }
}
