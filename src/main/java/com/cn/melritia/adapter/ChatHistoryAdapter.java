/*
 * Reuses ChatMessageAdapter for private-message history, passing every constructor argument
 * straight through and adding no behaviour.
 */
package com.cn.melritia.adapter;

import android.content.Context;

import com.cn.melritia.entity.im.forsocket.MsgData;

import java.util.List;

/**
 * 私信历史记录
 */
public class ChatHistoryAdapter extends ChatMessageAdapter {
    public ChatHistoryAdapter(Context context, String receiverAvatarUrl, String receiverNickname, String receiverId, List<MsgData> msgDataList, ChatActionListener chatActionListener, UserClickCallback userClickCallback) {
        super(context, receiverAvatarUrl, receiverNickname, receiverId, msgDataList, chatActionListener, userClickCallback);
    }
}
