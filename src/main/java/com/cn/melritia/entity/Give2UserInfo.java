/*
 * Pairs a gift recipient's user id with the name shown for them.
 */
package com.cn.melritia.entity;

/**
 * 赠送礼物的对象（用户id和昵称）
 */
public class Give2UserInfo {

	public String userID;
	public String userName;

	public Give2UserInfo(String userID, String userName) {
		this.userID = userID;
		this.userName = userName;
	}
}
