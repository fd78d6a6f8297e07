/*
 * A plain holder for a stored account's identity, display and login details. It is read and
 * written only through its getters and setters, and unlike the other entity classes it has no JSON
 * conversion.
 */
package com.cn.melritia.entity;

/**
 * 切换账号的实体类
 */
public class SwitchAccountVo {
	//用户id
	private String userId;
	private String fromExplain;
	//头像
	private String avatar;
	//登录类型
	private int fromType;
	//是否登录
	private boolean isLogin;
	//昵称
	private String nickName;
	//随机字符串
	private String randomStr;

	public SwitchAccountVo() {
	}

	public String getAvatar() {
		return avatar;
	}
	public String getFromExplain() {
		return fromExplain;
	}
	public int getFromType() {
		return fromType;
	}
	public String getNickName() {
		return nickName;
	}
	public String getRandomStr() {
		return randomStr;
	}
	public String getUserId() {
		return userId;
	}
	/**
	 * The getter is isLogin and the setter is setLogin, so JavaBeans-style tools see a property
	 * named login, not isLogin.
	 */
	public boolean isLogin() {
		return isLogin;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setFromExplain(String fromExplain) {
		this.fromExplain = fromExplain;
	}
	public void setFromType(int fromType) {
		this.fromType = fromType;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setRandomStr(String randomStr) {
		this.randomStr = randomStr;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	

}
