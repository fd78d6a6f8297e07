/*
 * Holds shared constants: a CP id, endpoint URLs, action strings used to tell events apart, and
 * integer codes for binding, login and message types. It also holds gift ids, a server port and a
 * refresh time limit. The class has only static final fields, so it is used by reading them and
 * never needs an instance.
 */
package com.cn.melritia.entity;

public class Constants
{
	public static final String CPID = "10030";
	public static final String ACTION_SYS_AUTO_LOGIN_CHANGE_INFO = "com.cn.melritia.broadcast.sys.auto.change.info";
	public static final String URL_SEND_MSG = "http://im.example";
	/**
	 * Ends in "?", so callers append query parameters straight after it.
	 */
	public static final String URL_GET_PHONE = "http://phone.example/GetNum?";
	public static final String URL_SOCIAL_PAY = "http://203.0.113.10:8001/pay/month.php?";// 8001

	
	public static final String ACTION_GET_ATT = "com.cn.melritia.broadcast.get.attention";// 获取关注列表
	public static final String ACTION_GET_ATT_SUCCEED = "com.cn.melritia.broadcast.update.attention.succeed";// 获取关注列表成功
	public static final String ACTION_GET_ATT_FAIL = "com.cn.melritia.broadcast.update.attention.fail";// 获取关注列表失败
	public static final String ACTION_GET_USER_INFO = "com.cn.melritia.broadcast.get.user.info";// 获取用户信息
	public static final String ACTION_GET_USER_INFO_SUCCEED = "com.cn.melritia.broadcast.get.user.info.succeed";// 获取用户信息成功
	public static final String ACTION_GET_USER_INFO_FAIL = "com.cn.melritia.broadcast.get.user.info.fail";// 获取用户信息失败
	public static final String ACTION_LOGIN_STATE_CHANGE = "com.cn.melritia.broadcast.login.state.change";// 变更登录状态

	/**
	 * These gift actions use the com.cn. prefix and not com.cn.melritia.broadcast, so any match
	 * against them must use these exact strings.
	 */
	public static final String ACTION_GET_GIFT_INFO_RESULT_SUCCEED = "com.cn.gift.info.result.succeed";//获取礼物信息成功
	public static final String ACTION_GET_GIFT_INFO_RESULT_FAIL = "com.cn.gift.info.result.fail";//获取礼物信息失败
	

	
	public static final String ACTION_GET_GIFT_BACK_RESULT_SUCCEED = "com.cn.gift.back.result.succeed";//礼物返回广播
	
	public static final String SHARE_WX_SUCCEED = "com.cn.share.wx.succeed";//微信分享成功
	
	/**
	 * Binding codes are 1 and 2, and they overlap the login codes below, where phone is also 1 and
	 * email is also 2.
	 */
	public static final int BINDING_TYPE_PHONE = 0x01;//手机绑定
	public static final int BINDING_TYPE_EMAIL = 0x02;//邮箱绑定
	
	/**
	 * Login types are the consecutive values 0 to 6.
	 */
	public static final int LOGIN_TYPE_VISITOR = 0;// 游客
	public static final int LOGIN_TYPE_PHONE = 1;// 手机号
	public static final int LOGIN_TYPE_EMAIL = 2;// 邮箱
	public static final int LOGIN_TYPE_QQ = 3;// QQ
	public static final int LOGIN_TYPE_WX = 4;// 微信
	public static final int LOGIN_TYPE_WB = 5;// 微博
	public static final int LOGIN_TYPE_AUTO = 6;// 自动登录
	
	/**
	 * Message types are the consecutive values 1 to 4.
	 */
	public static final int MSG_TYPE_REPORT = 0x01;
	public static final int MSG_TYPE_DYNAMIC = 0x02;// 主播动态
	public static final int MSG_TYPE_P_CHAT = 0x03;// 聊天消息
	public static final int MSG_TYPE_SYS = 0x04;// 系统消息
	
	/**
	 * Both ids hold "1000000", so comparing a gift id against either one also matches the other.
	 */
	public static final String redPackets_id = "1000000";
	public static final String MT_MATURE_GIFT_ID = "1000000";
	//开通白银守护礼物id
	public static final String OPEN_GUARD_SILVER_GIFT_ID = "1000002";
	//开通黄金守护礼物id
	public static final String OPEN_GUARD_GOLD_GIFT_ID = "1000001";
	
	public static final int PORT = 9999;// 服务器端口
	/**
	 * 40000 ms is 40 seconds.
	 */
	public static final int MAX_AUTO_REFRESH_VIEW_TIME = 40000;// 自动刷新界面的最大时间（毫秒）
}
