/*
 * Holds one top-up order: buildJson turns the fields a caller has set into the request body, and
 * parseJson fills the object from a reply. Both methods work on the inherited json field, which
 * parseJson swaps for the object it is given and buildJson replaces with a new object each call.
 * The two methods share the keys for money, user, pay type, client type and remark. The order id,
 * golds and status are only read back from a reply and are never sent. The receiver id is only
 * ever sent.
 */
package com.cn.melritia.entity;

import com.cn.nineshowslibrary.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器请求充值的数据类
 */
public class PayOrder extends JsonParseInterface {
	private String orderId;
	private long money;
	private long golds;
	private String userId;
	private int payType;
	private int clientType;
	private String remark;
	private int orderStatus;
	private String receiverUserId;

	/**
	 * Public status values that callers can compare with getOrderStatus(); nothing in this class
	 * uses them.
	 */
	public static final int PAY_STATUS_4 =4;
	public static final int PAY_STATUS_5 =5;

	@Override
	public void parseJson(JSONObject jsonObject) {
		if (jsonObject==null){
			return;
		}
		// The reply is stored before the reads, because the get helpers take only a key and read
		// from json.
		this.json = jsonObject;
		orderId = getString("a");
		money = getLong("b", 0);
		golds = getLong("c", 0);
		userId = getString("d");
		// Pay type is read with 1 as the second argument and client type with 2, while the other
		// numeric fields use 0.
		payType = getInt("e", 1);
		clientType = getInt("f", 2);
		remark = getString("g");
		orderStatus = getInt("h", 0);
	}

	@Override
	public JSONObject buildJson() {
		try {
			// A fresh object is built on every call, so any parsed reply held in json is dropped
			// and keys "a", "c" and "h" are never sent.
			json = new JSONObject();
			put("b", money);
			put("d", userId);
			put("e", payType);
			put("f", clientType);
			put("g", remark);
			// Key "j" is added only for a non-empty receiver, so a request without one carries no
			// "j" key at all.
			if (!StringUtils.isEmpty(receiverUserId)){
				put("j", receiverUserId);
			}
		} catch (JSONException e) {
			// If a put throws, the partly filled object is still returned.
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		// Gives "payorder", so renaming the class changes this value.
		return PayOrder.class.getSimpleName().toLowerCase();
	}

	public int getClientType() {
		return clientType;
	}

	public long getGolds() {
		return golds;
	}

	public long getMoney() {
		return money;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public int getPayType() {
		return payType;
	}

	public String getReceiverUserId() {
		return receiverUserId;
	}

	public String getRemark() {
		return remark;
	}

	public String getUserId() {
		return userId;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public void setGolds(int golds) {
		this.golds = golds;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setReceiverUserId(String receiverUserId) {
		this.receiverUserId = receiverUserId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
