/*
 * Parses the two sides of a host-versus-host PK invitation, challenger and challenged, each with
 * an id, room id, avatar, name and received total. Subclasses call this parseJson first so that
 * json is set before they read their own keys. A null object sets nothing.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 邀请pk
 */
public class Chat2ChallengerBase extends JsonParseInterface implements Serializable {
    /**
     * The challenger side; the fields below mirror it with the beChallenger prefix for the
     * challenged host.
     */
    public String challengerId;
    public String challengerRoomId;
    public String challengerAvatar;
    public String challengerName;
    public long challengerReceiveTotal;

    public String beChallengerId;
    public String beChallengerRoomId;
    public String beChallengerAvatar;
    public String beChallengerName;
    public long beChallengerReceiveTotal;

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "";
    }

    @Override
    public void parseJson(JSONObject obj) {
        if(obj != null){
            this.json = obj;
            challengerId = getString("challengerId");
            challengerRoomId = getString("challengerRoomId");
            challengerAvatar = getString("challengerAvatar");
            challengerName = getString("challengerName");
            // Totals are longs read with 0 as the fallback.
            challengerReceiveTotal = getLong("challengerReceiveTotal",0);

            beChallengerId = getString("beChallengerId");
            beChallengerRoomId = getString("beChallengerRoomId");
            beChallengerAvatar = getString("beChallengerAvatar");
            beChallengerName = getString("beChallengerName");
            beChallengerReceiveTotal = getLong("beChallengerReceiveTotal",0);
        }
    }
}
