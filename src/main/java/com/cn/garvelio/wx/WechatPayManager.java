/*
 * Fills and sends a WeChat request built from prepay and partner ids. The constructor creates the
 * API and one reusable request object. preparePay fills that object either from a WechatPayvo,
 * taking its sign as given, or from SdkConfig and the params map, signing locally. pay then
 * registers the app id again and sends whatever preparePay last filled in.
 */
package com.cn.garvelio.wx;

import android.content.Context;
import android.util.Log;

import com.cn.garvelio.SdkConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WechatPayManager {
	private IWXAPI wxApi;
	private Context context;
	private com.tencent.mm.sdk.e.a_2 payReq;
	/**
	 * Must hold "prepay_id" before preparePay(null) is called, because that branch reads it; if
	 * left null, that call throws NullPointerException.
	 */
	public Map<String, String> params;

	public WechatPayManager(Context context) {
		this.context = context;
		initApi();
	}

	/**
	 * 按顺序拼接参数并附加 key，计算大写签名
	 */
	private String signParams(List<KeyValue> params) {
		// Joins every pair as key=value& in list order and then appends key= and the API key. For
		// example, [appid=A, noncestr=N] gives "appid=A&noncestr=N&key=" plus the key, and that
		// text is hashed and upper-cased.
		StringBuilder builder = new StringBuilder();
		int i = 0;
		while (i < params.size()) {
			builder.append(params.get(i).getKey());
			builder.append('=');
			builder.append(params.get(i).getValue());
			builder.append('&');
			i++;
		}
		builder.append("key=");
		builder.append(SdkConfig.getApiKey());
		String sign = HashUtil.hash(builder.toString().getBytes()).toUpperCase();
		Log.e("orion", sign);
		return sign;
	}

	private String createNonceStr() {
		Random r = new Random();
		// Hashes a random number from 0 to 9999, so only 10000 distinct nonces can come out.
		return HashUtil.hash(String.valueOf(r.nextInt(10000)).getBytes());
	}

	private long createTimestamp() {
		// Milliseconds divided by 1000 with truncation, e.g. 1500000000999 becomes 1500000000.
		return System.currentTimeMillis() / 1000;
	}

	private void sendPayRequest() {
		wxApi.registerApp(SdkConfig.getAppId());
		wxApi.sendReq(payReq);
	}

	public void initApi() {
		wxApi = WXAPIFactory.createWXAPI(context, null);
		payReq = new com.tencent.mm.sdk.e.a_2();
		wxApi.registerApp(SdkConfig.getAppId());
	}

	public void preparePay(WechatPayvo wechatPayvo) {


		if (wechatPayvo != null) {
			payReq.c = SdkConfig.getAppId();
			payReq.d = wechatPayvo.getPartnerId();
			payReq.e = wechatPayvo.getPrepayId();
			payReq.h = wechatPayvo.getPackageValue();
			payReq.f = wechatPayvo.getNonceStr();
			payReq.g = wechatPayvo.getTimestamp();
		} else {
			payReq.c = SdkConfig.getAppId();
			payReq.d = SdkConfig.getPartnerId();
			payReq.e = params.get("prepay_id");
			payReq.h = "Sign=WXPay";
			payReq.f = createNonceStr();
			payReq.g = String.valueOf(createTimestamp());
		}

		// Keys are added in ascending alphabetical order, and signParams keeps list order, so this
		// order fixes the signed string.
		List<KeyValue> signParams = new LinkedList<KeyValue>();
		signParams.add(new KeyValue("appid", payReq.c));
		signParams.add(new KeyValue("noncestr", payReq.f));
		signParams.add(new KeyValue("package", payReq.h));
		signParams.add(new KeyValue("partnerid", payReq.d));
		signParams.add(new KeyValue("prepayid", payReq.e));
		signParams.add(new KeyValue("timestamp", payReq.g));

		if (wechatPayvo != null) {
			payReq.i = wechatPayvo.getSign();
		} else {
			payReq.i = signParams(signParams);
		}

	}

	public void pay() {
		sendPayRequest();
	}

}
