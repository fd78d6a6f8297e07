/*
 * A string key and value set once at construction; WechatPayManager lists these in order to build
 * the text it signs.
 */
package com.cn.garvelio.wx;

public class KeyValue {
	private String key;
	private String value;
	
	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getValue() {
		return value;
	}
}
