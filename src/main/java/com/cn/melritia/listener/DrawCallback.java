package com.cn.melritia.listener;

import com.cn.melritia.entity.im.ChatHorn;
import com.cn.melritia.entity.im.Chest;
import com.cn.melritia.entity.im.forsocket.MsgData;

/**
 * Implemented by the live room activity: room events that the chat, the act overlay and the
 * room dialogs hand over to it.
 */
public interface DrawCallback {

	/** A car was parked in the room (message type 11). */
	void onCarParked();

	/** A chest was dropped to the current user (message type 14). */
	void showChest(Chest chest);

	/** Someone bought a guard in the room (message type 23). */
	void onGuardChanged();

	/** PK messages 8997 (scores), 8998 (over) and 8999 (feedback). */
	void onCommandMessage(MsgData msgData, int type);

	/** The user tapped a horn message. */
	void showHornDialog(ChatHorn chatHorn);

	/** A user (id, nickname, flag, target id) was tapped in the chat or the guard list. */
	void onUserClick(String userId, String userName, int flag, String targetId);

	/** The current user won gold with a lucky gift. */
	void onLuckyGiftPrize(int prizeGold);

	/** The guard list of the room was loaded. */
	void onGuardLoaded();

	/** Opens the lottery draw. */
	void showDraw();

	/** The draw button of the parking dialog was tapped. */
	void onDrawClick();

	/** Starts a chat to the given user. */
	void sendToChat(String uid, String uname);
}
