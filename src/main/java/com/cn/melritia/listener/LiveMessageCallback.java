package com.cn.melritia.listener;

import com.cn.melritia.entity.im.Chat2Guard;
import com.cn.melritia.entity.im.UserDecorate;
import com.cn.melritia.entity.im.forsocket.MsgData;

import java.util.List;

/**
 * Implemented by the live room activity: passes chat targets and private messages between the
 * public chat and the private chat.
 */
public interface LiveMessageCallback {

	/** Makes the user the target of the private chat. */
	void setChatTarget(String userId, String nickname);

	/** A private message was sent from the public chat. */
	void clearChatTarget();

	/** Opens the private chat with the user. */
	void openPrivateChat(String userId, String nickname, MsgData msgData);

	/** A private message arrived. */
	void addPrivateMessage(MsgData msgData, int msgType, boolean hasFace, List<Chat2Guard> guards, List<UserDecorate> medals);

	/** The private chat changed its target. */
	void onPrivateTargetChanged(String userId, String nickname, MsgData msgData);

	/** A public message was sent from the private chat. */
	void onPublicMessageSent();

	/** Adds the user as a target of both chats and shows the private chat. */
	void addGiveUser(String uid, String uname);

	void setViewerCount(int viewerCount);
}
