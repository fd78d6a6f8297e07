/*
 * Holds the body of one socket chat message and converts it both ways. parseJson copies the flat
 * fields, then builds the sender and target users and a Chat2Content whose filled fields depend on
 * type. Nested bodies go through parseChild, which accepts either an embedded object or its JSON
 * text. buildJson writes only the users, token, targetId, msgType, type and content, so a parsed
 * message does not round-trip. isSend, isRead, unReadCount and timestamp are never read from or
 * written to JSON here; callers set them directly.
 */
package com.cn.melritia.entity.im.forsocket;

import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.im.CarPark;
import com.cn.melritia.entity.im.Chat2Act;
import com.cn.melritia.entity.im.Chat2Announcement;
import com.cn.melritia.entity.im.Chat2BetweenUserGiveGift;
import com.cn.melritia.entity.im.Chat2ChallengerAll;
import com.cn.melritia.entity.im.Chat2Content;
import com.cn.melritia.entity.im.Chat2LuckyGift;
import com.cn.melritia.entity.im.Chat2MsgCustom;
import com.cn.melritia.entity.im.Chat2PublicRoll;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.Chat2UserUpGrade;
import com.cn.melritia.entity.im.Chat2Valentines;
import com.cn.melritia.entity.im.ChatHorn;
import com.cn.melritia.entity.im.ChatType;
import com.cn.melritia.entity.im.Chest;
import com.cn.melritia.entity.im.MedalLoveVo;
import com.cn.melritia.entity.im.OperateActInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket消息的data部分：发送者、目标、消息类型和内容。
 * 解析时按type把各类消息体填进chat2Content；本地库读出的消息也用这个类，
 * 这时timestamp和unReadCount由MessageDao填写。
 */
public class MsgData extends JsonParseInterface implements Serializable {

	public String msgId;
	// 1：私聊，2：公聊
	public int msgType;
	// 消息种类，见ChatType
	public int type;
	// 房间号或接收者id
	public String targetId;
	// 毫秒
	public long datetime;
	public String content;
	public String attachment;
	public String token;
	// 回复状态，2000为成功
	public int status;
	public String decr;
	// 文字颜色
	public String fontColor;
	// 特效id（9992）
	public int effectsId;
	// 特效等级
	public int effectLevel;
	public boolean isSend;
	public boolean isRead;
	// 未读条数（本地库统计）
	public long unReadCount;
	// 显示用的时间（本地库）
	public String timestamp;
	// 发送者
	public Chat2User user;
	// 被操作或接收的用户
	public Chat2User to;
	// 按type解析出的消息体，解析后不为null
	public Chat2Content chat2Content;

	public MsgData() {
	}

	/**
	 * Sets only type; every other field keeps its Java default (0, false or null) until it is set.
	 */
	public MsgData(int type) {
		this.type = type;
	}

	@Override
	public String getShortName() {
		return MsgData.class.getSimpleName().toLowerCase();
	}

	/**
	 * Keys are the field names, as in the other socket message classes.
	 */
	@Override
	public void parseJson(JSONObject obj) {
		if (obj == null)
			return;
		// json must be stored first, because the inherited getters, parseChild and
		// parseChat2Content all read from this field rather than from obj.
		this.json = obj;
		msgId = getString("msgId");
		msgType = getInt("msgType", 0);
		type = getInt("type", 0);
		targetId = getString("targetId");
		// Without a server time the message is stamped with the time it arrived.
		datetime = getLong("datetime", System.currentTimeMillis());
		content = getString("content");
		attachment = getString("attachment");
		token = getString("token");
		status = getInt("status", 0);
		decr = getString("decr");
		fontColor = getString("fontColor");
		effectsId = getInt("effectsId", 0);
		effectLevel = getInt("effectLevel", 0);
		// user and to stay null when their key is absent.
		user = parseChild(new Chat2User(), "user");
		to = parseChild(new Chat2User(), "to");
		// Runs last because it switches on the type read above and reads further keys from the
		// same json. The result is a new Chat2Content even for a type with no case.
		chat2Content = parseChat2Content();
	}

