/*
 * Holds the sender profile of an ordinary chat message: ids, names, levels, decorations, guard
 * badges and pretty-number data. parseJson fills it from a JSON object and adjusts two values
 * along the way, the nickname and the host level. buildJson writes back only the uid, under "uid".
 * Both methods replace the inherited json field. The setters change single fields after parsing.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.nineshowslibrary.util.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通聊天用户信息
 */

public class Chat2User extends JsonParseInterface implements Serializable
{
	public String userId;
	public String nickname;
	public String avatar;
	public String userLevel;
	public String anchorLevel;
	public int userType;
	/**
	 * Starts at -1, and parseJson also uses -1 as its fallback, so -1 is the value whenever no car
	 * id is given.
	 */
	public int carId = -1;
	public String fansLevelIcon;
	public String renqLevel;
	public int identity;//用户角色身份标识 0普通用户
	public List<UserDecorate> userDecorateList;
	public List<Chat2Guard> guardList;
	public int payCount;
	public boolean ifOfficialUser = false;
	public boolean isShowAnchorLevelIcon = true;
	public int goodCodeLevel;//靓号类型
	public String goodCodeIconUrl;

	public String getAnchorLevel() {
		return anchorLevel;
	}

	/**
	 * nextInt(1000) gives 0 to 999, so the result lies between 190000 and 190999; for example, a
	 * draw of 42 yields 190042. A new Random is created on each call.
	 */
	private int getRandom() {
		return 190000 + new Random().nextInt(1000);
	}

	@Override
	public JSONObject buildJson() {
		try {
			// json is replaced by a new object before put; a JSONException is printed, and the
			// object is still returned.
			json = new JSONObject();

			put("uid", userId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}


	
	public String getUserLevel() {
		return userLevel;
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

		userId = getString("uid");
		nickname = getString("nickname");
		// 昵称为空时用uid代替，游客则生成带随机编号的昵称
		if (StringUtils.isEmpty(nickname)) {
			nickname = getString("uid");
			// A uid containing "pesudo" gets a nickname made of a fixed prefix, the number from
			// getRandom and a suffix. Each parse draws a new number, so the same guest can get
			// different names.
			if(nickname.contains("pesudo")){
				nickname = "星河直播游客" + getRandom() + "号";
			}
		}
		avatar = getString("avatar");
		userLevel = getString("userLevel");
		anchorLevel = getString("anchorLevel");
		// The type read and the level conversion share one try block. Any exception there is
		// printed and userType is forced to 2. If the conversion is what throws, anchorLevel keeps
		// the raw JSON value.
		try {			
			userType = StringUtils.isEmpty(getString("type"))?2:getInt("type", 2);
			// Same normalisation as in Chat2Act: "v3" becomes "S3".
			anchorLevel = anchorLevel.toUpperCase().replace("V", "S");
		} catch (Exception e) {
			e.printStackTrace();
			userType = 2;
		}
		carId = getInt("carId", -1);
		ifOfficialUser = getBoolean("ifOfficialUser", false);
		// Both lists are parsed by JsonUtil from the full object's text, under "userDecorateList"
		// and "guardList". Each Chat2Guard gets level 1 when its own level key is missing.
		userDecorateList = (List<UserDecorate>) JsonUtil.parseJSonList(UserDecorate.class,
				obj.toString(), "userDecorateList");
		guardList = (List<Chat2Guard>) JsonUtil.parseJSonList(Chat2Guard.class, obj.toString(), "guardList");
		payCount = getInt("payCount", 0);
		isShowAnchorLevelIcon = getBoolean("anchorLevelIcon", true);
		goodCodeLevel = getInt("goodCodeLevel",0);
		// The JSON key is "goodCodeLevelUrl", not the field name.
		goodCodeIconUrl = getString("goodCodeLevelUrl");
		fansLevelIcon = getString("fansLevelIcon");
		renqLevel = getString("renqLevel");
		identity = getInt("identity",0);
	}
	
	public int getCarId() {
		return carId;
	}

	public List<UserDecorate> getUserDecorateList() {
		return userDecorateList;
	}

	public List<Chat2Guard> getGuardList() {
		return guardList;
	}

	public String getFansLevelIcon() {
		return fansLevelIcon;
	}

	public int getUserType() {
		return userType;
	}

	public int getPayCount() {
		return payCount;
	}

	public boolean isShowAnchorLevelIcon() {
		return isShowAnchorLevelIcon;
	}

	public String getGoodCodeIconUrl() {
		return goodCodeIconUrl;
	}

	public int getGoodCodeLevel() {
		return goodCodeLevel;
	}

	public String getRenqLevel() {
		return renqLevel;
	}

	public int getIdentity() {
		return identity;
	}

	public boolean isIfOfficialUser() {
		return ifOfficialUser;
	}

	/**
	 * The setters change only the fields; json is not updated, so a later parseJson overwrites
	 * them.
	 */
	public void setIfOfficialUser(boolean ifOfficialUser) {
		this.ifOfficialUser = ifOfficialUser;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public void setAnchorLevel(String anchorLevel) {
		this.anchorLevel = anchorLevel;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setGoodCodeLevel(int goodCodeLevel) {
		this.goodCodeLevel = goodCodeLevel;
	}

	public void setGoodCodeIconUrl(String goodCodeIconUrl) {
		this.goodCodeIconUrl = goodCodeIconUrl;
	}

	public void setGuardList(List<Chat2Guard> guardList) {
		this.guardList = guardList;
	}
}
