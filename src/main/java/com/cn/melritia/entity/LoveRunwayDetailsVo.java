/*
 * Holds one ranked entry of the love runway list: name, avatar, received count, user id and rank,
 * read from keys d to h. LoveRunwayVo builds these entries through JsonUtil.parseJSonList and
 * names the key "c" itself, so getShortName is not consulted on that path. buildJson returns null,
 * so entries are only ever read.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

public class LoveRunwayDetailsVo extends JsonParseInterface {
    private String name;//用户名
    private String avatar;//用户头像
    private int receivesNum;//获取玫瑰花数量
    private String userId;//用户id
    private int rank;//排名

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "";
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null){
            this.json = json;
            // Keys start at d for this entry type.
            name = getString("d");
            avatar = getString("e");
            // receivesNum and rank stay 0 when their key is absent.
            receivesNum = getInt("f",0);
            userId = getString("g");
            rank = getInt("h",0);
        }

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getReceivesNum() {
        return receivesNum;
    }

    public void setReceivesNum(int receivesNum) {
        this.receivesNum = receivesNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
