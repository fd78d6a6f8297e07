/*
 * Gathers the payloads of ordinary chat messages in one serialisable holder: each kind of message
 * has its own field, such as a car park, announcement, gift broadcast, lucky-gift notice or PK
 * invitation. Next to these sit loose scalar fields for guard, red packet, countdown and
 * gift-issuing data. The class does no parsing itself. Its public fields are assigned from outside
 * and read through the getters. Any field that is not assigned keeps its Java default of null, 0
 * or false.
 */
package com.cn.melritia.entity.im;

import com.cn.melritia.entity.Gift;

import java.io.Serializable;
import java.util.List;

/**
 * 普通聊天实体类
 */

public class Chat2Content implements Serializable {
	public int equatorType;
	/**
	 * Filled by CarPark.parseJson, so its carId comes from the key "id".
	 */
	public CarPark carPark;
	public int mtMaturePeachRipeLevel;// 0:水蜜桃  1:全熟 和主播聊天室的type相同
	public String mtMatureSuffixMsg;// 蜜桃成熟尾缀文案
	public String mtMatureRoomId;// 蜜桃成熟目标房间ID
	/**
	 * A plain car id kept apart from carPark.
	 */
	public int giveCarId;
	public boolean isShowSpecialEffect = false; // 是否显示 特效type
	public Chest chest; // 开宝箱
	public String guardRoomId;
	public int guardType;//1:开通,2:续费
	public String redPacketsId;//红包id
	public MedalLoveVo medalLoveVo; // 勋章信息DO

	public int countdownSecond;// 倒计时秒数
	public String countdownType;// 倒计时类型：H:小时,M:分钟,S:秒
	public String issuedGiftId;// 发放的礼物ID
	public int issuedGiftNum;// 发放的礼物数量
	public String issuedUserId;// 发放的用户ID

	/**
	 * List of operation activity entries; it stays null until something assigns it.
	 */
	public List<OperateActInfo> operateActInfos;

	// 大转盘
	public Chat2PublicRoll chat2PublicRoll;
	// 公告
	public Chat2Announcement chat2Announcement;
	// 用户进入直播间
	public Chat2User userInfo;
	// 直播间内全体成员群发消息体
	public Chat2BetweenUserGiveGift chat2BetweenUserGiveGift;
	// 礼物格式
	public Gift gift;
	// 横幅
	public ChatHorn chatHorn;
	// 跑道头像
	public Chat2Act chat2Act;
	// 自定义消息
	public Chat2MsgCustom chat2MsgCustom;
	// 用户升级通知
	public Chat2UserUpGrade chat2UserUpGrade;
	// 一键表白
	public Chat2Valentines chat2Valentines;
	// 主播与主播PK
	public Chat2ChallengerAll chat2ChallengerAll;
	// 幸运礼物中获取大奖通知
	public Chat2LuckyGift chat2LuckyGift;
	// 打开活动连接
	public String urlNoticeStr;

	public String peachContent;// 蜜桃推送字段

	public int successCount;//一键分亲爆中的successCount  0:达到爆点，不能再分亲，限制分亲  1：未达到，可以分亲

	public int peachType;

	//直播间封面
	public String roomBgUrl;

	//主播所在房间的id
	public String toRoomId;

	public int getCountdownSecond() {
		return countdownSecond;
	}

	public String getCountdownType() {
		return countdownType;
	}

	public List<OperateActInfo> getOperateActInfos() {
		return operateActInfos;
	}

	public boolean isShowSpecialEffect() {
		return isShowSpecialEffect;
	}

	public MedalLoveVo getMedalLoveVo() {
		return medalLoveVo;
	}

	public Chest getChest() {
		return chest;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public String getRoomBgUrl() {
		return roomBgUrl;
	}

	public String getRedPacketsId() {
		return redPacketsId;
	}

	public String getUrlNoticeStr() {
		return urlNoticeStr;
	}

	public int getGiveCarId() {
		return giveCarId;
	}

	public CarPark getCarPark() {
		return carPark;
	}

	public Chat2Act getChat2Act() {
		return chat2Act;
	}

	public ChatHorn getChatHorn() {
		return chatHorn;
	}

	public Chat2Announcement getChat2Announcement() {
		return chat2Announcement;
	}

	public Chat2Valentines getChat2Valentines() {
		return chat2Valentines;
	}

	public Gift getGift() {
		return gift;
	}

	public Chat2User getUserInfo() {
		return userInfo;
	}

	public String getGuardRoomId() {
		return guardRoomId;
	}

	public int getGuardType() {
		return guardType;
	}

	public Chat2LuckyGift getChat2LuckyGift() {
		return chat2LuckyGift;
	}

	public Chat2UserUpGrade getChat2UserUpGrade() {
		return chat2UserUpGrade;
	}

	public String getMtMatureRoomId() {
		return mtMatureRoomId;
	}

	public Chat2MsgCustom getChat2MsgCustom() {
		return chat2MsgCustom;
	}

	public Chat2ChallengerAll getChat2ChallengerAll() {
		return chat2ChallengerAll;
	}

	public String getToRoomId() {
		return toRoomId;
	}
}