	/**
	 * 按消息类型读取消息体，其余字段保持默认值
	 */
	private Chat2Content parseChat2Content() {
		// A fresh object on each parse, so fields from an earlier message never carry over; only
		// the fields of the matching case are set.
		Chat2Content c = new Chat2Content();
		switch (type) {
			case ChatType.MSG_TYPE_GIFT:
			case ChatType.MSG_TYPE_INBOX:// 邀请礼物
				// Two kinds share one body: a plain gift and an invite gift both carry a "gift"
				// object, and a missing one leaves c.gift null.
				c.gift = parseChild(new Gift(), "gift");
				break;
			case ChatType.MSG_TYPE_RED_PACKERS:
				c.redPacketsId = getString("redPacketsId");
				c.isShowSpecialEffect = getBoolean("isShowSpecialEffect", false);
				break;
			case ChatType.MSG_TYPE_GIVE_CAR:
				c.giveCarId = getInt("giveCarId", 0);
				break;
			case ChatType.MSG_TYPE_CARPORT:
				c.carPark = parseChild(new CarPark(), "carPark");
				break;
			case ChatType.MSG_TYPE_HORN:
				c.chatHorn = parseChild(new ChatHorn(), "chatHorn");
				break;
			case ChatType.MSG_TYPE_URL_NOTICE:
				c.urlNoticeStr = getString("urlNoticeStr");
				break;
			case ChatType.MSG_TYPE_CHEST:
				c.chest = parseChild(new Chest(), "chest");
				break;
			case ChatType.MSG_TYPE_EGG:
			case ChatType.MSG_TYPE_TREASURE:
				c.chat2Act = parseChild(new Chat2Act(), "chat2Act");
				break;
			case ChatType.MSG_TYPE_VALENTINES:
				c.chat2Valentines = parseChild(new Chat2Valentines(), "chat2Valentines");
				break;
			case ChatType.MSG_TYPE_MT_MATURE:
				c.userInfo = parseChild(new Chat2User(), "userInfo");
				c.mtMaturePeachRipeLevel = getInt("mtMaturePeachRipeLevel", 0);
				c.mtMatureSuffixMsg = getString("mtMatureSuffixMsg");
				c.mtMatureRoomId = getString("mtMatureRoomId");
				break;
			case ChatType.MSG_TYPE_LOVE_MEDAL:
				c.userInfo = parseChild(new Chat2User(), "userInfo");
				// MedalLoveVo is read under its own short name.
				c.medalLoveVo = JsonUtil.parseJSonObject(MedalLoveVo.class, json.toString());
				break;
			case ChatType.MSG_TYPE_OPERATE_ACT:
				c.userInfo = parseChild(new Chat2User(), "userInfo");
				// The list is read under OperateActInfo's short name.
				c.operateActInfos = JsonUtil.parseJSonList(OperateActInfo.class, json.toString(),
						new OperateActInfo().getShortName());
				break;
			case ChatType.MSG_TYPE_GUARD_PAY:
				c.guardRoomId = getString("guardRoomId");
				c.guardType = getInt("guardType", 0);
				break;
			case ChatType.MSG_TYPE_LUCKY_GIFT:
				c.chat2LuckyGift = parseChild(new Chat2LuckyGift(), "chat2LuckyGift");
				break;
			case ChatType.MSG_TYPE_USER_UPGRADE:
				c.chat2UserUpGrade = parseChild(new Chat2UserUpGrade(), "chat2UserUpGrade");
				break;
			case ChatType.MSG_TYPE_ANNOUNCEMENT:
				c.chat2Announcement = parseChild(new Chat2Announcement(), "chat2Announcement");
				break;
			case ChatType.MSG_TYPE_UPDATE_PEACH:
				c.peachContent = getString("peachContent");
				c.peachType = getInt("peachType", 0);
				break;
			case ChatType.MSG_TYPE_BETWEEN_USER_GIVE_GIFT:
				c.chat2BetweenUserGiveGift = parseChild(new Chat2BetweenUserGiveGift(), "chat2BetweenUserGiveGift");
				break;
			case ChatType.MSG_TYPE_PUBLIC_ROLL:
				c.chat2PublicRoll = parseChild(new Chat2PublicRoll(), "chat2PublicRoll");
				break;
			// For a PK over message, both chat2ChallengerAll and the countdownSecond/countdownType
			// pair are filled; a red rain message gets only the countdown pair.
			case ChatType.MSG_TYPE_PK_UPDATE_INFO:
			case ChatType.MSG_TYPE_PK_OVER:
			case ChatType.MSG_TYPE_PK_FEEDBACK:
				c.chat2ChallengerAll = parseChild(new Chat2ChallengerAll(), "chat2ChallengerAll");
				// fall through: the countdown is read as the red rain's
			case ChatType.MSG_TYPE_RED_RAIN:
				c.countdownSecond = getInt("countdownSecond", 0);
				c.countdownType = getString("countdownType");
				break;
			case ChatType.MSG_TYPE_ISSUED_GIFT:
				c.issuedGiftId = getString("issuedGiftId");
				c.issuedGiftNum = getInt("issuedGiftNum", 0);
				c.issuedUserId = getString("issuedUserId");
				break;
			case ChatType.MSG_TYPE_EQUATOR:
				c.equatorType = getInt("equatorType", 0);
				break;
			case ChatType.MSG_TYPE_PETAL:
				c.successCount = getInt("successCount", 0);
				break;
			case ChatType.MSG_TYPE_UPDATE_CHAT_BG:
				c.roomBgUrl = getString("roomBgUrl");
				break;
			case ChatType.MSG_TYPE_GUARD_GIFT:
				c.chat2MsgCustom = parseChild(new Chat2MsgCustom(), "chat2MsgCustom");
				break;
			// A type with no case here returns the content with every field at its default.
			default:
				break;
		}
		return c;
	}

