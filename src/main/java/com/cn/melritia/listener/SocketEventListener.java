package com.cn.melritia.listener;

import com.cn.melritia.entity.im.forsocket.MsgData;

/**
 * Implemented by the live room activity: the room messages of the IM socket that the chat
 * fragment hands over to it.
 */
public interface SocketEventListener {

	/** Red rain (9997). */
	void onRedRain(MsgData msgData);

	/** Full-screen effects (red packet with effect, 9991, 9992, 9995). */
	void onSpecialEffect(MsgData msgData);

	/** A user with a car entered (type 4). */
	void onCarEntered(MsgData msgData);

	/** A message for the runway (scrolling notice). */
	void onRunwayMessage(MsgData msgData);

	/** The anchor's peach matured (type 18). */
	void onAnchorMature();

	void onGiftEffect(MsgData msgData);

	/** Every gift with an id (type 5). */
	void onGiftMessage(MsgData msgData);

	void onComboGift(MsgData msgData);

	void onGuardBought(int guardType);

	/** The current user won with a lucky gift (type 25). */
	void onLuckyGiftWon(MsgData msgData);

	/** Another user won with a lucky gift (type 25). */
	void onOtherLuckyGift(MsgData msgData);

	/** A user or the anchor reached a new level (type 26). */
	void onUserUpgrade(MsgData msgData);

	/** 9996: the chat background changed. */
	void onChatBackgroundChanged(MsgData msgData);

	/** 9994: the viewers changed. */
	void onViewersChanged(MsgData msgData);

	/** 9993: the medals changed. */
	void onMedalsChanged(MsgData msgData);

	/** 28: peach update. */
	void onPeachUpdate(MsgData msgData);

	void onPanelIdle();

	void refreshRedPacket();

	void refreshChatList();

	void hideGiftEffect();

	void refreshMedals();

	void onChatRelay(String userId, String content, int imMsgType, String msgColor);
}
