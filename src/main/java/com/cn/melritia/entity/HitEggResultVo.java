/*
 * A plain holder for one egg prize, its image address and its count, filled through setters.
 */
package com.cn.melritia.entity;

/**
 * 砸蛋获得的一项奖品：图片地址和数量
 */
public class HitEggResultVo {

	private String url;
	private int count;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
