/*
 * Represents one gift or tool item. parseJson reads keys "a" to "g" into type, name, info, image,
 * gold, number and buyAble, and buildJson emits only type under "a". giftId is not read from the
 * payload; it changes only through setGiftId.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolVo extends JsonParseInterface {
	/**
	 * 礼物类型：1、头像框；2 座驾；3、会话No.l；4会话No.2；5插件No.l;6插件No.2；
	 * 9送给自己的礼物[不显示在面板上]
	 */
	private int type;
	// 礼物名称
	private String name;
	// 礼物描述
	private String info;
	// 礼物对应的图标
	private String image;
	// 礼物价格
	private long gold;
	// 礼物对应的显示时间
	private int number;
	// 礼物ID
	private String giftId;
	// 0:非VIP 1:VIP用户可用
	private int buyAble;

	@Override
	public void parseJson(JSONObject result) {
		// A null payload returns before json is replaced.
		if (result == null)
			return;
		json = result;
		type = getInt("a", 0);
		name = getString("b");
		info = getString("c");
		image = getString("d");
		// gold is read as a long, so prices beyond the int range survive parsing.
		gold = getLong("e", 0L);
		number = getInt("f", 0);
		buyAble = getInt("g", 0);
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("a", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		// Yields "toolvo".
		return ToolVo.class.getSimpleName().toLowerCase();
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setGold(long gold) {
		this.gold = gold;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public String getImage() {
		return image;
	}

	public long getGold() {
		return gold;
	}

	public int getNumber() {
		return number;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public int getBuyAble() {
		return buyAble;
	}

	public void setBuyAble(int buyAble) {
		this.buyAble = buyAble;
	}

	public String getGiftId() {
		return giftId;
	}

}
