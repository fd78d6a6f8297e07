/*
 * Parses one response object into a total, a display flag and message, three nested lists and a
 * page count, using the keys listed below. Scalar fields go through the inherited getters, while
 * each list is handed to JsonUtil.parseJSonList with its element class and key. buildJson returns
 * null, so this object is only read, never sent, and getShortName returns a fixed name unlike the
 * class name.
 */
package com.cn.melritia.entity;

import java.util.List;

import org.json.JSONObject;

public class ActCurrencyVo extends JsonParseInterface {
	// a 总筹款 b 是否显示活动数据 c 主播数据 d 提示语 e 货品列表 f 留言列表 g 分页总页数
	private long total;
	private String showFlag;
	private List<ActAnchorDetailsVo> actAnchorDetailsVos;
	private String showMsg;
	private List<ActGoodsDetailsVo> goodsDetailsVoList;
	private List<ActLeaveWordVo> leaveWordVos;
	private String count;

	@Override
	public JSONObject buildJson() {
		return null;
	}

	public List<ActAnchorDetailsVo> getActAnchorDetailsVos() {
		return actAnchorDetailsVos;
	}

	public String getCount() {
		return count;
	}

	public List<ActGoodsDetailsVo> getGoodsDetailsVoList() {
		return goodsDetailsVoList;
	}

	public List<ActLeaveWordVo> getLeaveWordVos() {
		return leaveWordVos;
	}

	@Override
	public String getShortName() {
		return "midsummernightvo";
	}

	public String getShowFlag() {
		return showFlag;
	}

	public String getShowMsg() {
		return showMsg;
	}

	public long getTotal() {
		return total;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void parseJson(JSONObject json) {
		if (null != json) {
			// This must be set first, because the getters below take only a key.
			this.json = json;
			total = getLong("a", 0);
			showFlag = getString("b");
			// The double cast through raw List lets whatever list type parseJSonList returns be
			// assigned to the typed field; nothing here checks the elements, hence the suppressed
			// warnings. The whole object is serialised again with json.toString() for each of the
			// three lists.
			actAnchorDetailsVos = (List<ActAnchorDetailsVo>) (List) JsonUtil
					.parseJSonList(ActAnchorDetailsVo.class, json.toString(),
							"c");
			showMsg = getString("d");
			goodsDetailsVoList = (List<ActGoodsDetailsVo>) (List) JsonUtil
					.parseJSonList(ActGoodsDetailsVo.class, json.toString(),
							"e");
			leaveWordVos = (List<ActLeaveWordVo>) (List) JsonUtil.parseJSonList(
					ActLeaveWordVo.class, json.toString(), "f");
			count = getString("g");
		}
	}

	public void setActAnchorDetailsVos(
			List<ActAnchorDetailsVo> actAnchorDetailsVos) {
		this.actAnchorDetailsVos = actAnchorDetailsVos;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setLeaveWordVos(List<ActLeaveWordVo> leaveWordVos) {
		this.leaveWordVos = leaveWordVos;
	}

	public void setShowFlag(String showFlag) {
		this.showFlag = showFlag;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
