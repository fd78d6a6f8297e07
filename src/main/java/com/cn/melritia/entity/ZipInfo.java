/*
 * Describes one zip package from the server list and also mirrors a row of a local table.
 * parseJson reads id, zipurl, md5 and updatetime, and buildJson writes the same four keys.
 * fileSize and curSize are never parsed or sent and change only through their setters.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小素材zip更新包，服务器列表项，同时对应本地表ZipInfo的一行
 */
public class ZipInfo extends JsonParseInterface {

	// 服务器给的id，本地表的主键
	private int id;
	// 下载地址
	private String zipUrl;
	// 文件大小
	private long fileSize;
	// 已下载大小
	private long curSize;
	// 文件md5
	private String md5;
	// 服务器更新时间，变化时重新下载
	private String updateTime;

	@Override
	public JSONObject buildJson() {
		try {
			json = new JSONObject();
			put("id", id);
			put("zipurl", zipUrl);
			put("md5", md5);
			put("updatetime", updateTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		return ZipInfo.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			this.json = json;
			// The id from the server is also the local table key, so two entries with the same id
			// stand for the same row.
			id = getInt("id", 0);
			zipUrl = getString("zipurl");
			md5 = getString("md5");
			// Kept as the server's text, unparsed.
			updateTime = getString("updatetime");
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getCurSize() {
		return curSize;
	}

	public void setCurSize(long curSize) {
		this.curSize = curSize;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
