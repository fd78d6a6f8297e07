/*
 * Holds nine on/off switches for parts of the UI, each true by default, and maps them to JSON keys
 * "a" to "i" in the same order in both directions. buildJson writes every switch into a new object
 * set on the shared json field. parseJson reads them back through the inherited getBoolean helper
 * with true as the fallback, so a key missing from the input turns that switch on. The fields are
 * public and can be changed directly.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelVo extends JsonParseInterface {
	
	public boolean channel_register = true;// 是否显示登陆
	public boolean channel_main_me = true;// 是否我的页面签到入口
	public boolean channel_me_mission = true;// 是否显示赚金币入口
	public boolean channel_mission_item = true;// 是否显示赚金币list
	public boolean channel_mission_done = true;// 是否任务完成后立即加金币
	public boolean channel_live_chat = true;// 是否显示聊天
	public boolean channel_live_attention = true;// 是否显示关注主播
	public boolean channel_live_redpackets = true;// 是否显示红包
	public boolean channel_live_gift = true;// 是否显示礼物


	/**
	 * A JSONException stops writing at the failing key and is printed; the returned object may
	 * then hold fewer than nine keys.
	 */
	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();

			put("a", channel_register);
			put("b", channel_main_me);
			put("c", channel_me_mission);
			put("d", channel_mission_item);
			put("e", channel_mission_done);
			put("f", channel_live_chat);
			put("g", channel_live_attention);
			put("h", channel_live_redpackets);
			put("i", channel_live_gift);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}


	@Override
	public String getShortName() {
		return ChannelVo.class.getSimpleName().toLowerCase();
	}

	/**
	 * A null argument leaves all switches unchanged, so a new instance stays all true. A parse
	 * overwrites all nine switches, including ones set false earlier whose keys are now absent.
	 */
	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;

            channel_register = getBoolean("a",true);
            channel_main_me = getBoolean("b",true);
            channel_me_mission = getBoolean("c",true);
            channel_mission_item = getBoolean("d",true);
            channel_mission_done = getBoolean("e",true);
            channel_live_chat = getBoolean("f",true);
            channel_live_attention = getBoolean("g",true);
            channel_live_redpackets = getBoolean("h",true);
            channel_live_gift = getBoolean("i",true);

		}
	
	}

	@Override
	public String toString() {
		return "ChannelVo{" +
				"channel_register=" + channel_register +
				", channel_main_me=" + channel_main_me +
				", channel_me_mission=" + channel_me_mission +
				", channel_mission_item=" + channel_mission_item +
				", channel_mission_done=" + channel_mission_done +
				", channel_live_chat=" + channel_live_chat +
				", channel_live_attention=" + channel_live_attention +
				", channel_live_redpackets=" + channel_live_redpackets +
				", channel_live_gift=" + channel_live_gift +
				'}';
	}
}
