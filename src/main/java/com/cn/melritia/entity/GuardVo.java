/*
 * Holds one guard entry parsed from a JSON object with single-letter keys, plus two display
 * values, inner border color and border thickness, that have only defaults and setters. parseJson
 * keeps the object in the inherited json field and fills the fields from it. buildJson replaces
 * that field with a request holding the guard type, the price type and, when positive, the work
 * id.
 */
package com.cn.melritia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GuardVo extends JsonParseInterface implements Serializable {
	private String name;// 名称
	private int level;
	private String image;
	private long validate;
	private int guardType;
	private int priceType;
	private String isExpire;
	/**
	 * Starts at -1; parseJson gives 0 when key h is missing, and buildJson sends h only for values
	 * above 0, so neither -1 nor 0 is ever sent.
	 */
	private int workId = -1;// 作品id
	private String userId;// 用户id
	private String nickname;// 昵称
	private String avatar;// 头像
	private int price;// 价格
	private String timeRemainingFormat;// 守护剩余的格式化时间
	private long timeRemainingLong;// 守护剩余的倒数时间
	/**
	 * Neither border field is read from or written to JSON.
	 */
	private int borderInsideColor = 0x00FB6AA0;// 内边框
	private int borderThickness = 5;// 设置边框宽度
	private String roomId;

	private String userLevel;//用户等级
	private int sortIndex;//权重

	@Override
	public String getShortName() {
		return GuardVo.class.getSimpleName().toLowerCase();
	}

	public GuardVo() {
	}

	/**
	 * Sets only isExpire; every other field keeps its default.
	 */
	public GuardVo(String isExpire) {
		this.isExpire = isExpire;
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			// Example: workId 12 adds h=12, while the default -1 or a parsed 0 leaves h out.
			if (workId > 0) {
				put("h", workId);
			}
			// e and f are always sent, as 0 when never set, because the int put checks only the
			// key.
			put("e", guardType);
			put("f", priceType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}

		this.json = json;
		// Reads keys a to n and then r, s and t; o, p and q are not read. Missing strings become
		// "" and missing numbers 0.
		name = getString("a");
		level = getInt("b", 0);
		image = getString("c");
		validate = getLong("d", 0);
		guardType = getInt("e", 0);
		priceType = getInt("f", 0);
		isExpire = getString("g");
		workId = getInt("h", 0);
		userId = getString("i");
		nickname = getString("j");
		avatar = getString("k");
		price = getInt("l", 0);
		timeRemainingFormat = getString("m");
		timeRemainingLong = getLong("n", 0);
		roomId = getString("r");
		sortIndex = getInt("s", 0);
		userLevel = getString("t");
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public String getImage() {
		return image;
	}

	public long getValidate() {
		return validate;
	}

	public int getGuardType() {
		return guardType;
	}

	public int getPriceType() {
		return priceType;
	}

	public String getIsExpire() {
		return isExpire;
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

	public int getPrice() {
		return price;
	}

	public String getTimeRemainingFormat() {
		return timeRemainingFormat;
	}

	public long getTimeRemainingLong() {
		return timeRemainingLong;
	}

	public void setTimeRemainingLong(long timeRemainingLong) {
		this.timeRemainingLong = timeRemainingLong;
	}

	public void setValidate(long validate) {
		this.validate = validate;
	}

	public void setGuardType(int guardType) {
		this.guardType = guardType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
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

	public int getWorkId() {
		return workId;
	}

	public void setWorkId(int workId) {
		this.workId = workId;
	}

	public int getBorderInsideColor() {
		return borderInsideColor;
	}

	public void setBorderInsideColor(int borderInsideColor) {
		this.borderInsideColor = borderInsideColor;
	}

	public int getBorderThickness() {
		return borderThickness;
	}

	public void setBorderThickness(int borderThickness) {
		this.borderThickness = borderThickness;
	}

	public String getRoomId() {
		return roomId;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
}
