/*
 * Holds one gift's data, filled from a server JSON object whose fields sit under single-letter
 * keys, and turns it back into small JSON objects. parseJson stores the object in the inherited
 * json field and reads each key through the base class getters, so missing or null keys leave
 * defaults. Each build method replaces that same field with a new object and returns it. The three
 * build methods write different subsets: id and count, the description alone, or id, count and
 * charge type under readable keys.
 */
package com.cn.melritia.entity;

import java.io.Serializable;

import org.json.JSONObject;

// 礼物相关信息
public class Gift extends JsonParseInterface implements Serializable {
	private String giftId;
	private int num;
	private String name;
	private String image;
	private String info;
	private int price;
	private String desc;
	private Long userPoint;
	private int diamond;
	private Long price2RMB;
	private Long anchorPoint;
	private Long renqi;// 礼物所属的人气
	private Long goddessValue;// 礼物所属的女神值
	private int giftType;
	/**
	 * Set only through the 13-argument constructor or setChargeType, since parseJson reads no key
	 * for it; buildJson2Msg sends it as type.
	 */
	private int chargeType;
	/**
	 * Starts as "n"; parseJson overwrites it with "" when key p is absent, and the 13-argument
	 * constructor takes it from its caller.
	 */
	private String isAnnual = "n";

	private int markType;// 标签类型
	private int isShowMark;// 是否显示标签',
	private int isShowGift;// 是否显示礼物',
	private String markImg;// 标签图片名称',
	private boolean isOnGiftRunway;
	private int sendGiftSource;

	@Override
	public String getShortName() {
		return Gift.class.getSimpleName().toLowerCase();
	}

	/**
	 * Builds a displayable gift from known values while fixing giftType 0, markType 0, isShowMark
	 * 0, isShowGift 1 and an empty markImg; num and desc stay at 0 and null.
	 */
	public Gift(String giftId, String name, String image, String info,
			int price, Long userPoint, int diamond, int chargeType,
			Long price2RMB, Long anchorPoint, Long renqi, Long goddessValue,
			String isAnnual) {
		this.giftId = giftId;
		this.name = name;
		this.image = image;
		this.info = info;
		this.price = price;
		this.userPoint = userPoint;
		this.diamond = diamond;
		this.chargeType = chargeType;
		this.price2RMB = price2RMB;
		this.anchorPoint = anchorPoint;
		this.renqi = renqi;
		this.goddessValue = goddessValue;
		this.giftType = 0;
		this.isAnnual = isAnnual;
		this.isShowGift = 1;
		this.isShowMark = 0;
		this.markType = 0;
		this.markImg = "";
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}

		// The field must be set before the getters below, because they read this.json; left as the
		// old object they would return old values, and left null they would return defaults.
		this.json = json;
		// Keys a to v map in order to the fields, skipping o; a missing string key gives "" and a
		// missing number 0.
		giftId = getString("a");
		num = getInt("b", 0);
		name = getString("c");
		image = getString("d");
		info = getString("e");
		price = getInt("f", 0);
		desc = getString("g");

		// getLong returns a primitive that is boxed here, so after parsing these Long fields are
		// never null.
		userPoint = getLong("h", 0);
		diamond = getInt("i", 0);
		price2RMB = getLong("j", 0);
		anchorPoint = getLong("k", 0);
		renqi = getLong("l", 0);
		goddessValue = getLong("m", 0);
		giftType = getInt("n", 0);
		isAnnual = getString("p");
		markType = getInt("q", 0);
		isShowMark = getInt("r", 0);
		isShowGift = getInt("s", 0);
		markImg = getString("t");
		sendGiftSource = getInt("u", 0);
		isOnGiftRunway = getBoolean("v", false);
	}

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			// Both values are sent as strings; "" + num is never empty, so the empty check in put
			// never drops b, e.g. num 3 is sent as "3".
			put("a", "" + giftId);
			put("b", "" + num);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject buildJson2GetList() {
		try {
			json = new JSONObject();
			// put skips a null or empty desc, so this can return an empty object.
			put("g", desc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject buildJson2Msg() {
		try {
			json = new JSONObject();
			// Uses readable keys instead of the letters parseJson reads.
			put("id", "" + giftId);
			put("num", num + "");
			put("type", "" + chargeType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public Gift() {
	}

	public Gift(String giftId) {
		this.giftId = giftId;
	}

	public Gift(String giftId, int price, String name) {
		this.giftId = giftId;
		this.name = name;
		this.price = price;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Unboxes userPoint, so it throws NullPointerException while the field is still null, as after
	 * the no-argument or one-argument constructor before parseJson or a setter.
	 */
	public long getUserPoint() {
		return userPoint;
	}

	public void setUserPoint(Long userPoint) {
		this.userPoint = userPoint;
	}

	/**
	 * Primitive overload; the value is boxed on assignment.
	 */
	public void setUserPoint(long userPoint) {
		this.userPoint = userPoint;
	}

	public int getChargeType() {
		return chargeType;
	}

	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}

	public Long getAnchorPoint() {
		return anchorPoint;
	}

	public void setAnchorPoint(Long anchorPoint) {
		this.anchorPoint = anchorPoint;
	}

	public Long getRenqi() {
		return renqi;
	}

	public void setRenqi(Long renqi) {
		this.renqi = renqi;
	}

	public Long getGoddessValue() {
		return goddessValue;
	}

	public void setGoddessValue(Long goddessValue) {
		this.goddessValue = goddessValue;
	}

	public String getIsAnnual() {
		return isAnnual;
	}

	public void setIsAnnual(String isAnnual) {
		this.isAnnual = isAnnual;
	}

	public int getGiftType() {
		return giftType;
	}

	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}

	public Long getPrice2RMB() {
		return price2RMB;
	}

	public void setPrice2RMB(Long price2RMB) {
		this.price2RMB = price2RMB;
	}

	public int getDiamond() {
		return diamond;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}

	public int getMarkType() {
		return markType;
	}

	public void setMarkType(int markType) {
		this.markType = markType;
	}

	public int getIsShowMark() {
		return isShowMark;
	}

	public void setIsShowMark(int isShowMark) {
		this.isShowMark = isShowMark;
	}

	public int getIsShowGift() {
		return isShowGift;
	}

	public void setIsShowGift(int isShowGift) {
		this.isShowGift = isShowGift;
	}

	public String getMarkImg() {
		return markImg;
	}

	public void setMarkImg(String markImg) {
		this.markImg = markImg;
	}

	@Override
	public String toString() {
		// Covers only the id, count, name, image, info, price and desc fields.
		return "Gift{" + "giftId=" + giftId + ", num=" + num + ", name='"
				+ name + '\'' + ", image='" + image + '\'' + ", info='" + info
				+ '\'' + ", price=" + price + ", desc='" + desc + '\'' + '}';
	}

	public boolean isOnGiftRunway() {
		return isOnGiftRunway;
	}

	public void setOnGiftRunway(boolean isOnGiftRunway) {
		this.isOnGiftRunway = isOnGiftRunway;
	}

	public int getSendGiftSource() {
		return sendGiftSource;
	}

	public void setSendGiftSource(int sendGiftSource) {
		this.sendGiftSource = sendGiftSource;
	}

}
