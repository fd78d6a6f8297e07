/*
 * Dispatches socket events, which arrive as broadcasts with the action "socket.get.msg" plus the
 * app's action suffix, on their integer type extra. Most types only notify the MessageListener,
 * and the abnormal-disconnect type also opens AbnormalExitActivity. For chat messages (11002) the
 * MsgData goes to the listener first. handleGiftMessage may then adjust a stored gift count and
 * start TimerUpdateService, and handleChatMessage decides whether to save the message as unread in
 * MessageDao and set an inbox red-point flag.
 */
package com.cn.melritia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.MessageDao;
import com.cn.melritia.activity.AbnormalExitActivity;
import com.cn.melritia.entity.im.Chat2Content;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.AppUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.nineshowslibrary.util.StringUtils;

/**
 * IM接收器
 */
public class IMReceviceBoradcase extends BroadcastReceiver {
    public String actionSuffix;
    private MessageListener listener;

    public IMReceviceBoradcase() {
    }

    public IMReceviceBoradcase(MessageListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (StringUtils.isEmpty(actionSuffix)) {
            actionSuffix = AppUtil.getActionSuffix(context.getApplicationContext());
        }
        if (intent.getAction().equals("socket.get.msg" + actionSuffix)) {
            // A missing type extra yields 0, which matches no case and is ignored.
            int type = intent.getIntExtra("type", 0);
            switch (type) {
                case 13000: {// 服务器停止
                    if (listener != null) {
                        listener.onServerClosed();
                    }
                }
                break;
                case 21000: {// Socket异常断开
                    Intent abnormalIntent = new Intent(context, AbnormalExitActivity.class);
                    // A receiver's context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    abnormalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(abnormalIntent);
                    if (listener != null) {
                        listener.onAbnormalExit();
                    }
                }
                break;
                case 21001: {// 获取uid
                    String uid = intent.getStringExtra("uid");
                    if (listener != null) {
                        listener.onUserIdReceived(uid);
                    }
                }
                break;
                case 21002: {// Socket断开重连了
                    if (listener != null) {
                        listener.onSocketRestored();
                    }
                }
                break;
                case 11002: {// 收到消息回执，即聊天信息
                    MsgData data = (MsgData) intent.getSerializableExtra("msg");
                    if (listener != null) {
                        listener.onMessageReceived(data);
                    }
                    // Both handlers run whether or not a listener is attached.
                    handleGiftMessage(context, data);
                    handleChatMessage(context, data);
                }
                break;
            }
        }
    }

    /**
     * 处理礼物消息
     */
    private void handleGiftMessage(Context context, MsgData data) {
        int type = data.getType();
        if (type == 9990) {// 开奖
            try {
                Chat2Content content = data.getChat2Content();
                String sendId = MelritiaApplication.getUserBaseInfo().getUserId();//自己的id
                // Only the winner's own client changes its count. The stored number for that gift
                // id grows by issuedGiftNum, so 3 stored plus 2 issued stores 5, and then the
                // knapsack refresh is requested.
                if (content.issuedUserId.equals(sendId)) {//中奖者是自己
                    int localGiftNum = MemberPrefs.getInstance(context).getGiftCount(sendId, content.issuedGiftId);
                    MemberPrefs.getInstance(context).setGiftCount(sendId, content.issuedGiftId, localGiftNum + content.issuedGiftNum);
                    startTimerUpdate(context, "com.cn.get.gift.info.knapsack");
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        } else if (type == 8995) {
            // Type 8995 requests the base gift-info refresh without touching stored counts.
            startTimerUpdate(context, "com.cn.get.gift.info.base");
        }
    }

    /**
     * 处理聊天信息，未读数目
     */
    public void handleChatMessage(Context context, MsgData data) {
        try {
            int type = data.getType();
            // While LiveActivity or RandomLiveActivity is running, only type 9999 continues; every
            // other type returns unsaved.
            if ((MelritiaApplication.getInstance().isActivityRunning("com.cn.melritia.activity.LiveActivity")
                    || MelritiaApplication.getInstance().isActivityRunning("com.cn.melritia.activity.RandomLiveActivity"))
                    && type != 9999) {//直播间内，邀请礼物除外
                return;
            }
            String myUserId = MelritiaApplication.getUserBaseInfo().getUserId();
            // senderId defaults to the empty string when data.user is null, so the comparisons
            // below never call a method on a null senderId.
            String senderId = "";
            if (data.user != null) {
                senderId = data.user.userId;
            }
            String targetId = data.targetId;
            // Skips messages the user sent, messages not addressed to the user, and any where the
            // user's or the sender's id contains "pesudo".
            if (myUserId.contains("pesudo") || senderId.equals(myUserId)
                    || senderId.contains("pesudo")
                    || !targetId.equals(myUserId)) {
                return;
            }
            if (type == 1000 || type == 3 || type == 4) {// 1000 群通知
                return;
            }
            // Messages that reach this point are marked as received and unread before saving.
            data.setIsSend(false);
            data.setIsRead(false);
            // Types 0, 13 and 9999 are saved with category 0 and set the inbox-notice red point.
            // Type 1 with msgType 1, or type 9, is saved with category 1 and sets the chat red
            // point. Because && binds tighter than ||, type 9 qualifies whatever its msgType, and
            // all other types are dropped.
            if (type == 0 || type == 13 || type == 9999) {// 站内消息 && 管理消息 && 邀请礼物
                MemberPrefs.getInstance(context).setFlag("isShowInboxNoticeRedPoint", true);
                new MessageDao(context).saveMessage(data, 0, myUserId);
            } else if (type == 1 && data.getMsgType() == 1 || type == 9) {// type==1&&msgType==1聊天信息(普通聊天消息) || type==9关注信息
                MemberPrefs.getInstance(context).setFlag("isShowInboxChatRedPoint", true);
                new MessageDao(context).saveMessage(data, 1, myUserId);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 启动TimerUpdateService
     */
    public void startTimerUpdate(Context context, String actinName) {
        // The given name becomes the key of a boolean extra set to true, and no other data is
        // passed to TimerUpdateService.
        Intent intent = new Intent(context, TimerUpdateService.class);
        intent.putExtra(actinName, true);
        context.startService(intent);
    }

    public interface MessageListener {
        /**
         * 服务器停止
         */
        public void onServerClosed();

        /**
         * 接收到了新的消息
         */
        public void onMessageReceived(MsgData messageInfo);

        /**
         * 接收到了新的uid
         */
        public void onUserIdReceived(String uid);

        /**
         * 后台被系统回收了，而没有正常退出
         */
        public void onAbnormalExit();

        /**
         * Socket断开，重连了
         */
        public void onSocketRestored();
    }
}
