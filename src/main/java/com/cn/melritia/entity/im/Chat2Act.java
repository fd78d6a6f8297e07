/*
 * Reads a gift-burst broadcast from JSON into public fields: who sent it, the user and host
 * levels, decorations and the target room. parseJson stores the object in json before any reads.
 * The scalar fields come from the getX helpers. The decoration list is built separately from the
 * object's full text.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.nineshowslibrary.util.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class Chat2Act extends JsonParseInterface implements Serializable {
    public int giftType;//0:2倍爆  1：4倍爆
    public String giftId;
    public int giftNum;
    public String msg;
    public String prizeImageUrl;
    public String userLevel;
    public String userName;
    public String anchorLevel;
    public boolean isAllRoomNotify;
    public List<UserDecorate> userDecorateList;
    public int userType;
    public boolean ifOfficialUser = false;
    public String roomId;
    public boolean isShowAnchorLevelIcon = true;
    public int gameType; //游戏类型：1草爬滚滚爆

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
        if (obj == null)
            return;

        this.json = obj;
        giftType = getInt("giftType", 0);
        giftId = getString("giftId");
        giftNum = getInt("giftNum", 0);
        msg = getString("msg");
        prizeImageUrl = getString("prizeImageUrl");
        userLevel = getString("userLevel");
        userName = getString("userName");
        anchorLevel = getString("anchorLevel");
        // The host level is upper-cased and every V becomes S, so "v12" turns into "S12".
        anchorLevel = anchorLevel.toUpperCase().replace("V", "S");
        isAllRoomNotify = getBoolean("isAllRoomNotify", false);
        // An empty or missing "type" gives user type 2 without calling getInt; otherwise getInt
        // reads it, still with 2 as its fallback.
        userType = StringUtils.isEmpty(getString("type"))?2:getInt("type", 2);
        ifOfficialUser = getBoolean("ifOfficialUser", false);
        // JsonUtil reads the decoration list from the serialised text of the whole object, under
        // the key "userDecorateList".
        userDecorateList = (List<UserDecorate>) JsonUtil.parseJSonList(UserDecorate.class,
                obj.toString(), "userDecorateList");
        roomId = getString("roomId");
        // The JSON key is "anchorLevelIcon"; the fallback true matches the field's initial value.
        isShowAnchorLevelIcon = getBoolean("anchorLevelIcon", true);
        gameType = getInt("gameType",0);
    }


}
