/*
 * Holds the fields of a WeChat payment order and moves them to and from JSON under the one-letter
 * keys "a" to "h". fromJson fills only those eight fields. toJson also writes "orderno" and, when
 * set, "l", so those two are not read back. WechatPayManager reads the getters to fill its
 * request.
 */
package com.cn.garvelio.wx;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayvo {
	private Long createTime;

	private String nonceStr;

	private String timestamp;

	private String prepayId;

	private String partnerId;

	private String appId;

	private String sign;

	private String packageValue;

	private String extraSign;

	private String orderNo;

	public static WechatPayvo fromJson(JSONObject json) {
		if (json == null)
			return null;

		WechatPayvo bfo = new WechatPayvo();
		// Through optLong and optString, a missing key gives 0 for "a" and an empty string for the
		// others, so absent fields never stay null.
		bfo.createTime = json.optLong("a");
		bfo.nonceStr = json.optString("b");
		bfo.sign = json.optString("c");
		bfo.partnerId = json.optString("d");
		bfo.prepayId = json.optString("e");
		bfo.packageValue = json.optString("f");
		bfo.timestamp = json.optString("g");
		bfo.appId = json.optString("h");
		return bfo;
	}

	public static String getTypeKey() {
		// The lower-cased simple class name, which is "wechatpayvo".
		return WechatPayvo.class.getSimpleName().toLowerCase();
	}

	/**
	 * @return the nonceStr
	 */
	public String getNonceStr() {
		return nonceStr;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setExtraSign(String extraSign) {
		this.extraSign = extraSign;
	}

	/**
	 * The order to pay; sent by toJson under "orderno".
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * @return the sign
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * @return the partnerId
	 */
	public String getPartnerId() {
		return partnerId;
	}

	/**
	 * @return the prepayId
	 */
	public String getPrepayId() {
		return prepayId;
	}

	/**
	 * @return the packageValue
	 */
	public String getPackageValue() {
		return packageValue;
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	public JSONObject toJson() {
		JSONObject json = null;
		// A JSONException is only printed, so callers get the object holding whatever keys were
		// put before the failure.
		try {
			json = new JSONObject();
			json.put("a", createTime);
			json.put("b", nonceStr);
			json.put("c", sign);
			json.put("d", partnerId);
			json.put("e", prepayId);
			json.put("f", packageValue);
			json.put("g", timestamp);
			json.put("h", appId);
			json.put("orderno", orderNo);
			// extraSign is written only when it has text left after trim, e.g. "  " is skipped.
			if (extraSign != null && !"".equals(extraSign.trim())) {
				json.put("l", extraSign);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