	/**
	 * Parses the object under key into child. The value may be an object or its JSON text; a
	 * missing or unreadable value gives null.
	 */
	private <T extends JsonParseInterface> T parseChild(T child, String key) {
		// opt gives null for a missing key, so neither branch matches and null is returned.
		Object value = json.opt(key);
		JSONObject obj = null;
		if (value instanceof JSONObject) {
			obj = (JSONObject) value;
		} else if (value instanceof String && ((String) value).length() > 0) {
			try {
				obj = new JSONObject((String) value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (obj == null) {
			return null;
		}
		// The caller's new instance is filled in place and returned, which lets each case keep its
		// concrete type without a cast.
		child.parseJson(obj);
		return child;
	}

	/**
	 * 发送的聊天消息：发送者（只有uid）、目标、类型和内容
	 */
	@Override
	public JSONObject buildJson() {
		try {
			// A new object on each call, so the json stored by a parse is replaced, and keys such
			// as msgId or datetime are not echoed back.
			json = new JSONObject();
			if (user != null) {
				json.put("user", user.buildJson());
			}
			if (to != null) {
				json.put("to", to.buildJson());
			}
			// Only these five flat fields follow the users; the chat2Content bodies, status,
			// fontColor and the effect fields are never sent.
			put("token", token);
			put("targetId", targetId);
			put("msgType", msgType);
			put("type", type);
			put("content", content);
		} catch (JSONException e) {
			// A JSONException is logged and the partly filled object is still returned.
			e.printStackTrace();
		}
		return json;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getFontColor() {
		return fontColor;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setIsSend(boolean isSend) {
		this.isSend = isSend;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public long getUnReadCount() {
		return unReadCount;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public Chat2User getUser() {
		return user;
	}

	public Chat2User getTo() {
		return to;
	}

	public Chat2Content getChat2Content() {
		return chat2Content;
	}
}
