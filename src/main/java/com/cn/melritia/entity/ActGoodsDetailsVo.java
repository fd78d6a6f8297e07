/*
 * Holds one goods entry (id, name, image and two counts) read from JSON by parseJson; buildJson
 * returns null and getShortName an empty string, so it is never serialised itself. The
 * three-argument constructor fills only name, image and received count, leaving id null and
 * stationNum 0, for entries built in code rather than parsed.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

public class ActGoodsDetailsVo extends JsonParseInterface {
	// o 货品id p 货品名称 q 货品图片 r 带几个货品
	private String id;
	private String name;
	private String image;
	private long receivesNum;
	private long stationNum;

	public ActGoodsDetailsVo() {
	};

	public ActGoodsDetailsVo(String name, String image, long receivesNum) {
		this.name = name;
		this.image = image;
		this.receivesNum = receivesNum;
	};

	@Override
	public JSONObject buildJson() {
		return null;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public long getReceivesNum() {
		return receivesNum;
	}

	@Override
	public String getShortName() {
		return "";
	}

	public long getStationNum() {
		return stationNum;
	}

	@Override
	public void parseJson(JSONObject json) {
		if (null != json) {
			this.json = json;
			id = getString("o");
			name = getString("p");
			image = getString("q");
			receivesNum = getLong("r", 0);

			// Key s holds stationNum, beyond the four keys named in the comment above.
			stationNum = getLong("s", 0);
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReceivesNum(long receivesNum) {
		this.receivesNum = receivesNum;
	}

}
