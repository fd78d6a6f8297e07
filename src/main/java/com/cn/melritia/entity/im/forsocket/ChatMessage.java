/*
 * Wraps one socket packet (a function number, a sequence number and a MsgData body) and converts
 * it to and from JSON. parseJson keeps the object in the inherited json field, reads the two
 * numbers and hands the "data" object to a fresh MsgData. buildJson starts a new JSONObject and
 * nests data's own buildJson output under "data".
 */
package com.cn.melritia.entity.im.forsocket;

import com.cn.melritia.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket收发的一个包：功能号、序号和消息数据
 */
public class ChatMessage extends JsonParseInterface {

	private int funID;
	private int seqID;
	/**
	 * Never null after parseJson, even when the packet has no "data".
	 */
	public MsgData data;

	@Override
	public String getShortName() {
		return ChatMessage.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject obj) {
		if (obj == null)
			return;
		this.json = obj;
		funID = getInt("funID", 0);
		seqID = getInt("seqID", 0);
		data = new MsgData();
		// optJSONObject gives null for a missing or non-object "data", and MsgData.parseJson then
		// returns at once, so the body keeps all its default values.
		data.parseJson(obj.optJSONObject("data"));
	}

	/**
	 * data is left out when there is none, as for the heartbeat.
	 */
	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("funID", funID);
			put("seqID", seqID);
			if (data != null) {
				json.put("data", data.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public int getfunID() {
		return funID;
	}

	public void setfunID(int funID) {
		this.funID = funID;
	}

	public int getSeqID() {
		return seqID;
	}

	public void setSeqID(int seqID) {
		this.seqID = seqID;
	}

	public MsgData getData() {
		return data;
	}

	public void setData(MsgData data) {
		this.data = data;
	}
}
