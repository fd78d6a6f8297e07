/*
 * Adds PK type, duration, mode, gift text and time limit to the invitation parse; super.parseJson
 * runs first so that json is set and both sides are filled before these keys are read.
 */
package com.cn.melritia.entity.im;

import org.json.JSONObject;

public class Chat2ChallengerAll extends Chat2ChallengerBase{
    public int pkType;
    public int pkTime;
    public int model;
    public String gifts;
    public long timeLimit;

    @Override
    public void parseJson(JSONObject obj) {
        super.parseJson(obj);
        pkType = getInt("pkType",0);
        pkTime = getInt("pkTime",0);
        // The key is spelled "modle" in the JSON.
        model = getInt("modle",0);
        gifts = getString("gifts");
        timeLimit = getLong("timeLimit",0);
    }
}
