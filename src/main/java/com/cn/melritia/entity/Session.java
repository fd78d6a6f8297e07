/*
 * Holds a session's server time, ID, source and token, and writes different subsets of them.
 * buildJson sends a, b and c; buildJson2Sessionid drops the time; buildJson2Gift sends the ID
 * under b and the token under d. Each builder replaces the shared json field, so it holds whatever
 * the last call built. parseJson fills time, ID and source but never the token, which only
 * setToken sets.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 直播间网络请求划分--数据加密的---netsession
 *
 */
public class Session extends JsonParseInterface{

	// 服务器时间
	private double time;
	// 会话id
	private String sessionid;
	// 来源
	private String from;
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public double getTime() {
		return time;
	}
	public String getSessionid() {
		return sessionid;
	}
	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("a", time);
			put("b", sessionid);
			put("c", from);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	* @Description:只请求会话id和来源两个参数
	* @return JSONObject    :返回类型 
	*/  
	
	public JSONObject buildJson2Sessionid(){
		try {
			json = new JSONObject();
			put("b",sessionid);
			put("c",from);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	public JSONObject buildJson2Gift() {
		try {
			json = new JSONObject();
			put("b", sessionid);
			put("d", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return Session.class.getSimpleName().toLowerCase();
	}
	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			// The time is read as a long but stored in a double. If key a is missing, the device's
			// current milliseconds are used, so a reply without a time still gets a nonzero value.
			time = getLong("a", System.currentTimeMillis());
			sessionid = getString("b");
			from = getString("c");
		}
	}
	
	@Override
	public String toString() {
		return "Session [time=" + time + ", sessionid=" + sessionid + ", from="
				+ from + "]";
	}
	
}
