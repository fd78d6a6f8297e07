/*
 * Runs the chat panel of a live room: broadcast receivers keyed by socketKey take incoming socket
 * messages, filter them, append them to a capped list shown by ChatMessageAdapter, and pass many
 * message types on to callback interfaces that onAttach casts from the host activity. Outgoing
 * text goes from sendMessage, which applies login, visitor, level and cooldown rules, to
 * sendChatMessage, which builds a MsgData and hands it to SocketManager. One ChatHandler drives
 * every timed task: free-gift polling, send cooldowns, scheduled auto chats and the
 * activity-anchor ranking refresh. onCreate must run before onCreateView, because it sets
 * socketKey, the handler and the room arguments that the views and receivers use, and onDestroy
 * unregisters the receivers and clears the handler queue. The gift and car dialogs are static
 * nested subclasses that reach back into this fragment through getTargetFragment to read and
 * change its shared fields.
 */
package com.cn.melritia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.CarStore;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.activity.GrowingCenterActivity;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.activity.SwitchAccountListActivity;
import com.cn.melritia.activity.UserInfoDetailActivity;
import com.cn.melritia.activity.WebviewActivity;
import com.cn.melritia.adapter.ChatMessageAdapter;
import com.cn.melritia.broadcast.GetGiftInfoResultBReceiver;
import com.cn.melritia.dialog.ActAnchorDialog;
import com.cn.melritia.dialog.ChatPowerDialog;
import com.cn.melritia.dialog.ImInvalidDialog;
import com.cn.melritia.dialog.OperateRoomDialog;
import com.cn.melritia.dialog.RoomMoreSettingDialog;
import com.cn.melritia.dialog.UserInfoDialog;
import com.cn.melritia.entity.ActAnchorDetailsVo;
import com.cn.melritia.entity.ActCurrencyVo;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.Give2UserInfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.MoreInfo;
import com.cn.melritia.entity.OnlineUserInfo;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.RoomOnlineInfo;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.entity.im.Chat2BetweenUserGiveGift;
import com.cn.melritia.entity.im.Chat2Content;
import com.cn.melritia.entity.im.Chat2LuckyGift;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.Chat2UserUpGrade;
import com.cn.melritia.entity.im.ChatHorn;
import com.cn.melritia.entity.im.forsocket.ChatMessage;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.listener.ActionListener;
import com.cn.melritia.listener.DrawCallback;
import com.cn.melritia.listener.FreeGiftListener;
import com.cn.melritia.listener.LiveCallback;
import com.cn.melritia.listener.LiveMessageCallback;
import com.cn.melritia.listener.LoginCallback;
import com.cn.melritia.listener.RedPacketListener;
import com.cn.melritia.listener.RoomActionListener;
import com.cn.melritia.listener.SocketEventListener;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.AppUtil;
import com.cn.melritia.util.AppUtils;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.SpannableUtil;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.DensityUtils;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields and helpers used here without a declaration in this class (inputEdit, maxInputLength,
 * the face-panel and soft-input helpers, showToast, showProgress, initEmoticonViews,
 * initFaceFragment, initData) are inherited from IMBaseFragment.
 */
public class ChatFragment extends IMBaseFragment {
	/**
	 * 免费礼物个数
	 */
	private int freeGiftCount = 0;
	/* 聊天界面需要的一些变量 */
	private List<MsgData> chatMessages = new ArrayList<MsgData>();
	/**
	 * List that shows chatMessages through chatAdapter. addMessage, addCarMessage and the message
	 * receiver keep chatMessages at about 251 entries: whenever the size exceeds 250 they drop the
	 * oldest entry and its adapter cache entry before appending.
	 */
	private ListView messageListView;
	private RelativeLayout inputLayout;
	private ChatMessageAdapter chatAdapter;
	/**
	 * Holds roomId while chatting publicly and a user id while a private target is chosen.
	 * sendMessage compares it with roomId to pick public (msgType 2) or private (msgType 1)
	 * sending.
	 */
	private String chatTargetId;
	private String roomId;// 房间ID
	private String targetUserId;// 主播ID
	private View sendButton;
	private RoomActionListener roomActionListener;
	private RedPacketListener redPacketListener;
	private FreeGiftListener freeGiftListener;
	private DrawCallback giftListener;
	private SocketEventListener socketEventListener;
	private LiveMessageCallback messageSender;
	/**
	 * Static, so every ChatFragment instance shares it. When true, loadActAnchor replaces
	 * anchorRankList with the fetched page and resets nextPage to 2. When false, it appends the
	 * page and advances nextPage.
	 */
	private static boolean isFirstPage = true;
	/**
	 * Maps gift id to gift icon URL. loadGiftData replaces the map and gives the new map to the
	 * adapter. A type-5 message that arrives while the map is empty starts a gift-info fetch.
	 */
	private Map<String, String> giftImageUrls = new HashMap<String, String>();
	private List<Gift> giftList;
	/**
	 * 当前用户的基本信息
	 */
	private UserBaseInfo currentUser;
	private TextView chatTargetText;
	private String anchorNickname;
	private String anchorIcon;
	/**
	 * Gift and car recipients. buildGiveUserList keeps the logged-in user and the anchor at the
	 * head, and private-chat users are appended after them.
	 */
	private List<Give2UserInfo> giveUserList = new ArrayList<Give2UserInfo>();
	/**
	 * After buildGiveUserList this field points at the same list object as giveUserList, so
	 * anything added here also appears in giveUserList.
	 */
	private List<Give2UserInfo> giveUserCandidates = new ArrayList<Give2UserInfo>();
	private String targetUserLevel;
	private String targetAnchorLevel;
	private FrameLayout giftLayout;
	private RelativeLayout privateChatLayout;
	private RelativeLayout otherLayout;
	private TextView privateChatChoice;
	private LinearLayout privateChatList;
	private CheckBox privateChatCheckBox;
	private ListView privateChatListView;
	/**
	 * Set to 1 only while the code changes privateChatCheckBox itself, so that the checked-change
	 * listener does not show its hint toast. It is put back to 0 right afterwards.
	 */
	int privateChatMode = 0;
	private ImageView giftButton;// 手动点击礼物按钮
	private ImageView luckyGiveImage;
	private TextView luckyGiveCount;
	private LinearLayout luckyGiveLayout;
	private ImageView moreButton;
	/* 广播接收器 */
	public String socketKey;// socket广播标识
	/**
	 * Registered in onCreate for the action "socket.get.msg" plus socketKey. socketKey is the
	 * suffix from AppUtil.getActionSuffix and is added to the socket action strings both when
	 * registering and when matching.
	 */
	private ChatMsgReceiver chatMsgReceiver;
	private SendStateReceiver sendStateReceiver;
	private CarUpdateReceiver carUpdateReceiver;
	private BroadcastReceiver orderCallbackReceiver;
	private GetGiftInfoResultBReceiver giftInfoReceiver;
	private ImageView freeGiftButton;
	/**
	 * Seeded in onCreate with two fixed entries, an "all" entry whose user id is roomId and an
	 * entry for the anchor. Only the user object of each entry is read.
	 */
	private List<MsgData> chatUserList;// 聊天对象列表，内容为MsgData，但只用到了user对象
	private HashMap<String, String> userNicknames;// 聊天对象昵称
	private Chat2User selectedUser;// 选择的聊天对象用户
	private Gift selectedGift;// 选择的礼物
	/**
	 * Number of units that the quick-give button (luckyGiveLayout) sends. RoomGiftFragment updates
	 * it when a gift is selected.
	 */
	private int selectedGiftCount = 1;
	private GiftFragment giftFragment;
	private CarFragment carFragment;
	private TextView freeGiftTip;// 免费礼物数提示

	/* 任务轮询 */

	private final static int TASK_ADD_MESSAGE = 1;
	/**
	 * Message codes for ChatHandler. cancelScheduledMessages removes each of them, and
	 * TASK_REFRESH_ACTANCHOR uses the separate value 29.
	 */
	private final static int CHAT_FREE_GIFT = 2;
	private final static int TASK_FREE_GIFT = 3;
	private final static int TASK_CHAT_SYSTEM = 4;
	private final static int TASK_VISITOR_FORBIDDEN = 5;// 游客发言禁止时长
	private final static int TASK_REFRESH_GOLD = 6;
	private final static int TASK_REQUEST_AT = 7;
	private final static int TASK_AUTO_CHAT = 8;
	private final static int TASK_FORBIDDEN_TIME = 9;
	private final static int TASK_REFRESH_ACTANCHOR = 29;
	/**
	 * Holds the page returned by the latest loadActAnchor call. That page is either assigned as
	 * anchorRankList or appended to it.
	 */
	List<ActAnchorDetailsVo> latestAnchorRank = new ArrayList<ActAnchorDetailsVo>();
	private String actAnchorMsg;
	/**
	 * Rank page size. With pageSize 30, a reported count of 61 gives totalPages 3: 61 / 30 = 2,
	 * and the remainder 1 adds one page.
	 */
	private int pageSize = 30;
	private int nextPage = 1;
	private ChatHandler messageHandler;
	/**
	 * Each flag lets its frame animation in startAnchorAnimation start only once for the life of
	 * the fragment.
	 */
	boolean firstAnimPending = true;// 第一个动画
	boolean secondAnimPending = true;// 第二个动画

	/**
	 * 活动主播
	 */
	private ImageView actAnchorImage;
	/**
	 * Shows totalReceives. addAnchorReceives adds gift prices to the value locally, and
	 * loadActAnchor overwrites it with the server total.
	 */
	private TextView actAnchorSum;
	private AnimationDrawable anchorAnimation;
	private AnimationDrawable anchorAnimation2;
	private View actAnchorLayout;
	/**
	 * startAnchorAnimation compares this sum with 19999999 to choose between the two animations.
	 */
	private long totalReceives = 0L;
	private int totalPages = 1;
	private ActAnchorDialog actAnchorDialog;
	private List<ActAnchorDetailsVo> anchorRankList;// 活动主播排行
	/**
	 * Price sums for user ids that are not in anchorRankList. addAnchorReceives compares them with
	 * the last ranked entry to decide whether page 1 must be reloaded.
	 */
	private HashMap<String, Integer> anchorReceiveCounts;
	public DisplayImageOptions avatarOptions;
	public DisplayImageOptions addIconOptions;
	private LiveCallback panelListener;
	private ActionListener loginRequiredListener;
	private LoginCallback dialogListener;

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, so the
	 * exception is caught and printed, and onDestroy goes on to its other cleanup.
	 */
	private void unregisterSendStateReceiver() {
		try {
			getActivity().unregisterReceiver(sendStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ImInvalidDialog tipDialog;

	/**
	 * Built lazily and then reused. Several auth-related send errors call this method, and the
	 * isShowing check keeps repeated broadcasts from stacking dialogs. Confirming calls
	 * dialogListener.reLogin.
	 */
	private void showTipDialog() {
		if (tipDialog == null) {
			tipDialog = new ImInvalidDialog(getActivity(), R.style.Theme_dialog,
					new ImInvalidDialog.ImInvalidCallback() {
						@Override
						public void onConfirm() {
							if (null != dialogListener) {
								dialogListener.reLogin();
							}
						}
					});
		}
		if (!tipDialog.isShowing()) {
			tipDialog.show();
		}
	}

	/**
	 * Builds a local-only notice (msgType 2, type 27) that shows the user's current nickname
	 * ("您当前昵称：" followed by currentUser's nickname). It gets a fresh id from DateUtil.createMsgId
	 * so it has its own adapter cache key. The sender nickname comes from the prefs, while the
	 * text uses currentUser.
	 */
	private MsgData buildNicknameHintMessage() {
		MsgData msgData = new MsgData();
		msgData.user = new Chat2User();
		msgData.setMsgId(DateUtil.createMsgId());
		msgData.user.userId = currentUser.getUserId();
		msgData.user.avatar = currentUser.getIcon();
		msgData.user.nickname = UserInfoPrefs.getInstance(getActivity()).getString("nickname");
		msgData.token = MelritiaApplication.getSession().getToken();
		msgData.targetId = chatTargetId;
		msgData.msgType = 2;
		msgData.type = 27;
		msgData.user.carId = 0;
		msgData.user.userLevel = "V" + UserInfoPrefs.getInstance(getActivity()).getInt("level");
		msgData.user.anchorLevel = "S" + UserInfoPrefs.getInstance(getActivity()).getInt("anchorLevel");
		msgData.user.userType = 2;
		msgData.content = "您当前昵称：" + currentUser.getNickName();
		return msgData;
	}

	private String[] visitorChatTexts;
	private List<Double> randomWeights = new ArrayList<Double>();

	/**
	 * Loads the preset visitor phrases. The three weights 0.35, 0.3 and 0.35 add up to 1.0, and
	 * pickWeightedIndex uses them to choose an index from 0 to 2, so the resource array needs at
	 * least three entries.
	 */
	private void initVisitorChat() {
		visitorChatTexts = getResources().getStringArray(R.array.visitor_chat_array);
		randomWeights.add(Double.valueOf(0.35D));
		randomWeights.add(Double.valueOf(0.3D));
		randomWeights.add(Double.valueOf(0.35D));
	}

	/**
	 * Must run after initVisitorChat, because visitorChatTexts is null until then.
	 */
	private String pickVisitorText() {
		int randomIndex = AppInfoUtil.pickWeightedIndex(randomWeights);
		return visitorChatTexts[randomIndex];
	}

	/**
	 * True when the stored level is below 1 and the stored uid is not the anchor id. For example,
	 * level 0 with uid "a" in a room whose targetUserId is "b" returns true, while the anchor
	 * chatting in their own room returns false. Any exception is logged and gives false.
	 */
	private boolean isRestrictedUser() {
		boolean result = false;
		try {
			int level = UserInfoPrefs.getInstance(getActivity()).getInt("level");
			String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
			if ((level < 1) && (!targetUserId.equals(uid))) {
				result = true;
			}
			Logger.debug(result, level, targetUserId, uid);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return result;
	}

	/**
	 * Chest messages (type 14) whose gift type is 5, 8, 9 or 10 are kept out of the chat list by
	 * the message receiver.
	 */
	private boolean isSpecialType(int type) {
		return (type == 5) || (type == 9) || (type == 8) || (type == 10);
	}

	/**
	 * Rate and length gate for restricted users. Empty input returns false without a toast. For
	 * example, a 12-character trimmed text is over maxInputLength2 (10) and is rejected with a
	 * toast and the first-charge popup. Text sent while canSendMessage is false is rejected the
	 * same way.
	 */
	private boolean checkSendable() {
		boolean success = false;
		try {
			String content = inputEdit.getText().toString().trim();
			if (!StringUtils.isEmpty(content)) {
				if (maxInputLength2 < content.length()) {
					showToast(R.string.vulgarPeople_maxCountMsg_hint);
					showInputHint();
				} else if (!canSendMessage) {
					showToast(R.string.vulgarPeople_interval_hint);
					showInputHint();
				} else {
					success = true;
				}
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}

		return success;
	}

	/**
	 * Length limit used only by checkSendable. It is separate from the inherited maxInputLength
	 * that the Enter-key handler checks.
	 */
	private int maxInputLength2 = 10;// 限制输入的最大长度
	/**
	 * The message receiver clears this when the user's own V0-level message comes back, and
	 * TASK_FORBIDDEN_TIME sets it to true again 10 seconds later.
	 */
	private boolean canSendMessage = true;
	/**
	 * Cleared for 20 seconds after a visitor's own message comes back. sendMessage then refuses
	 * visitor messages and asks for login.
	 */
	private boolean visitorCanSend = true;// 游客是否可以发言

	/**
	 * A static class holding a WeakReference, so delayed messages in the queue do not keep a
	 * destroyed fragment alive. Messages that arrive after the fragment has been collected are
	 * ignored.
	 */
	private static class ChatHandler extends Handler {
		WeakReference<ChatFragment> fragmentRef;

		public ChatHandler(ChatFragment fragment) {
			this.fragmentRef = new WeakReference<ChatFragment>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			ChatFragment fragment = fragmentRef.get();
			if (fragment != null) {
				switch (message.what) {
				case TASK_ADD_MESSAGE:
					// arg1 is the number of adds still to do. For example, repeat 3 adds the
					// message now and reschedules it with 2 after 700 ms, then again with 1, so
					// the message is added 3 times in total.
					int repeat = message.arg1;
					MsgData msg = (MsgData) message.obj;
					fragment.addMessage(msg);
					if (repeat > 1) {
						fragment.scheduleMessage(msg, repeat - 1);
					}
					break;
				case CHAT_FREE_GIFT:
					fragment.loadFreeGiftCount(false);
					break;
				case TASK_FREE_GIFT:
					fragment.pollFreeGiftCount();
					break;
				case TASK_CHAT_SYSTEM:
					// Handled the same way as TASK_AUTO_CHAT, except that the visitor
					// private-chat-room mark is not set.
					fragment.sendAutoChat(message.obj.toString());
					break;
				case TASK_AUTO_CHAT:
					fragment.sendAutoChat(message.obj.toString());
					try {
						// Marks the room for logged-out users after an auto chat is shown. On a
						// later visit sendDefaultMessages reads this mark and does not schedule
						// the logged-out auto chats again.
						if (!MemberPrefs.getInstance(fragment.getContext()).getIfUserLogin()) {
							MemberPrefs.getInstance(fragment.getActivity()).setPrivateChatRoom(fragment.roomId);
						}
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
					break;
				case TASK_VISITOR_FORBIDDEN:
					fragment.visitorCanSend = true;
					break;
				case TASK_REFRESH_GOLD:
					fragment.refreshGoldAndCars();
					break;
				case TASK_REQUEST_AT:
					fragment.requestRoomOnline();
					break;
				case TASK_FORBIDDEN_TIME:
					fragment.canSendMessage = true;
					break;
				case TASK_REFRESH_ACTANCHOR:
					// Sets the static page flag again so that the periodic reload replaces the
					// rank list instead of appending to it.
					isFirstPage = true;
					fragment.loadActAnchor(1);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Called from onDestroy. The final removeCallbacksAndMessages(null) clears every pending
	 * message and Runnable on this handler, including any codes not listed above it.
	 */
	private void cancelScheduledMessages() {

		messageHandler.removeMessages(CHAT_FREE_GIFT);
		messageHandler.removeMessages(TASK_FREE_GIFT);
		messageHandler.removeMessages(TASK_ADD_MESSAGE);
		messageHandler.removeMessages(TASK_CHAT_SYSTEM);
		messageHandler.removeMessages(TASK_VISITOR_FORBIDDEN);
		messageHandler.removeMessages(TASK_REFRESH_GOLD);
		messageHandler.removeMessages(TASK_REQUEST_AT);
		messageHandler.removeMessages(TASK_AUTO_CHAT);
		messageHandler.removeMessages(TASK_FORBIDDEN_TIME);
		messageHandler.removeMessages(TASK_REFRESH_ACTANCHOR);
		messageHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Self-rescheduling poll. The next run is queued 120 s ahead before the request is made, so
	 * polling continues even when a request fails. A request is made only for logged-in users
	 * holding fewer than 8 free gifts. Status 0 adds one gift locally, status 3022 forces a full
	 * reload through loadFreeGiftCount(true), and any other status is only logged.
	 */
	private void pollFreeGiftCount() {
		messageHandler.removeMessages(TASK_FREE_GIFT);
		messageHandler.sendMessageDelayed(messageHandler.obtainMessage(TASK_FREE_GIFT), 120000L);
		if ((MemberPrefs.getInstance(getActivity()).getIfUserLogin()) && (freeGiftCount < 8)) {
			String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
			String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
			ApiClient.getInstance(getContext()).requestFreeGiftState(uid, sessionId, new ResponseCallback() {
				@Override
				public void onFailure() {
					Logger.debug("更新免费礼物个数失败===onFail");
				}

				@Override
				public void onSuccess(Object... args) {
					try {
						String str = (String) args[0];
						Result result = (Result) JsonUtil.parseJSonObject(Result.class, str);
						if (result == null) {
							Logger.debug("更新免费礼物个数失败===null");
						} else if (result.status == 0) {
							freeGiftCount += 1;
							updateFreeGiftTip();
							if (freeGiftListener != null) {
								freeGiftListener.onFreeGiftCountChanged(freeGiftCount);
							}
						} else if (result.status == 3022) {
							if (freeGiftCount < 8) {
								loadFreeGiftCount(true);
							}
						} else {
							Logger.debug("更新免费礼物个数失败", result.decr);
						}
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
				}
			});
		}
	}

	private void addMessage(MsgData msgData) {// 添加一条本地聊天信息
		// Cap check: when the size exceeds 250, the oldest message and its adapter cache entry are
		// removed before the append, so the list stays at about 251 entries.
		if (chatMessages.size() > 250) {
			MsgData oldestMsg = (MsgData) chatMessages.get(0);
			chatAdapter.messageCache.remove(oldestMsg.getMsgId());
			chatMessages.remove(0);
		}
		chatMessages.add(msgData);
		refreshMessageList();
	}

	private void scheduleMessage(MsgData msgData, int repeat) {
		// Posts TASK_ADD_MESSAGE with the repeat count in arg1. ChatHandler calls addMessage and,
		// while the count is above 1, comes back here with the count minus one, so each repeat is
		// 700 ms after the previous one.
		messageHandler.sendMessageDelayed(messageHandler.obtainMessage(TASK_ADD_MESSAGE, repeat, 0, msgData), 700);
	}

	public void sendChatMessage(String content, Gift gift, int msgType, int type, String targetId) {
		Logger.debug("sendText2Socket", msgType);
		// Content must not be null, because length() is called on it. A message is sent only when
		// the content is non-empty or a gift is given. funID 11001 marks the payload as a chat
		// message for SocketManager.
		if ((content.length() > 0) || (gift != null)) {
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setfunID(11001);
			MsgData msgData = new MsgData();
			msgData.user = new Chat2User();
			msgData.user.userId = currentUser.getUserId();
			msgData.user.avatar = currentUser.getIcon();
			msgData.user.nickname = currentUser.getNickName();
			msgData.token = MelritiaApplication.getSession().getToken();
			msgData.targetId = targetId;
			msgData.msgType = msgType;
			msgData.type = type;
			msgData.content = content;
			msgData.user.userLevel = "V" + UserInfoPrefs.getInstance(getActivity()).getInt("level");
			msgData.user.anchorLevel = "S" + UserInfoPrefs.getInstance(getActivity()).getInt("anchorLevel");
			msgData.user.userType = 2;
			chatMessage.setData(msgData);
			SocketManager.getInstance(getActivity().getApplicationContext()).sendMessage(chatMessage);
			// msgType 1 is what sendMessage uses for a user target. After such a send the panels
			// close, the activity is told the target and then the @ mention is cleared, and
			// chatTargetId goes back to roomId, so each private message returns the user to public
			// chat.
			if (1 == msgType) {
				hideFacePanel();
				hideSoftInput();
				if (panelListener != null) {
					panelListener.onPanelsHidden();
				}
				if ((selectedUser != null) && (!StringUtils.isEmpty(selectedUser.getUserId()))) {
					messageSender.setChatTarget(selectedUser.getUserId(), selectedUser.getNickname());
				}
				messageSender.clearChatTarget();//清除@
				chatTargetText.setText(getContext().getString(R.string.chat_all));
				privateChatChoice.setText(chatTargetText.getText());
				chatTargetId = roomId;
			}
		}
	}

	/**
	 * Adds a local car-gift notice (msgType 1, type 9) addressed to the recipient, with giveCarId
	 * in chat2Content. The message is only added to the list and is never passed to SocketManager.
	 * It uses the same 250-entry cap as addMessage.
	 */
	private void addCarMessage(String toUserId, String toNickname, int carId) {
		MsgData msgData = new MsgData();
		msgData.user = new Chat2User();
		msgData.setMsgId(DateUtil.createMsgId());
		msgData.user.userId = currentUser.getUserId();
		msgData.user.avatar = currentUser.getIcon();
		msgData.user.nickname = UserInfoPrefs.getInstance(getActivity()).getString("nickname");
		msgData.token = MelritiaApplication.getSession().getToken();
		msgData.targetId = chatTargetId;
		msgData.msgType = 1;
		msgData.type = 9;
		msgData.user.carId = carId;
		msgData.user.userLevel = "V" + UserInfoPrefs.getInstance(getActivity()).getInt("level");
		msgData.user.anchorLevel = "S" + UserInfoPrefs.getInstance(getActivity()).getInt("anchorLevel");
		msgData.user.userType = 2;
		msgData.to = new Chat2User();
		msgData.to.setUserId(toUserId);
		msgData.to.setNickname(toNickname);
		msgData.content = "赠送了辆座驾给你";
		msgData.chat2Content = new Chat2Content();
		msgData.chat2Content.giveCarId = carId;
		if (chatMessages.size() > 250) {
			MsgData oldestMsg = (MsgData) chatMessages.get(0);
			chatAdapter.messageCache.remove(oldestMsg.getMsgId());
			chatMessages.remove(0);
		}
		chatMessages.add(msgData);
		refreshMessageList();
	}

	private void addAnchorReceives(String userId, int price) {// 礼物计入主播贡献榜
		// 当礼物总数超过主播贡献榜第五位时，刷新贡献榜
		isFirstPage = true;
		try {
			startAnchorAnimation();
			totalReceives += price;
			actAnchorSum.setText(String.valueOf(totalReceives));
			if (anchorRankList == null) {
				anchorRankList = new ArrayList<ActAnchorDetailsVo>();
			}
			int target = -1;
			// Adds the price to the matching entry. If the entry now exceeds the one above it,
			// target becomes -2, the list is re-sorted and the loop stops. Otherwise target holds
			// the entry's index. For example, counts [500, 300, 200] and a price of 150 for index
			// 2 give 350, which is more than 300, so the list becomes [500, 350, 300].
			for (int i = 0; i < anchorRankList.size(); i++) {
				ActAnchorDetailsVo details = anchorRankList.get(i);

				long updateIncome = details.getReceivesNum() + price;
				if (userId.equals(details.getUserId())) {
					anchorRankList.get(i).setReceivesNum(updateIncome);
					if ((i != 0) && (i < anchorRankList.size()) && (updateIncome > anchorRankList.get(i - 1).getReceivesNum())) {
						target = -2;
						Collections.sort(anchorRankList, new ReceivesNumComparator());
						break;
					}
					target = i;
				}
			}
			Logger.debug("updateActAnchorList", target);
			// When the user is not ranked, their price sum is kept in anchorReceiveCounts. Page 1
			// is reloaded when the list is empty, holds fewer than 5 entries, or the user's sum
			// now exceeds the last entry's count.
			if (target == -1) {
				int local = price;
				if (anchorReceiveCounts.containsKey(userId)) {
					local += anchorReceiveCounts.get(userId);
				}

				if (anchorRankList.size() > 0) {
					if (anchorRankList.size() < 5) {
						loadActAnchor(1);
					} else if (local > anchorRankList.get(anchorRankList.size() - 1).getReceivesNum()) {
						loadActAnchor(1);
					}
				} else {
					loadActAnchor(1);
				}
				anchorReceiveCounts.put(userId, local);
			} else if (target == -2) {
				if (actAnchorDialog != null) {
					actAnchorDialog.updateAnchors(anchorRankList, actAnchorMsg);
				}
			} else if (actAnchorDialog != null) {
				actAnchorDialog.updateAnchorsNotify(anchorRankList, target, actAnchorMsg);
			}

		} catch (Exception e) {
			Logger.error(e.getMessage());
		}

	}

	private void loadFreeGiftCount(boolean force) {
		// The tip is always updated first. Without force, a positive balance returns early.
		// Otherwise the method reschedules itself every 30 s, so a user with 0 free gifts keeps
		// polling until the room-enter reply reports a positive freeGiftUserSum, which then
		// replaces the local count.
		updateFreeGiftTip();// 显示当前免费礼物个数
		if ((!force) && (freeGiftCount > 0)) {
			return;
		}
		messageHandler.removeMessages(CHAT_FREE_GIFT);
		messageHandler.sendMessageDelayed(messageHandler.obtainMessage(CHAT_FREE_GIFT), 30000L);
		if (MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
			String str1 = UserInfoPrefs.getInstance(getActivity()).getString("uid");
			String str2 = MemberPrefs.getInstance(getActivity()).getSessionId();
			ApiClient.getInstance(getActivity()).requestRoomEnter(str1, targetUserId, roomId, str2, new ResponseCallback() {
				@Override
				public void onFailure() {
					Logger.debug("获取免费礼物个数失败===onFail");
				}

				@Override
				public void onSuccess(Object... args) {
					try {
						String str = (String) args[0];
						Logger.debug(str);
						Result result = (Result) JsonUtil.parseJSonObject(Result.class, str);
						OnlineUserInfo onlineInfo = (OnlineUserInfo) JsonUtil.parseJSonObject(OnlineUserInfo.class, str);
						if ((result != null) && (result.status == 0)) {
							if (onlineInfo != null) {
								freeGiftCount = onlineInfo.getFreeGiftUserSum();
								updateFreeGiftTip();
								if (freeGiftListener != null) {
									freeGiftListener.onFreeGiftCountChanged(freeGiftCount);
								}
							}
						} else {
							Logger.debug("获取免费礼物个数失败", result);
						}
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}

				}
			});
		}
	}

	private void startAnchorAnimation() {
		// Below 19,999,999 the first animation plays, and at or above it the second one does. For
		// example, a total of 20,000,000 starts list_act_anchor2. Each animation starts at most
		// once because its pending flag is then cleared.
		if (totalReceives < 19999999L) {
			if (firstAnimPending) {
				actAnchorImage.setImageResource(R.drawable.list_act_anchor);
				anchorAnimation = (AnimationDrawable) actAnchorImage.getDrawable();
				anchorAnimation.start();
				firstAnimPending = false;
			}
		} else if (secondAnimPending) {
			actAnchorImage.setImageResource(R.drawable.list_act_anchor2);
			anchorAnimation2 = (AnimationDrawable) actAnchorImage.getDrawable();
			anchorAnimation2.start();
			secondAnimPending = false;
		}
	}

	private void showRechargeDialog() {
		// Records an analytics event when the dialog is shown and another one just before the user
		// goes to recharge.
		MobclickAgent.onEvent(getActivity(), "show_chatRecharge_dialog");
		new ChatPowerDialog(getContext(), R.style.Theme_dialog, new ChatPowerDialog.RechargeListener() {
			@Override
			public void onBeforeRecharge() {
				MobclickAgent.onEvent(getActivity(), "chat_to_recharge");
			}
		}).show();
	}

	public static ChatFragment newInstance(int chatType, String roomId, String targetId, String anchorNickname, String targetUserLevel,
			String targetAnchorLevel, String anchorIcon) {
		// The bundle keys, including the spelling "anchorNikename", must match the ones onCreate
		// reads. chatType is stored, but onCreate reads it and discards the value.
		ChatFragment chatFragment = new ChatFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("chatType", chatType);
		bundle.putString("roomId", roomId);
		bundle.putString("targetId", targetId);
		bundle.putString("anchorNikename", anchorNickname);
		bundle.putString("targetUserlevel", targetUserLevel);
		bundle.putString("targetAnchorlevel", targetAnchorLevel);
		bundle.putString("anchorIcon", anchorIcon);
		chatFragment.setArguments(bundle);
		return chatFragment;
	}

	/**
	 * 显示礼物对话框
	 */
	public void showGiftDialog(int selectPosition, String receiveUserId, String receiveUserName) {
		// Closes the input panels and creates RoomGiftFragment once, with this fragment as its
		// target. Any fragment already tagged "giftDialog" is removed in the same transaction. The
		// dialog is shown, with fresh arguments, only when it is not already added, visible or
		// being removed, and the gold balance is then refreshed. addGiveUser passes position 0 for
		// the anchor and 4 for any other recipient.
		closePanels();
		if (giftFragment == null) {
			giftFragment = new RoomGiftFragment();
			giftFragment.setTargetFragment(this, 0);
		}
		FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
		Fragment localFragment = getFragmentManager().findFragmentByTag("giftDialog");
		if (localFragment != null)
			localFragmentTransaction.remove(localFragment);
		localFragmentTransaction.addToBackStack(null);
		if (!giftFragment.isAdded() && !giftFragment.isVisible() && !giftFragment.isRemoving()) {
			Bundle bundle = new Bundle();
			bundle.putInt("freeGiftUserSum", this.freeGiftCount);
			bundle.putString("targetId", this.targetUserId);
			bundle.putString("roomId", this.roomId);
			bundle.putInt("selectPosition", selectPosition);
			bundle.putString("receiveUserId", receiveUserId);
			bundle.putString("receiveUserName", receiveUserName);
			giftFragment.setArguments(bundle);
			giftFragment.show(localFragmentTransaction, "giftDialog");
			this.refreshGoldAndCars();
		}
	}

	/**
	 * 在直播间界面显示选中的礼物
	 */
	public void showSelectedGift(Gift gift) {
		try {
			// An empty gift id is ignored. An icon found in the application's disk cache under the
			// gift's URL is used directly. Otherwise ImageLoader fetches the icon and shows the
			// add-icon placeholder while it loads.
			if ("".equals(gift.getGiftId())) {
				return;
			}
			Bitmap bitmap = MelritiaApplication.getInstance().diskCache.get(giftImageUrls.get(gift.getGiftId()));
			if (bitmap != null) {
				luckyGiveImage.setImageBitmap(MelritiaApplication.getInstance().diskCache.get(giftImageUrls.get(gift.getGiftId())));
			} else {
				ImageLoader.getInstance().displayImage(giftImageUrls.get(gift.getGiftId()), luckyGiveImage, addIconOptions);
			}
			luckyGiveCount.setText("x" + selectedGiftCount);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * 禁言、踢人等房间相关的操作调用
	 *
	 * @param viewerId
	 */
	public void operateViewer(String viewerId, int operateType) {
		// Calls the gag API and shows a progress indicator that both callbacks hide. operateType 0
		// is shown as gag, 1 as kick and anything else as cancel gag, and GagCallback passes 2 for
		// cancel gag. The toast reports success on status 0, the server's decr text on other
		// statuses, and a generic failure when the reply does not parse.
		String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
		String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();
		String token = MemberPrefs.getInstance(getActivity()).getToken();
		showProgress(true);
		ApiClient.getInstance(getActivity()).requestGagUser(uid, sessionId, token, viewerId, roomId, operateType, new ResponseCallback() {
			@Override
			public void onFailure() {
				showProgress(false);
			}

			@Override
			public void onSuccess(Object... args) {
				showProgress(false);
				String str = (String) args[0];
				Result localResult = (Result) JsonUtil.parseJSonObject(Result.class, str);
				try {
					String operateTypeString;
					if (operateType == 0) {
						operateTypeString = getString(R.string.viewer_gag);
					} else if (1 == operateType) {
						operateTypeString = getString(R.string.viewer_kick);
					} else {
						operateTypeString = getString(R.string.viewer_cancelGag);
					}

					if (localResult == null) {
						showToast(String.format(getString(R.string.operateRoom_dialog_fail_toast), operateTypeString));
					} else if (localResult.status == 0) {
						showToast(String.format(getString(R.string.operateRoom_dialog_succeed_toast), operateTypeString));
					} else {
						showToast(localResult.decr);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}

			}
		});
	}

	/**
	 * 用户卡片的赠送礼物，私聊等操作调用
	 */
	public void showUserCard(String userId, String nickname, int level, String icon) {
		// Closes the input panels first. Ids containing "pesudo" open no card. The card's
		// callbacks open the detail page, start gag, cancel-gag or kick dialogs, switch to private
		// chat, open the growth page or start gift giving.
		hideFacePanel();
		hideSoftInput();
		if (panelListener != null) {
			panelListener.onPanelsHidden();
		}
		if (!StringUtils.isEmpty(userId)) {
			if (userId.contains("pesudo")) {
			} else {
				new UserInfoDialog(getActivity(), R.style.Theme_dialog, userId, roomId, nickname, icon, avatarOptions, new UserInfoDialog.UserActionListener() {

					@Override// 查看详细资料
					public void onDetailedInfo(String userId, Anchorinfo anchorinfo) {
						Intent intent = new Intent(getActivity(), UserInfoDetailActivity.class);
						if (anchorinfo != null) {
							intent.setExtrasClassLoader(Anchorinfo.class.getClassLoader());
							intent.putExtra("anchorinfo", anchorinfo);
						}
						intent.putExtra("userId", userId);
						startActivity(intent);
					}

					@Override// 禁言
					public void onGag(String userId, String nickname) {
						// OperateRoomDialog uses its own codes (0 gag, 1 cancel gag, 2 kick).
						// GagCallback maps its methods to operateViewer's codes, which differ for
						// kick and cancel gag.
						new OperateRoomDialog(getActivity(), R.style.Theme_dialog, userId, nickname, 0, new GagCallback()).show();
					}

					@Override
					public void onCancelGag(String userId, String nickname) {
						new OperateRoomDialog(getActivity(), R.style.Theme_dialog, userId, nickname, 1, new GagCallback()).show();
					}

					@Override
					public void onKick(String userId, String nickname) {
						new OperateRoomDialog(getActivity(), R.style.Theme_dialog, userId, nickname, 2, new GagCallback()).show();
					}

					@Override
					public void onPrivateChat(String userId, String nickname) {
						if (!StringUtils.isEmpty(userId)) {
							MsgData msgData = new MsgData();
							msgData.user = new Chat2User();
							msgData.user.setUserId(userId);
							msgData.user.setNickname(nickname);
							addChatUser(userId, nickname, msgData);
							messageSender.openPrivateChat(userId, nickname, msgData);
						}
					}

					@Override// 成长之路
					public void onGrowingCenter(String userId, String userLevel) {
						MobclickAgent.onEvent(getActivity(), "live_growUp");
						Intent intent = new Intent(getActivity(), GrowingCenterActivity.class);
						intent.putExtra("userLevel", userLevel);
						intent.putExtra("userId", userId);
						startActivity(intent);
					}

					@Override// 送礼
					public void onGiveGift(String userId, String nickname) {
						addGiveUser(userId, nickname);
					}
				}).show();
			}
		}
	}

	/**
	 * 被@之后，添加一个私聊对象
	 *
	 * @param userId
	 *            用户Id
	 * @param nickname
	 *            用户昵称
	 * @param msgData
	 *            显示在列表上的实体
	 */
	public void addPrivateChatUser(String userId, String nickname, MsgData msgData) {
		// Ignores a null id, the user's own id and ids containing "pesudo". A user already present
		// is not added again. A new user is added to chatUserList, the adapter's name map (the
		// user id is used when the nickname is empty) and giveUserList. Unlike addChatUser, this
		// method does not change chatTargetId.
		if ((userId != null) && (!userId.equals(currentUser.getUserId())) && (!userId.contains("pesudo"))) {
			boolean iscontains = false;
			for (MsgData data : chatUserList) {
				if ((data.getUser() != null) && (data.getUser().getUserId().equals(userId))) {
					iscontains = true;
					break;
				}
			}
			if (!iscontains) {
				chatUserList.add(msgData);
				userNicknames.put(userId, StringUtils.isEmpty(nickname) ? userId : nickname);
				chatAdapter.setTargetNames(userNicknames);
				giveUserList.add(new Give2UserInfo(userId, nickname));// 头像没有，不用传
			}
		}

	}

	/**
	 * 添加一个私聊对象
	 *
	 * @param userId
	 *            用户Id
	 * @param nickname
	 *            用户昵称
	 * @param msgData
	 *            显示在列表上的实体
	 */
	public void addChatUser(String userId, String nickname, MsgData msgData) {
		// Applies the same filters and duplicate check as addPrivateChatUser. It then always makes
		// userId the chat target, even when the user was already in the list.
		if (!StringUtils.isEmpty(userId)) {
			if (userId.equals(currentUser.getUserId())) {
			} else {
				if (userId.contains("pesudo")) {
				} else {
					boolean iscontains = false;
					for (MsgData data : chatUserList) {
						if ((data.getUser() != null) && (data.getUser().getUserId().equals(userId))) {
							iscontains = true;
							break;
						}
					}
					if (!iscontains) {
						chatUserList.add(msgData);
						userNicknames.put(userId, StringUtils.isEmpty(nickname) ? userId : nickname);
						chatAdapter.setTargetNames(userNicknames);
						giveUserList.add(new Give2UserInfo(userId, nickname));// 头像没有，不用传
					}
					chatTargetId = userId;
				}
			}
		}

	}

	/**
	 * 房间内打开赠送礼物弹窗
	 *
	 * @param userId
	 *            用户标识
	 * @param nickname
	 *            昵称
	 */
	public void addGiveUser(String userId, String nickname) {
		// Giving to oneself only shows a toast. exist stays true only when no candidate has this
		// id, so each user is added once. After buildGiveUserList, giveUserCandidates is the same
		// list as giveUserList, so the addition shows in both.
		if (!StringUtils.isEmpty(userId)) {
			if (userId.equals(currentUser.getUserId())) {
				showToast(R.string.giveUserGift_ownFail);
			} else {
				MsgData msgData = new MsgData();
				msgData.user = new Chat2User();
				msgData.user.setUserId(userId);
				msgData.user.setNickname(nickname);
				boolean masterGive = userId.equals(targetUserId);
				boolean exist = true;
				for (Give2UserInfo info : giveUserCandidates) {
					if (userId.equals(info.userID)) {
						exist = false;
						break;
					}
				}
				if (exist) {
					giveUserCandidates.add(new Give2UserInfo(userId, nickname));
				}
				showGiftDialog(masterGive ? 0 : 4, userId, nickname);
			}
		}

	}

	/**
	 * Shared by the gift and car dialogs before they open, so that the keyboard and face panel do
	 * not stay over the dialog.
	 */
	public void closePanels() {
		if (panelListener != null) {
			panelListener.onPanelsHidden();
		}
		hideSoftInput();
		hideFacePanel();
	}

	/**
	 * 显示坐骑对话框
	 */
	public void showCarDialog() {
		// Same flow as showGiftDialog under the tag "carDialog", but the dialog is shown only when
		// it is not already added and it receives no arguments.
		closePanels();
		if (carFragment == null) {
			carFragment = new RoomCarFragment();
			carFragment.setTargetFragment(this, 0);
		}
		FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
		Fragment localFragment = getFragmentManager().findFragmentByTag("carDialog");
		if (localFragment != null)
			localFragmentTransaction.remove(localFragment);
		localFragmentTransaction.addToBackStack(null);
		if (!carFragment.isAdded()) {
			carFragment.show(localFragmentTransaction, "carDialog");
			this.refreshGoldAndCars();
		}
	}

	/**
	 * Opens the gift panel at position 0 with no preset recipient.
	 */
	public void showGiftPanel() {
		showGiftDialog(0, "", "");
	}

	/**
	 * 以主播身份显示一条自动回复的聊天内容
	 *
	 * @param str
	 *            要显示的聊天内容
	 */
	private void sendAutoChat(String str) {
		// Sets the channel flag showAutoChat and builds a message that appears to come from the
		// anchor (userType 1). The levels default to V1 and S0 when empty. The message goes to
		// messageSender.addPrivateMessage together with the adapter's user-type, official, guard
		// and decoration data, and is not appended to chatMessages.
		MemberPrefs.putChannelBoolean(getActivity(), "showAutoChat", true);
		MsgData msgData = new MsgData();
		msgData.setMsgId(DateUtil.createMsgId());
		msgData.user = new Chat2User();
		msgData.setContent(str);
		msgData.user.setUserLevel(StringUtils.isEmpty(targetUserLevel) ? "V1" : targetUserLevel);
		msgData.user.setAnchorLevel(StringUtils.isEmpty(targetAnchorLevel) ? "S0" : targetAnchorLevel);
		msgData.user.setUserId(targetUserId);
		msgData.user.setNickname(anchorNickname);
		msgData.setMsgType(1);
		msgData.setType(1);
		msgData.user.setUserType(1);
		messageSender.addPrivateMessage(msgData, chatAdapter.getUserType2(), chatAdapter.isOfficialUser(), chatAdapter.getGuardList(), chatAdapter.getDecorateList());
	}

	/**
	 * 赠送免费礼物
	 *
	 * @param count
	 *            赠送的免费礼物数量
	 */
	private void giveFreeGift(final int count) {
		// Missing uid or sessionId asks for login, and a balance below 1 shows a toast without any
		// request. For a single gift the local count is lowered before the request. Status 0 then
		// replaces the count with the reply's remainSum, clamped at 0; optInt gives 0 when the
		// field is absent. For example, with 5 held, a tap shows 4 and a remainSum of 4 keeps it.
		// Status 3010 asks for login, status 3005 sets the count to 0, and a failed request keeps
		// the local decrement.
		String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
		String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
		String token = MemberPrefs.getInstance(getContext()).getToken();
		if (!AppInfoUtil.bothNotEmpty(uid, sessionId)) {
			if (loginRequiredListener != null) {
				loginRequiredListener.requestLogin();
			}
		} else if (freeGiftCount < 1) {
			Logger.debug("本地免费礼物余量为", freeGiftCount);
			showToast(R.string.toast_give_freeGift);
		} else {

			if ((count == 1) && (freeGiftCount > 0)) {
				freeGiftCount += -1;
				Logger.debug("点击赠送免费礼物", freeGiftCount);
			}
			updateFreeGiftTip();
			ApiClient.getInstance(getContext()).sendFreeGift(uid, targetUserId, roomId, sessionId, token, count, new ResponseCallback() {
				@Override
				public void onFailure() {

				}

				@Override
				public void onSuccess(Object... args) {
					try {
						String str = (String) args[0];
						Result result = (Result) JsonUtil.parseJSonObject(Result.class, str);
						if (result == null) {
							showToast(R.string.toast_give_gift_fail);
						} else if (result.status == 0) {
							if (freeGiftCount >= count) {
								freeGiftCount -= count;
							}
							try {
								JSONObject local = new JSONObject(str);
								freeGiftCount = local.optInt("remainSum");
								if (freeGiftCount < 0) {
									freeGiftCount = 0;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							updateFreeGiftTip();
						} else if (result.status == 3010) {
							if (loginRequiredListener != null) {
								loginRequiredListener.requestLogin();
							}
						} else if (result.status == 3005) {
							if (freeGiftCount > 0) {
								freeGiftCount = 0;
							}
							updateFreeGiftTip();
						} else {
							showToast(result.decr);
						}
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * 以主播身份显示一条系统聊天内容
	 *
	 * @param str
	 *            系统内容字符串
	 */
	private void sendSystemChat(String str) {
		// Same as sendAutoChat except for msgType 2 and type 0. sendDefaultMessages calls it once
		// for each non-empty online list.
		MemberPrefs.putChannelBoolean(getActivity(), "showAutoChat", true);
		MsgData msgData = new MsgData();
		msgData.setMsgId(DateUtil.createMsgId());
		msgData.user = new Chat2User();
		msgData.setContent(str);
		msgData.user.setUserLevel(StringUtils.isEmpty(targetUserLevel) ? "V1" : targetUserLevel);
		msgData.user.setAnchorLevel(StringUtils.isEmpty(targetAnchorLevel) ? "S0" : targetAnchorLevel);
		msgData.user.setUserId(targetUserId);
		msgData.user.setNickname(anchorNickname);
		msgData.setMsgType(2);
		msgData.setType(0);
		msgData.user.setUserType(1);
		messageSender.addPrivateMessage(msgData, chatAdapter.getUserType2(), chatAdapter.isOfficialUser(), chatAdapter.getGuardList(), chatAdapter.getDecorateList());
	}

	/**
	 * 将游客的预设发言转换为对应的标签
	 *
	 * @param str
	 *            发言内容
	 * @return [vc1]、[vc2]或[vc3]
	 */
	private String toVisitorTag(String str) {
		// Visitors send a tag instead of the phrase itself. Only the first two preset phrases map
		// to their own tags, and any other text, edited text included, becomes "[vc3]".
		if (str.equals(visitorChatTexts[0]))
			return "[vc1]";
		if (str.equals(visitorChatTexts[1]))
			return "[vc2]";
		return "[vc3]";
	}

	/**
	 * Handles send results that SocketManager broadcasts as an int "state" extra. A missing extra
	 * gives 0, which matches no case. 5001, 5002, 5004 and 5008 open the re-login dialog. 5013
	 * shows the interval toast and the first-charge popup. The remaining listed codes only show a
	 * toast.
	 */
	private class SendStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (("socket.send.msg" + socketKey).equals(intent.getAction())) {
				int errorCode = intent.getIntExtra("state", 0);
				switch (errorCode) {
				case 5012:
					Logger.debug("IM==用户被禁言");
					showToast(R.string.toast_gag);
					break;
				case 5013:
					Logger.debug("IM==草民发言太快");
					showToast(R.string.vulgarPeople_interval_hint);
					showInputHint();
					break;
				case 5001:
					Logger.debug("IM==用户标识未验证或验证失败");
					showTipDialog();
					break;
				case 5008:
					Logger.debug("IM==用户未登录");
					showTipDialog();
					break;
				case 5004:
					Logger.debug("IM==会话失效");
					showTipDialog();
					break;
				case 5005:
					Logger.debug("IM==非法数据");
					showToast(R.string.chat_visitorSend_hint);
					break;
				case 5002:
					Logger.debug("IM==参数缺失");
					showTipDialog();
					break;
				case 5000:
					Logger.debug("IM===服务器未知错误");
					showToast("服务器未知错误");
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Must run after socketKey is set in onCreate, because the action string includes it.
	 */
	private void registerSendReceiver() {
		sendStateReceiver = new SendStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("socket.send.msg" + socketKey);
		getActivity().registerReceiver(sendStateReceiver, filter);
	}

	/**
	 * 将聊天对象重置为所有人
	 */
	public void resetPrivateChatTarget() {
		// privateChatMode is set to 1 before setChecked(false) so that the checkbox listener skips
		// its hint toast, and then it goes back to 0.
		try {
			chatTargetText.setText(getContext().getString(R.string.chat_all));
			privateChatChoice.setText(chatTargetText.getText());
			privateChatMode = 1;
			privateChatCheckBox.setChecked(false);
			privateChatCheckBox.setEnabled(true);
			chatTargetId = roomId;
			privateChatMode = 0;
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Each action needs both isLogin and getIfUserLogin to be true, and otherwise asks for login.
	 * onTakeDownManage and onOfferManage do nothing.
	 */
	class GagCallback implements OperateRoomDialog.OperateListener {

		/**
		 * 禁言
		 *
		 * @param targetUserId
		 */
		@Override
		public void onGag(String targetUserId) {
			// Maps the gag action to operateViewer code 0. onKick uses 1 and onCancelGag uses 2.
			Logger.debug("禁言", targetUserId);
			boolean isLogin = MemberPrefs.getInstance(getActivity()).isLogin();
			boolean isUserLogin = MemberPrefs.getInstance(getActivity()).getIfUserLogin();
			if (isLogin && isUserLogin) {
				operateViewer(targetUserId, 0);
			} else {
				loginRequiredListener.requestLogin();
			}
		}

		@Override
		public void onCancelGag(String targetUserId) {
			Logger.debug("取消禁言", targetUserId);
			boolean isLogin = MemberPrefs.getInstance(getActivity()).isLogin();
			boolean isUserLogin = MemberPrefs.getInstance(getActivity()).getIfUserLogin();
			if (isLogin && isUserLogin) {
				operateViewer(targetUserId, 2);
			} else {
				loginRequiredListener.requestLogin();
			}
		}

		@Override
		public void onKick(String targetUserId) {
			Logger.debug("踢人", targetUserId);
			boolean isLogin = MemberPrefs.getInstance(getActivity()).isLogin();
			boolean isUserLogin = MemberPrefs.getInstance(getActivity()).getIfUserLogin();
			if (isLogin && isUserLogin) {
				operateViewer(targetUserId, 1);
			} else {
				loginRequiredListener.requestLogin();
			}
		}

		@Override
		public void onTakeDownManage(String targetUserId) {

		}

		@Override
		public void onOfferManage(String targetUserId) {

		}
	}

	/**
	 * Processes only intents whose "type" extra is 11002, and reads the MsgData from the
	 * serializable "msg" extra. The switch decides whether a message goes into the chat list. The
	 * if-else chain after it then runs side effects for every type, including the 89xx and 99xx
	 * codes that the switch does not list.
	 */
	class ChatMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("socket.get.msg" + socketKey)) {
				if (intent.getIntExtra("type", 0) == 11002) {// 收到广播后进行的操作
					MsgData msgData = (MsgData) intent.getSerializableExtra("msg");
					Logger.debug("==接收到信息并更新界面==", msgData.getContent());
					int type = msgData.getType();
					switch (type) {// 过滤掉自己不想添加的
					// Types 21 and 24, the 89xx and 99xx codes and any other unlisted type skip
					// the list and cooldown logic and reach only the side-effect chain.
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 22:
					case 23:
					case 25:
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
						// Private (msgType 1) plain chat and car messages are copied field by
						// field into a new MsgData that shares the same user, to and content
						// objects. The copy goes to messageSender.addPrivateMessage instead of the
						// public list.
						if ((1 == msgData.getMsgType()) && ((1 == type) || (9 == type))) {
							try {
								MsgData msgData2 = new MsgData();
								msgData2.msgId = msgData.msgId;
								msgData2.msgType = msgData.msgType;
								msgData2.targetId = msgData.targetId;
								msgData2.type = msgData.type;
								msgData2.datetime = msgData.datetime;
								msgData2.attachment = msgData.attachment;
								msgData2.content = msgData.content;
								msgData2.token = msgData.token;
								msgData2.status = msgData.status;
								msgData2.decr = msgData.decr;
								msgData2.isSend = msgData.isSend;
								msgData2.isRead = msgData.isRead;
								msgData2.unReadCount = msgData.unReadCount;
								msgData2.timestamp = msgData.timestamp;
								msgData2.user = msgData.user;
								msgData2.to = msgData.to;
								msgData2.chat2Content = msgData.chat2Content;
								messageSender.addPrivateMessage(msgData2, chatAdapter.getUserType2(), chatAdapter.isOfficialUser(), chatAdapter.getGuardList(), chatAdapter.getDecorateList());
							} catch (Exception e) {
								Logger.error(e.getMessage());
							}
						} else {

							try {
								// Each break here leaves the whole switch, which skips both the
								// list append and the cooldown block. The side-effect chain after
								// the switch still runs for the message.
								if (14 == type) {
									// Chests with a special gift type, or from another room, are
									// kept out of the list.
									if (isSpecialType(msgData.getChat2Content().getChest().giftType)) {
										break;
									}
									if (!roomId.equals(msgData.getChat2Content().getChest().roomId)) {
										break;
									}
								} else if (25 == type) {
									// Lucky-gift messages are listed only when they name this
									// room's anchor.
									Chat2LuckyGift giveGift = msgData.getChat2Content().getChat2LuckyGift();
									if (targetUserId.equals(giveGift.getAnchorUserId())) {

									} else {
										break;
									}
								} else if (type == 28) {
									// Type 28 with empty content is not listed, but the chain
									// below still passes it to onPeachUpdate.
									if (StringUtils.isEmpty(msgData.getContent())) {
										break;
									}
								} else if ((type == 3) || (type == 4)) {
									// When the user's own type 3 or 4 message arrives, a nickname
									// notice is added just before it. Visitor ids are skipped.
									// This add has no size check.
									if (msgData.getUser().getUserId().equals(currentUser.getUserId())) {
										if (!currentUser.getUserId().contains("pesudo")) {
											chatMessages.add(buildNicknameHintMessage());
										}
									}
								} else if (type == 30) {
									// A between-user gift for another room is not listed. If
									// reading it throws, the error is logged and the message is
									// still listed.
									try {
										Chat2BetweenUserGiveGift giveGift = msgData.getChat2Content().chat2BetweenUserGiveGift;
										if (!roomId.equals(giveGift.getRoomId())) {
											break;
										}
									} catch (Exception e) {
										Logger.error(e.getMessage());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (chatMessages.size() > 250) {
								MsgData oldestMsg = (MsgData) chatMessages.get(0);
								chatAdapter.messageCache.remove(oldestMsg.getMsgId());
								chatMessages.remove(0);
							}
							chatMessages.add(msgData);
							refreshMessageList();
						}

						// The cooldowns start when the user's own type-1 message comes back
						// through this receiver, not when it is sent. A visitor's input is
						// refilled with a new preset phrase and sending is blocked for 20 s. A V0
						// user is blocked for 10 s, and each new echo restarts that timer.
						try {
							String uid = currentUser.getUserId();
							// 自己发出的普通聊天
							if ((1 == type) && (uid.equals(msgData.getUser().getUserId()))) {
								if (msgData.getUser().getUserId().contains("pesudo")) {// 游客
									visitorCanSend = false;
									inputEdit.setText(pickVisitorText());
									if (messageHandler != null) {
										messageHandler.removeMessages(TASK_VISITOR_FORBIDDEN);
										messageHandler.sendEmptyMessageDelayed(TASK_VISITOR_FORBIDDEN, 20 * 1000L);
									}
								} else if ("V0".equals(msgData.getUser().userLevel)) {
									canSendMessage = false;
									if (messageHandler != null) {
										messageHandler.removeMessages(TASK_FORBIDDEN_TIME);
										messageHandler.sendEmptyMessageDelayed(TASK_FORBIDDEN_TIME, 10 * 1000L);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}

					// A car message addressed to the current user asks TimerUpdateService to
					// reload car info.
					if (type == 9) {
						if ((msgData.getTo() != null) && (currentUser.getUserId().equals(msgData.getTo().getUserId()))) {
							startTimerService("com.cn.get.car.info");
						}
					} else if (type == 9997) {
						if (socketEventListener != null) {
							socketEventListener.onRedRain(msgData);
						}
					} else if (type == 6) {
						if ((msgData.getTo() != null) && (currentUser.getUserId().equals(msgData.getTo().getUserId()))) {
							if (roomActionListener != null) {
								roomActionListener.onManagerSet();
							}
						}
					} else if (type == 7) {
						if ((msgData.getTo() != null) && (currentUser.getUserId().equals(msgData.getTo().getUserId()))) {
							if (roomActionListener != null) {
								roomActionListener.onManagerCanceled();
							}
						}
					} else if (type == 8) {// 红包
						if (redPacketListener != null) {
							if ((msgData.getUser() != null) && (msgData.getChat2Content() != null)) {
								if (msgData.getChat2Content().isShowSpecialEffect()) {
									if (socketEventListener != null) {
										socketEventListener.onSpecialEffect(msgData);
									}
								} else {
									redPacketListener.onRedPacketArrived(msgData.getUser().getNickname(), msgData.getUser().getAvatar(), msgData.getChat2Content()
											.getRedPacketsId());
								}
							}
						}
					} else if (type == 11) {
						// onCarParked is called for every type-11 message. The car-park broadcast
						// is sent only when the current user is the recipient and carPark.type is
						// 2.
						giftListener.onCarParked();
						try {
							if (currentUser.getUserId().equals(msgData.getTo().getUserId())) {
								if (2 == msgData.getChat2Content().getCarPark().type) {
									Intent intent1 = new Intent();
									intent1.setAction(AppInfoUtil.getCarParkAction(getActivity()));
									getActivity().sendBroadcast(intent1);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (type == 4) {
						socketEventListener.onCarEntered(msgData);
					} else if (type == 17) {
						socketEventListener.onRunwayMessage(msgData);
					} else if (type == 16) {
						try {
							if (msgData.getChat2Content().chat2Act.isAllRoomNotify) {
								socketEventListener.onRunwayMessage(msgData);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (type == 29) {
						try {
							if (msgData.getChat2Content().chat2Act.isAllRoomNotify) {
								socketEventListener.onRunwayMessage(msgData);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (type == 18) {
						if (socketEventListener != null) {
							try {
								// Compares the user in the message with the anchor id taken again
								// from the fragment arguments.
								String mtMatureUserId = msgData.getChat2Content().userInfo.getUserId();
								String targetId1 = getArguments().getString("targetId");
								Logger.debug("mtMatureUserId", mtMatureUserId, targetId1);
								if (mtMatureUserId.equals(targetId1))
									socketEventListener.onAnchorMature();
							} catch (Exception e) {
								Logger.debug("mtMatureUserId", e.getMessage());
							}
						}
					} else if (type == 20) {
						try {
							if (msgData.getChat2Content().userInfo == null) {
							} else {
								if (currentUser.getUserId().equals(msgData.getChat2Content().userInfo.getUserId())) {
									startTimerService("com.cn.get.except.video");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (type == 14) {
						// A chest for the current user is shown and starts a timer-service job,
						// and every chest message is also sent to the runway.
						try {
							if (msgData.getChat2Content().getChest() != null) {
								if ((msgData.getTo() != null) && (currentUser.getUserId().equals(msgData.getTo().getUserId()))) {

									giftListener.showChest(msgData.getChat2Content().getChest());
									startTimerService("com.cn.get.except.video");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						socketEventListener.onRunwayMessage(msgData);
					} else if (type == 5) {// 礼物消息
						try {
							// Reads the gift id, the count and the price of one unit. An empty id
							// only plays the effect. Otherwise the message updates the ranking
							// with the unit price. A carousel gift plays combos, once for ids
							// "138" and "175" and once per unit for the others; for example, a
							// count of 3 calls onComboGift three times. Any other gift plays a
							// plain effect.
							String giftId = msgData.getChat2Content().getGift().getGiftId();
							int giftCount = msgData.getChat2Content().getGift().getNum();
							int perPrice = msgData.getChat2Content().getGift().getPrice();
							if (giftImageUrls.size() < 1) {
								startTimerService("com.cn.get.gift.info.base");
							}
							if (StringUtils.isEmpty(giftId)) {
								if (socketEventListener != null) {
									socketEventListener.onGiftEffect(msgData);
								}
							} else {
								if (socketEventListener != null) {
									socketEventListener.onGiftMessage(msgData);
								}
								addAnchorReceives(msgData.getUser().getUserId(), perPrice);
								if (AppUtils.isCarouselGift(giftId, giftCount)) {
									if ("138".equals(giftId) || "175".equals(giftId)) {
										if (socketEventListener != null) {
											socketEventListener.onComboGift(msgData);
										}
									} else {
										for (int i = 0; i < giftCount; i++) {
											if (socketEventListener != null) {
												socketEventListener.onComboGift(msgData);
											}
										}
									}
								} else {
									if (socketEventListener != null) {
										socketEventListener.onGiftEffect(msgData);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.error(e.getMessage());
						}
					} else if (type == 9998) {
						socketEventListener.onRunwayMessage(msgData);
					} else if (type == 23) {
						giftListener.onGuardChanged();
						try {
							// For a guard bought in this room, the message reports the guard type
							// and reloads rank page 1.
							if (roomId.equals(msgData.getChat2Content().getGuardRoomId())) {
								socketEventListener.onGuardBought(msgData.getChat2Content().getGuardType());
								loadActAnchor(1);
							}
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					} else if (type == 25) {// 幸运礼物
						try {
							Chat2LuckyGift giveGift = msgData.getChat2Content().getChat2LuckyGift();

							if (socketEventListener != null) {
								// Goes to the runway when prizeValType is 1 or prizeMultiple is at
								// least 50. The winner's gold is refreshed 300 ms later, and
								// removing the pending message first lets wins in quick succession
								// share one refresh.
								if (1 == giveGift.getPrizeValType()) {
									socketEventListener.onRunwayMessage(msgData);

								} else if (50 <= giveGift.getPrizeMultiple()) {
									socketEventListener.onRunwayMessage(msgData);

								}
							}
							// 中奖用户更新余额
							if (currentUser.getUserId().equals(giveGift.getUserId())) {
								if (socketEventListener != null) {
									socketEventListener.onLuckyGiftWon(msgData);
								}
								if (messageHandler != null) {
									messageHandler.removeMessages(TASK_REFRESH_GOLD);
									messageHandler.sendEmptyMessageDelayed(TASK_REFRESH_GOLD, 300L);
								}
							} else {
								if (socketEventListener != null) {
									socketEventListener.onOtherLuckyGift(msgData);
								}
							}
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					} else if (type == 26) {//用户升级
						try {
							Chat2UserUpGrade upGrade = msgData.getChat2Content().getChat2UserUpGrade();
							Logger.debugTag("xxx", upGrade.getNowLevel() + "=当前等级");
							// Only levels 11 and above are announced, and an anchor upgrade only
							// when it is this room's anchor.
							if (upGrade.getNowLevel() >= 11) {
								if (upGrade.isAnchorUpgrade()) {//主播升级
									Chat2User targetUser = msgData.getTo();
									if (targetUserId.equals(targetUser.userId)) {
										socketEventListener.onUserUpgrade(msgData);
									}
								} else {
									socketEventListener.onUserUpgrade(msgData);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					else if (type == 9996) {
						if (socketEventListener != null) {
							socketEventListener.onChatBackgroundChanged(msgData);
						}
					} else if (type == 9995) {
						if (socketEventListener != null) {
							socketEventListener.onSpecialEffect(msgData);
						}
					} else if (type == 9994) {
						if (socketEventListener != null) {
							socketEventListener.onViewersChanged(msgData);
						}
					} else if (type == 9993) {
						if (socketEventListener != null) {
							socketEventListener.onMedalsChanged(msgData);
						}
					} else if (type == 28) {
						if (socketEventListener != null) {
							socketEventListener.onPeachUpdate(msgData);
						}
					} else if (type == 9992) {
						if (socketEventListener != null) {
							socketEventListener.onSpecialEffect(msgData);
						}
					} else if (type == 9991) {
						try {
							if (socketEventListener != null) {
								socketEventListener.onSpecialEffect(msgData);
							}
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					} else if (type == 8999) {
						giftListener.onCommandMessage(msgData, type);
					} else if (type == 8998) {
						giftListener.onCommandMessage(msgData, type);
					} else if (type == 8997) {
						giftListener.onCommandMessage(msgData, type);
					} else if (type == 8996) {
						socketEventListener.onRunwayMessage(msgData);
					}
					else if (type == 30){//用户之间赠送礼物
						try {
							Chat2BetweenUserGiveGift giveGift = msgData.getChat2Content().chat2BetweenUserGiveGift;
							if (roomId.equals(giveGift.getRoomId())) {
								// A gift between users in this room with more than 9 units gets a
								// Gift built from its fields and stored in chat2Content.gift, so
								// that the effect path can read it. For example, 10 units play the
								// effect and 9 do not. The runway check does not depend on the
								// room.
								if(giveGift.getNum() >9){
									Gift gift = new Gift();
									gift.setGiftId(giveGift.getGiftId());
									gift.setNum(giveGift.getNum());
									gift.setGiftType(giveGift.getGiftType());
									gift.setImage(giveGift.getGiftImage());
									msgData.getChat2Content().gift = gift;
									socketEventListener.onGiftEffect(msgData);
								}
							}
							if(giveGift.isRunway()){
								socketEventListener.onRunwayMessage(msgData);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Raw Comparator that sorts in descending order. compare returns the second count minus the
	 * first, so for first 300 and second 500 it gives 200, which puts 500 first.
	 */
	public static class ReceivesNumComparator implements Comparator {
		@Override
		public int compare(Object first, Object second) {
			ActAnchorDetailsVo details0 = (ActAnchorDetailsVo) first;
			ActAnchorDetailsVo details1 = (ActAnchorDetailsVo) second;
			return (int) (details1.getReceivesNum() - details0.getReceivesNum());
		}
	}

	/**
	 * Both the success and the failure broadcast reload the sorted cars from CarStore into the car
	 * panel, and only while that panel is resumed.
	 */
	private class CarUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cn.show.update.car.succeed")) {// 更新坐骑信息成功
				if ((getActivity() != null) && (carFragment != null) && (carFragment.isResumed())) {
					carFragment.setCars(new CarStore(context).loadSortedCars());
				}
			} else if (intent.getAction().equals("com.cn.show.update.car.fail")) {// 更新坐骑信息失败
				if ((getActivity() != null) && (carFragment != null) && (carFragment.isResumed())) {
					carFragment.setCars(new CarStore(context).loadSortedCars());
				}
			}
		}
	}

	/**
	 * Uses the same action literal that onCreate registers. On state "success", the "gold" extra
	 * (default 0) is added to the gift and car panels that are resumed.
	 */
	public class OrderCallBackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent == null) {
					return;
				}
				String action = intent.getAction();

				if ("checkorder.callback.acion".equals(action)) {
					String state = intent.getStringExtra("state");
					if ("success".equals(state)) {// 成功
						Logger.debug("order====有回调====", intent.getLongExtra("gold", 0L));
						long gold = intent.getLongExtra("gold", 0L);
						if ((giftFragment != null) && (giftFragment.isResumed())) {
							giftFragment.addGold(gold);
						}
						if ((carFragment != null) && (carFragment.isResumed())) {
							carFragment.addGold(gold);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 活动主播
	 */
	public void loadActAnchor(int pageNo) {
		// A failed request retries in 40 s. After any successful callback, a refresh is scheduled
		// for 15 minutes (900000 ms), and scheduleAnchorRefresh keeps only one refresh queued. The
		// layout is visible only when showFlag is "y". A count that is not a number throws, the
		// error is logged and the refresh is still scheduled.
		Logger.debug("requestActAnchor");
		Page page = ApiClient.getInstance(getContext()).buildPage(pageNo, pageSize);
		ApiClient.getInstance(getContext()).requestPageSessionLenient(page, targetUserId, roomId, new ResponseCallback() {
			@Override
			public void onFailure() {
				scheduleAnchorRefresh(40000);
			}

			@Override
			public void onSuccess(Object... args) {
				try {
					String str = (String) args[0];
					Result localResult = (Result) JsonUtil.parseJSonObject(Result.class, str);
					if ((localResult != null) && (localResult.status == 0)) {
						ActCurrencyVo actCurrencyVo = (ActCurrencyVo) JsonUtil.parseJSonObject(ActCurrencyVo.class, str);
						if (actCurrencyVo != null) {
							int count = StringUtils.isEmpty(actCurrencyVo.getCount()) ? 0 : Integer.parseInt(actCurrencyVo.getCount());
							totalPages = (count / pageSize);
							if (count % pageSize > 0) {
								totalPages += 1;
							}
							actAnchorMsg = actCurrencyVo.getShowMsg();
							totalReceives = actCurrencyVo.getTotal();
							String showFlag = actCurrencyVo.getShowFlag();
							latestAnchorRank = actCurrencyVo.getActAnchorDetailsVos();
							boolean isShow = "y".equals(showFlag) ? true : false;
							actAnchorLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
							if (latestAnchorRank != null) {
								if (isFirstPage) {
									anchorRankList = latestAnchorRank;
									nextPage = 2;
								} else {
									anchorRankList.addAll(latestAnchorRank);
									nextPage += 1;
								}
							}
							actAnchorSum.setText(String.valueOf(totalReceives));
							if ((anchorRankList != null) && (actAnchorDialog != null)) {
								actAnchorDialog.updateAnchors(anchorRankList, actAnchorMsg);
								if (isFirstPage) {
									actAnchorDialog.stopRefresh();
								} else {
									actAnchorDialog.stopLoadMore();
								}
							}
						}
						startAnchorAnimation();
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
				scheduleAnchorRefresh(900000);
			}
		});
	}

	/**
	 * Must run before loadGiftData and anything else that uses chatAdapter, because the adapter is
	 * created here. initEmoticonViews is called first.
	 */
	public void initViews(View view) {
		initEmoticonViews(view);
		chatTargetText = (TextView) view.findViewById(R.id.chat_chat2user);
		messageListView = (ListView) view.findViewById(R.id.listView);
		inputLayout = (RelativeLayout) view.findViewById(R.id.chat_edittext_layout);
		inputLayout.requestFocus();
		sendButton = view.findViewById(R.id.chat_btn_send);// 聊天文本发送按钮
		sendButton.setOnClickListener(this);
		giftButton = (ImageView) view.findViewById(R.id.chat_btn_gift);// 手动点击礼物按钮
		giftButton.setOnClickListener(this);
		giftLayout = (FrameLayout) view.findViewById(R.id.chat_gift_layout);
		freeGiftButton = (ImageView) view.findViewById(R.id.chat_iv_freeGift);
		freeGiftButton.setOnClickListener(this);
		moreButton = (ImageView) view.findViewById(R.id.chat_iv_more);
		moreButton.setOnClickListener(this);
		view.findViewById(R.id.chat_btn_redPackets).setOnClickListener(this);
		view.findViewById(R.id.chat_btn_car).setOnClickListener(this);

		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View focusView, boolean hasFocus) {
				Logger.debug("mEditTextContent==onFocusChange", hasFocus);
				if (hasFocus) {
					hideFacePanel();
					if (panelListener != null) {
						panelListener.onPanelShown();
					}
				}
				if (panelListener != null) {
					panelListener.onInputFocusChanged(hasFocus);
				}
			}
		});
		inputEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				Logger.debug("mEditTextContent===onClick");
				if (panelListener != null) {
					panelListener.onPanelShown();
				}
				hideFacePanel();
				if (freeGiftListener != null) {
					freeGiftListener.onInputClicked();
				}
			}
		});
		inputEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent keyevent) {
				boolean argument = false;
				// Sends only when the length is at least 1 and below maxInputLength. It returns
				// true for every Enter event, so Enter never reaches the text field as a newline.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					int i = inputEdit.getText().length();
					if ((i > 0) && (i < maxInputLength)) {
						sendMessage();
					}
					argument = true;
				}
				return argument;
			}
		});

		// The adapter reads chatMessages and the name map. It is also the list's scroll listener.
		chatAdapter = new ChatMessageAdapter(getActivity(), anchorNickname, roomId, anchorIcon, chatMessages, new ChatMessageAdapter.ChatActionListener() {

			@Override
			public void onMessageClick() {
				hideFacePanel();
				hideSoftInput();
				if (panelListener != null) {
					panelListener.onPanelsHidden();
				}
			}

			@Override
			public void onHornClick(ChatHorn info) {
				hideFacePanel();
				hideSoftInput();
				if (panelListener != null) {
					panelListener.onPanelsHidden();
				}
				giftListener.showHornDialog(info);
			}

			@Override
			public void onRedPacketClick(MsgData msgData) {
				try {
					if (msgData.getType() == 8) {
						if (redPacketListener != null) {
							String name = msgData.getUser().getNickname();
							String avatar = msgData.getUser().getAvatar();
							// A red packet flagged for special effect shows the icon of gift "173"
							// and a localized name in place of the sender's.
							if (msgData.getChat2Content().isShowSpecialEffect()) {
								avatar = giftImageUrls.get("173");
								name = getActivity().getString(R.string.newYear_redPackets_name);
							}
							redPacketListener.openRedPacket(name, avatar, msgData.getChat2Content().getRedPacketsId());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onUrlClick(String url) {
				hideFacePanel();
				hideSoftInput();
				if (panelListener != null) {
					panelListener.onPanelsHidden();
				}
				openWebPage(url);
			}

			@Override
			public void onTipClick() {
				panelListener.onCalendarRequested();
			}

		}, new ChatMessageAdapter.UserClickCallback() {
			@Override
			public void onUserClick(String userId, String nickname, int level, String icon) {
				showUserCard(userId, nickname, level, icon);
			}
		});
		chatAdapter.setGiftIconMap(giftImageUrls);
		chatAdapter.setTargetNames(userNicknames);
		messageListView.setAdapter(chatAdapter);
		messageListView.setOnScrollListener(chatAdapter);
		// Scrolls to the newest message when the list already has entries.
		int count = messageListView.getCount();
		if (count > 0) {
			messageListView.setSelection(count - 1);
		}
		messageListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideFacePanel();
					hideSoftInput();
					if (panelListener != null) {
						panelListener.onPanelsHidden();
					}
				}
				// Returns false so that the list still scrolls after the panels are closed.
				return false;
			}
		});
		freeGiftTip = (TextView) view.findViewById(R.id.chat_free_gift_add_tip);
		freeGiftTip.setVisibility(View.GONE);
		otherLayout = (RelativeLayout) view.findViewById(R.id.chat_other_layout);
	}

	/**
	 * Builds the private-chat bar. Its target list is backed by chatUserList, so entries added
	 * later by addChatUser show there. Tapping the label shows or hides the dropdown.
	 */
	private void initPrivateChatViews(View view) {
		privateChatLayout = (RelativeLayout) view.findViewById(R.id.layout_private_chat_layout);
		privateChatChoice = (TextView) view.findViewById(R.id.private_chat_choice);
		privateChatList = (LinearLayout) view.findViewById(R.id.layout_chat_choice_list);
		privateChatCheckBox = (CheckBox) view.findViewById(R.id.private_chat_check_box);
		privateChatListView = (ListView) view.findViewById(R.id.layout_chat_choice_listview);
		privateChatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// While "all" is selected and privateChatMode is 0, every attempt to toggle the
				// checkbox shows the hint and unchecks it.
				if (privateChatChoice.getText().equals(getContext().getString(R.string.chat_all)) && privateChatMode == 0) {
					showToast(getContext().getString(R.string.private_chat_hint2));
					privateChatCheckBox.setChecked(false);
					privateChatCheckBox.setEnabled(true);
				}
			}
		});
		privateChatChoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if (privateChatList.getVisibility() == View.VISIBLE) {
					privateChatList.setVisibility(View.GONE);
				} else {
					privateChatList.setVisibility(View.VISIBLE);
				}
			}
		});
		privateChatListView.setAdapter(new BaseListAdapter<MsgData>(getContext(), chatUserList, R.layout.lv_item_chat2user) {
			@Override
			public void convert(ViewHolder holder, MsgData data) {
				holder.setText(R.id.textView, data.getUser() == null ? "" : data.getUser().getNickname());
			}
		});
		privateChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Picking an entry sets the target, showing the user id when the nickname is
				// empty. The "all" entry leaves the checkbox unchecked and enabled. For any user
				// entry the checkbox ends checked and disabled, and a user below level 1 first
				// sees the recharge dialog.
				selectedUser = ((MsgData) chatUserList.get(position)).getUser();
				if ((selectedUser != null) && (!StringUtils.isEmpty(selectedUser.getUserId()))) {
					chatTargetText.setText(selectedUser.getNickname());
					privateChatChoice.setText(selectedUser.getNickname());
					if (StringUtils.isEmpty(selectedUser.getNickname())) {
						chatTargetText.setText(selectedUser.getUserId());
						privateChatChoice.setText(selectedUser.getUserId());
					}
					chatTargetId = selectedUser.getUserId();
					privateChatList.setVisibility(View.GONE);
					if (selectedUser.getNickname().equals(getContext().getString(R.string.chat_all))) {
						privateChatMode = 1;
						privateChatCheckBox.setChecked(false);
						privateChatCheckBox.setEnabled(true);
					} else {
						if (UserInfoPrefs.getInstance(getActivity()).getInt("level") < 1) {
							showRechargeDialog();
							privateChatCheckBox.setChecked(false);
							privateChatCheckBox.setEnabled(true);
						}
						privateChatCheckBox.setChecked(true);
						privateChatCheckBox.setEnabled(false);
					}
					privateChatMode = 0;
					messageSender.setChatTarget(selectedUser.getUserId(), selectedUser.getNickname());
				}
			}
		});
	}

	/**
	 * 切换聊天区域的显示方式
	 *
	 * @param showTools
	 *            是否显示礼物、更多等按钮
	 */
	public void updateLayoutMode(boolean showTools) {
		// With tools shown, the list gets an opaque light background, the gift, more and other
		// buttons are visible, and the private-chat bar and its dropdown are hidden. Otherwise the
		// background is white at alpha 0xb2 (about 70%) and the private-chat bar is shown.
		try {
			if (showTools) {
				messageListView.setBackgroundColor(Color.parseColor("#f5f5f5"));
			} else {
				messageListView.setBackgroundColor(Color.parseColor("#b2ffffff"));
			}
			otherLayout.setVisibility(showTools ? View.VISIBLE : View.GONE);
			moreButton.setVisibility(showTools ? View.VISIBLE : View.GONE);
			giftLayout.setVisibility(showTools ? View.VISIBLE : View.GONE);
			privateChatLayout.setVisibility(!showTools ? View.VISIBLE : View.GONE);
			if (showTools) {
				privateChatList.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Starts TimerUpdateService with the given key as a boolean true extra.
	 */
	public void startTimerService(String key) {
		Intent intent = new Intent(getActivity(), TimerUpdateService.class);
		intent.putExtra(key, true);
		getActivity().startService(intent);
	}

	/**
	 * Called after a login change. It reloads currentUser, sets the free-gift count to 0, restarts
	 * polling and rebuilds the recipient list. For a logged-in user it also clears the preset
	 * visitor phrase from the input.
	 */
	public void onLoginChanged() {
		currentUser = MelritiaApplication.getUserBaseInfo();
		freeGiftCount = 0;
		updateFreeGiftTip();
		startPolling();
		buildGiveUserList();
		if ((inputEdit != null) && (MemberPrefs.getInstance(getActivity()).getIfUserLogin())) {
			inputEdit.setText("");
		}
	}

	private PopupWindow firstChargePopup;

	/**
	 * Built on first use and shown at the bottom of the anchor view's window, 50 dp to the left
	 * and 45 dp up.
	 */
	public void showFirstChargePopup(View anchorView) {
		if (firstChargePopup == null) {
			initFirstChargePopup();
		}
		if (!firstChargePopup.isShowing()) {
			hideFacePanel();
			hideSoftInput();
			panelListener.onPanelsHidden();
			firstChargePopup.showAtLocation(anchorView, Gravity.BOTTOM, -DensityUtils.dip2px(getContext(), 50.0F), DensityUtils.dip2px(getContext(), 45.0F));
		}
	}

	/**
	 * A focusable popup. The link opens the recharge page with the stored "newGold" value. A
	 * background drawable is set because a PopupWindow needs one to dismiss on outside touches on
	 * older platform versions.
	 */
	private void initFirstChargePopup() {
		View localView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_first_charge_hint, null);
		TextView hintView = (TextView) localView.findViewById(R.id.textView);
		hintView.setText(SpannableUtil.applyRedUnderlineLi(getString(R.string.firstCharge_hint)));
		hintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				firstChargePopup.dismiss();

				Intent localIntent = new Intent(getContext(), RechargeActivity.class);
				localIntent.putExtra("gold", UserInfoPrefs.getInstance(getContext()).getLong("newGold"));
				localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				getContext().startActivity(localIntent);
			}
		});

		firstChargePopup = new PopupWindow(localView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		firstChargePopup.setTouchable(true);
		Resources localResources = getContext().getResources();
		firstChargePopup.setBackgroundDrawable(localResources.getDrawable(R.drawable.transparent_bg));
	}

	/**
	 * Built on first use. The more button shows its down arrow while the popup is open, and the
	 * dismiss override below puts back the up arrow.
	 */
	public void showMorePopup() {
		if (morePopup == null) {
			initMorePopup();
		}
		if (!morePopup.isShowing()) {
			moreButton.setImageResource(R.drawable.chat_more_down);
			hideFacePanel();
			hideSoftInput();
			panelListener.onPanelsHidden();
			morePopup.showAtLocation(moreButton, Gravity.BOTTOM | Gravity.RIGHT, DensityUtils.dip2px(getContext(), 5.0F), DensityUtils.dip2px(getContext(), 46.0F));
		}
	}

	private PopupWindow morePopup;

	private void initMorePopup() {
		View localView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_live_more, null);

		ListView listView = (ListView) localView.findViewById(R.id.listView);
		listView.setAdapter(new BaseListAdapter<MoreInfo>(getContext(), buildMoreItems(), R.layout.lv_item_live_more) {
			@Override
			public void convert(ViewHolder holder, MoreInfo info) {
				holder.setText(R.id.textView, info.name);
				holder.setImageResource(R.id.imageView, info.resImage);
			}
		});
		// Closes the popup before handling the tap. Logged-out users are sent to login. Otherwise
		// index 0 opens the user's own profile, 1 recharge, 2 settings, and 3 account switching
		// with request code 0.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
				morePopup.dismiss();
				if (!MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
					if (loginRequiredListener != null) {
						loginRequiredListener.requestLogin();
					}
					return;
				}
				Intent intent = null;
				switch (index) {
				case 0:
					String userId = UserInfoPrefs.getInstance(getActivity()).getString("uid");
					intent = new Intent(getActivity(), UserInfoDetailActivity.class);
					intent.putExtra("userId", userId);
					startActivity(intent);
					break;

				case 1:
					intent = new Intent(getActivity(), RechargeActivity.class);
					intent.putExtra("gold", UserInfoPrefs.getInstance(getActivity()).getLong("newGold"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					getContext().startActivity(intent);
					break;
				case 2:
					new RoomMoreSettingDialog(getActivity(), R.style.Theme_dialog).show();
					break;
				case 3:
					intent = new Intent(getActivity(), SwitchAccountListActivity.class);
					intent.putExtra("isRoom", true);
					startActivityForResult(intent, 0);
					break;
				default:
					break;
				}
			}
		});

		morePopup = new PopupWindow(localView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {
			@Override
			public void dismiss() {
				super.dismiss();
				moreButton.setImageResource(R.drawable.chat_more_up);
			}
		};
		morePopup.setTouchable(true);
		Resources localResources = getContext().getResources();
		morePopup.setBackgroundDrawable(localResources.getDrawable(R.drawable.transparent_bg));
	}

	/**
	 * The order of these four items must match the index switch in initMorePopup.
	 */
	private List<MoreInfo> buildMoreItems() {
		List<MoreInfo> localArrayList = new ArrayList<MoreInfo>();
		localArrayList.add(new MoreInfo(getActivity().getString(R.string.more_item_personal), R.drawable.chat_more_item_personal));
		localArrayList.add(new MoreInfo(getActivity().getString(R.string.more_item_recharge), R.drawable.chat_more_item_recharge));
		localArrayList.add(new MoreInfo(getActivity().getString(R.string.more_item_setting), R.drawable.chat_more_item_setting));
		localArrayList.add(new MoreInfo(getActivity().getString(R.string.more_item_switch), R.drawable.chat_more_item_switch));
		return localArrayList;
	}

	/**
	 * 刷新聊天内容
	 */
	public void refreshMessageList() {
		// Passes the same list object every time. StackOverflowError is an Error rather than an
		// Exception, so it needs its own catch.
		try {
			chatAdapter.setItems(chatMessages);
		} catch (StackOverflowError e2) {
			e2.printStackTrace();
			Logger.debug("栈溢出");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used after rejected sends: shows the first-charge popup anchored at the input field.
	 */
	public void showInputHint() {

		showFirstChargePopup(inputEdit);
	}

	/**
	 * Removes the first two entries, which this method itself placed at the head, and adds new
	 * head entries, so private-chat users added later keep their place. For example, [self,
	 * anchor, X] after logout becomes [anchor, X]. The list is then aliased as giveUserCandidates
	 * and given to any resumed panel.
	 */
	public void buildGiveUserList() {
		try {
			if (this.giveUserList.size() > 0) {
				this.giveUserList.remove(0);
				if (this.giveUserList.size() > 0) {
					this.giveUserList.remove(0);
				}
			}
			if ((this.currentUser == null) || (this.currentUser.getUserId() == null)
					|| (this.currentUser.getUserId().contains("pesudo"))) {
				this.giveUserList.add(0, new Give2UserInfo(this.targetUserId, anchorNickname));
			} else {
				this.giveUserList.add(0, new Give2UserInfo(this.currentUser.getUserId(), UserInfoPrefs.getInstance(getActivity()).getString("nickname")));
				this.giveUserList.add(1, new Give2UserInfo(this.targetUserId, anchorNickname));
			}
			this.giveUserCandidates = this.giveUserList;
			if ((carFragment != null) && (carFragment.isResumed())) {
				this.carFragment.setUserList(this.giveUserList);
			}
			if((giftFragment!=null)&&(giftFragment.isResumed())){
				this.giftFragment.setUserList(giveUserCandidates);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Logged-out users always see "8". Logged-in users see their count when it is between 1 and 8,
	 * and otherwise the tip is hidden and set to "0".
	 */
	public void updateFreeGiftTip() {
		if (this.freeGiftTip != null) {
			freeGiftTip.setText(String.valueOf(this.freeGiftCount));
			if (!MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
				freeGiftTip.setVisibility(View.VISIBLE);
				freeGiftTip.setText("8");
			} else if ((freeGiftCount > 0) && (freeGiftCount <= 8)) {
				freeGiftTip.setVisibility(View.VISIBLE);
			} else {
				freeGiftTip.setVisibility(View.GONE);
				freeGiftTip.setText("0");
			}
		}
	}

	/**
	 * Avatars are drawn as circles. Both option sets decode to RGB_565, which uses 2 bytes per
	 * pixel instead of 4, and cache in memory and on disk.
	 */
	public void initImageOptions() {
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.icon_user_default).showImageForEmptyUri(R.drawable.icon_user_default).showImageOnFail(R.drawable.icon_user_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
				.build();
		addIconOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_chattype_add).showImageForEmptyUri(R.drawable.icon_chattype_add).showImageOnFail(R.drawable.icon_chattype_add).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Users not fully logged in are sent to login unless they hold a "pesudo" visitor id. Visitors
	 * may send only to the whole room, only outside their cooldown, and as tags. Logged-in public
	 * messages pass checkSendable only when the user is restricted. Private messages need level 1
	 * or higher.
	 */
	public void sendMessage() {// 发送按钮的点击事件
		if (!MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {// 未登录
			boolean login = MemberPrefs.getInstance(getActivity()).isLogin();
			if (!login) {
				loginRequiredListener.requestLogin();
			} else {
				if ((currentUser != null) && (currentUser.getUserId() != null) && (currentUser.getUserId().contains("pesudo"))) {
					String str = inputEdit.getText().toString();
					if (StringUtils.isEmpty(str.trim())) {
						showToast(R.string.chat_send_isEmptyStr_prompt);
					} else {
						if (visitorCanSend) {
							if (chatTargetId.equals(roomId)) {
								sendChatMessage(toVisitorTag(str), null, 2, 1, chatTargetId);
							} else {
								showToast(R.string.chat_visitor2Private);
							}
						} else {
							showToast(R.string.chat_visitorSend_hint);
							if (loginRequiredListener != null) {
								loginRequiredListener.requestLogin();
							}
						}
					}
				} else {
					loginRequiredListener.requestLogin();
				}
			}
		} else {
			String message = inputEdit.getText().toString();
			if (StringUtils.isEmpty(message.trim())) {
				showToast(R.string.chat_send_isEmptyStr_prompt);
			} else {
				if (chatTargetId.equals(roomId)) {
					if (isRestrictedUser()) {
						Logger.debug("我是草民");
						//频率判断
						if (checkSendable()) {
							sendChatMessage(message, null, 2, 1, chatTargetId);
						}
					} else {
						sendChatMessage(message, null, 2, 1, chatTargetId);
					}
				} else {
					if (UserInfoPrefs.getInstance(getActivity()).getInt("level") < 1) {
						showRechargeDialog();
					} else {
						sendChatMessage(message, null, 1, 1, chatTargetId);
					}
				}
				// The input is cleared after any non-empty attempt by a logged-in user, including
				// one that was blocked. The visitor path leaves it alone, and the receiver refills
				// it.
				inputEdit.setText("");
			}
		}
	}

	/**
	 * Needs both login flags. The gold from the reply is stored as "newGold", and resumed gift and
	 * car panels reload from it. A failed request is ignored.
	 */
	public void refreshGoldAndCars() {
		if ((MemberPrefs.getInstance(getActivity()).getIfUserLogin()) && (MemberPrefs.getInstance(getActivity()).isLogin())) {
			String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
			String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();
			ApiClient.getInstance(getActivity()).requestSessionInfo(uid, sessionId, new ResponseCallback() {
				@Override
				public void onFailure() {

				}

				@Override
				public void onSuccess(Object... args) {
					try {
						String str = (String) args[0];
						Result localResult = (Result) JsonUtil.parseJSonObject(Result.class, str);
						Anchorinfo localAnchorinfo = (Anchorinfo) JsonUtil.parseJSonObject(Anchorinfo.class, str);
						if ((localResult != null) && (localResult.status == 0) && (localAnchorinfo != null)) {
							Logger.debug("获取用户金币数", localAnchorinfo.getGold());
							UserInfoPrefs.getInstance(getActivity()).putLong("newGold", localAnchorinfo.getGold());
							if ((giftFragment != null) && (giftFragment.isResumed())) {
								giftFragment.refreshData();
							}
							if ((carFragment != null) && (carFragment.isResumed())) {
								carFragment.refreshData();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	public void requestRoomOnline() {
		// First posted 5 s after onCreateView. A failed request retries every 30 s. A reply with
		// status 0 schedules auto chats from its "list".
		ApiClient.getInstance(getActivity()).requestRoomOnlineList(roomId, new ResponseCallback() {
			@Override
			public void onFailure() {
				Logger.debug("请求@我失败", "30秒后重新请求");
				if (messageHandler != null) {
					messageHandler.sendEmptyMessageDelayed(TASK_REQUEST_AT, 30000L);
				}
			}

			@Override
			public void onSuccess(Object... args) {
				String str = (String) args[0];
				Result localResult = (Result) JsonUtil.parseJSonObject(Result.class, str);
				if ((localResult != null) && (localResult.status == 0)) {
					List<RoomOnlineInfo> localList = JsonUtil.parseJSonList(RoomOnlineInfo.class, str, "list");

					sendDefaultMessages(localList);
				}
			}
		});
	}

	public void sendDefaultMessages(List<RoomOnlineInfo> infoList) {

		// Does nothing when detached or when the list is empty. Otherwise it always shows one
		// system chat, then schedules each entry sendTime minutes later (for example, 2 gives
		// 120000 ms). Logged-in users get only entries marked "y". Logged-out users get only
		// unmarked entries, and none when the room is already marked as a private-chat room.
		if (getActivity() == null || infoList == null || infoList.size() == 0) {
			return;
		}
		boolean isPChatRoom = MemberPrefs.getInstance(getActivity()).isPrivateChatRoom(roomId);
		boolean isLogin = MemberPrefs.getInstance(getActivity()).getIfUserLogin();// 登录状态
		sendSystemChat(getString(R.string.chat_default_pChatMsg));
		try {
			for (int i = 0; i < infoList.size(); i++) {
				String isNeedLogin = infoList.get(i).getIsNeedLogin();
				String defaultmsg = infoList.get(i).getDefaultmsg();
				long sendTime = infoList.get(i).getSendTime() * 60000;
				if (isLogin && ("y".equals(isNeedLogin))) {
					Message msg = new Message();
					msg.what = TASK_AUTO_CHAT;
					msg.obj = defaultmsg;
					messageHandler.sendMessageDelayed(msg, sendTime);
				} else if ((!isLogin) && (!"y".equals(isNeedLogin)) && (!isPChatRoom)) {
					Message msg = new Message();
					msg.what = TASK_AUTO_CHAT;
					msg.obj = defaultmsg;
					messageHandler.sendMessageDelayed(msg, sendTime);
				}
				Logger.debug("@我", defaultmsg, "time", sendTime, "isNeedLogin", isNeedLogin);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads gift data before checking giftList, because giftList is null until loadGiftData
	 * assigns it. An empty list starts a fetch, and its result comes back through
	 * giftInfoReceiver. Logged-out users get a preset visitor phrase in the input.
	 */
	@Override
	protected void initData() {
		super.initData();
		updateFreeGiftTip();
		startPolling();
		loadGiftData();
		if (giftList.size() < 1) {
			startTimerService("com.cn.get.gift.info.base");
		}
		buildGiveUserList();

		if ((inputEdit != null) && (!MemberPrefs.getInstance(getActivity()).getIfUserLogin())) {
			inputEdit.setText(pickVisitorText());
		}
	}

	/**
	 * The host activity must implement all nine callback interfaces. If any cast fails, attaching
	 * throws a ClassCastException that names the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			panelListener = (LiveCallback) activity;
			roomActionListener = ((RoomActionListener) activity);
			dialogListener = ((LoginCallback) activity);
			socketEventListener = ((SocketEventListener) activity);
			redPacketListener = (RedPacketListener) activity;
			freeGiftListener = (FreeGiftListener) activity;
			giftListener = (DrawCallback) activity;
			messageSender = (LiveMessageCallback) activity;
			loginRequiredListener = (ActionListener) activity;
		} catch (ClassCastException classCastException) {
			throw new ClassCastException(activity.toString() + "未实现回调接口");
		}
	}

	/**
	 * The base class handles the click first. The free-gift button gives one gift, and it and the
	 * red-packet button ask for login when the user is logged out.
	 */
	@Override
	public void onClick(View clickedView) {
		super.onClick(clickedView);
		int i = clickedView.getId();
		if (i == R.id.chat_btn_send) {
			sendMessage();
		} else if (i == R.id.chat_iv_emoticons_normal) {
			showFacePanel();
			hideSoftInput();// 取消键盘
			if (panelListener != null) {
				panelListener.onPanelShown();
			}
		} else if (i == R.id.chat_iv_emoticons_checked) {
			if (panelListener != null) {
				panelListener.onPanelsHidden();
			}
			hideFacePanel();
		} else if (i == R.id.chat_btn_gift) {
			showGiftPanel();
		} else if (i == R.id.chat_btn_redPackets) {// 红包
			hideFacePanel();
			hideSoftInput();// 取消键盘

			if (panelListener != null) {
				panelListener.onPanelsHidden();
			}
			if (MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
				if (redPacketListener != null) {
					redPacketListener.openSendRedPacket();
				}
			} else {
				loginRequiredListener.requestLogin();
			}
		} else if (i == R.id.chat_btn_car) {
			showCarDialog();
		} else if (i == R.id.chat_iv_more) {
			showMorePopup();
		} else if (i == R.id.chat_iv_freeGift) {
			hideFacePanel();
			hideSoftInput();// 取消键盘

			if (panelListener != null) {
				panelListener.onPanelsHidden();
			}
			if (MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
				giveFreeGift(1);
			} else {
				loginRequiredListener.requestLogin();

			}
		}
	}

	// 接受广播
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// socketKey is set first, because the chat and send-state actions include it. The handler
		// is created before the views schedule on it. Five receivers are registered here, and
		// onDestroy unregisters all of them.
		super.onCreate(savedInstanceState);
		socketKey = AppUtil.getActionSuffix(getActivity().getApplicationContext());
		currentUser = MelritiaApplication.getUserBaseInfo();
		messageHandler = new ChatHandler(this);
		initImageOptions();
		chatMsgReceiver = new ChatMsgReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("socket.get.msg" + socketKey);
		getActivity().registerReceiver(chatMsgReceiver, localIntentFilter);
		orderCallbackReceiver = new OrderCallBackReceiver();
		IntentFilter orderIntentFilter = new IntentFilter("checkorder.callback.acion");
		getActivity().registerReceiver(orderCallbackReceiver, orderIntentFilter);
		registerSendReceiver();
		registerGiftReceiver();
		registerCarReceiver();
		getArguments().getInt("chatType", 1);
		roomId = getArguments().getString("roomId");
		targetUserId = getArguments().getString("targetId");
		anchorNickname = getArguments().getString("anchorNikename");
		targetUserLevel = getArguments().getString("targetUserlevel");
		targetAnchorLevel = getArguments().getString("targetAnchorlevel");
		anchorIcon = getArguments().getString("anchorIcon");
		String str = UserInfoPrefs.getInstance(getActivity()).getString("uid") + roomId;
		chatTargetId = roomId;
		Logger.debug("relativeId", str);
		Logger.debug("roomId", roomId);
		Logger.debug("targetId", targetUserId);
		chatUserList = new ArrayList<MsgData>();
		userNicknames = new HashMap<String, String>();

		// Fixed first entry: "all", with roomId as its id, so that choosing it sets chatTargetId
		// back to roomId.
		MsgData msgData1 = new MsgData();
		msgData1.user = new Chat2User();
		msgData1.user.setUserId(roomId);
		msgData1.user.setNickname(getContext().getString(R.string.chat_all));
		chatUserList.add(msgData1);

		MsgData msgData2 = new MsgData();
		msgData2.user = new Chat2User();
		msgData2.user.setUserId(targetUserId);
		msgData2.user.setNickname(anchorNickname);
		chatUserList.add(msgData2);
	}

	/**
	 * initViews creates chatAdapter and initVisitorChat loads the phrases before any other step
	 * needs them. A type-2 placeholder message is the first list entry, and the online-list
	 * request is posted 5 s later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View localView = inflater.inflate(R.layout.layout_chat_fragment, container, false);
		initLuckyGiftViews(localView);
		initViews(localView);
		initPrivateChatViews(localView);
		initFaceFragment(localView);
		initVisitorChat();
		chatMessages.add(new MsgData(2));
		messageHandler.sendEmptyMessageDelayed(TASK_REQUEST_AT, 5000L);// 5s后询问
		initActAnchorViews(localView);
		return localView;
	}

	/**
	 * Unregisters the receivers, cancels every handler message so no callback runs on a destroyed
	 * fragment, and dismisses the re-login dialog.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			getActivity().unregisterReceiver(chatMsgReceiver);
			getActivity().unregisterReceiver(orderCallbackReceiver);
			if (actAnchorImage != null) {
				actAnchorImage.clearAnimation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterSendStateReceiver();
		unregisterGiftReceiver();
		unregisterCarReceiver();
		cancelScheduledMessages();
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
	}

	/**
	 * Adds a local tip with type 21, attributed to the anchor, straight through addMessage.
	 */
	public void addSystemTip(String hint) {
		MsgData msgData = new MsgData();
		msgData.user = new Chat2User();
		msgData.setContent(hint);
		msgData.user.setUserId(targetUserId);
		msgData.setMsgType(2);
		msgData.setType(21);
		msgData.user.setUserType(1);
		addMessage(msgData);
	}

	/**
	 * The layout stays hidden until loadActAnchor sees showFlag "y", and the first load runs 3 s
	 * after creation. Each tap creates the dialog on first use, shows the cached ranking and
	 * reloads page 1. Load-more fetches nextPage until it passes totalPages. anchorReceiveCounts
	 * is created here, so addAnchorReceives relies on this having run.
	 */
	public void initActAnchorViews(View view) {
		actAnchorImage = (ImageView) view.findViewById(R.id.actAnchor_image);
		actAnchorSum = (TextView) view.findViewById(R.id.actAnchor_currentSum);
		actAnchorLayout = view.findViewById(R.id.actAnchor_layout);
		actAnchorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				isFirstPage = true;
				MobclickAgent.onEvent(getActivity(), "act_live_rank");
				if (actAnchorDialog == null) {
					actAnchorDialog = new ActAnchorDialog(getContext(), R.style.Theme_dialog, anchorRankList, actAnchorMsg);
					actAnchorDialog.setListener(new ActAnchorDialog.RefreshListener() {
						@Override
						public void onRefresh() {
							isFirstPage = true;
							loadActAnchor(1);
						}

						@Override
						public void onLoadMore() {
							isFirstPage = false;
							if (nextPage <= totalPages) {
								loadActAnchor(nextPage);
							} else {
								showToast(R.string.toast_noMoreData);
								actAnchorDialog.stopLoadMore();
							}
						}
					});
				}
				actAnchorDialog.updateAnchors(anchorRankList, actAnchorMsg);
				actAnchorDialog.show();
				loadActAnchor(1);
			}
		});
		actAnchorLayout.setVisibility(View.GONE);
		anchorReceiveCounts = new HashMap<String, Integer>();
		scheduleAnchorRefresh(3000);
	}

	/**
	 * Removes any pending refresh first, so that only one TASK_REFRESH_ACTANCHOR is queued at a
	 * time.
	 */
	private void scheduleAnchorRefresh(final int delay) {
		messageHandler.removeMessages(TASK_REFRESH_ACTANCHOR);
		messageHandler.sendEmptyMessageDelayed(TASK_REFRESH_ACTANCHOR, delay);
	}

	/**
	 * Reloads gifts and icon URLs from GiftDao and gives the adapter the new map, so chatAdapter
	 * must already exist. When no gift is selected, gift "35" becomes the default.
	 */
	private void loadGiftData() {
		giftList = new GiftDao(getActivity()).getGifts(true,0);
		giftImageUrls = new GiftDao(getActivity()).getGiftImages();// 礼物小图标url
		chatAdapter.setGiftIconMap(giftImageUrls);
		if ((selectedGift == null) || ("".equals(selectedGift.getGiftId()))) {
			selectedGift = new Gift("35");
			showSelectedGift(selectedGift);// 在直播间界面更新显示礼物
		}
	}

	/**
	 * A tap sends the selected gift with selectedGiftCount units.
	 */
	private void initLuckyGiftViews(View view) {
		luckyGiveLayout = (LinearLayout) view.findViewById(R.id.luckyGift_giveLayout);
		luckyGiveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				sendGift(selectedGiftCount);
			}
		});
		luckyGiveImage = (ImageView) view.findViewById(R.id.luckyGift_giveImage);
		luckyGiveCount = (TextView) view.findViewById(R.id.luckyGift_giveCount);
	}

	/**
	 * 赠送当前选中的礼物
	 *
	 * @param count
	 *            赠送数量
	 */
	private void sendGift(int count) {
		// Does nothing without a selected gift, and asks for login without uid or sessionId. On
		// status 0 it stores remainPackage for this uid and gift and remainGold as "newGold"; a
		// field missing from the reply is stored as 0. Status 3006 opens recharge with a toast
		// flag, and a failed request is ignored.
		if (selectedGift != null) {
			final String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
			String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
			String token = MemberPrefs.getInstance(getContext()).getToken();
			final String giftId = selectedGift.getGiftId();
			if (!AppInfoUtil.bothNotEmpty(uid, sessionId)) {
				loginRequiredListener.requestLogin();
			} else {
				boolean isRunHorn = MemberPrefs.getInstance(getContext()).isEnabled("isRunHorn");
				ApiClient.getInstance(getContext()).sendGift(uid, "", targetUserId, roomId, sessionId, giftId, token, count, 0, isRunHorn, new ResponseCallback() {
					@Override
					public void onFailure() {
					}

					@Override
					public void onSuccess(Object... args) {
						try {
							String str = (String) args[0];
							Result result = (Result) JsonUtil.parseJSonObject(Result.class, str);
							long remainGold = 0L;
							int remainPackage = 0;
							try {
								JSONObject object = new JSONObject(str);
								remainPackage = object.optInt("remainPackage");
								remainGold = object.optLong("remainGold");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (result == null) {
								Toast.makeText(getContext(), getContext().getString(R.string.toast_give_gift_fail), Toast.LENGTH_SHORT).show();
							} else if (result.status == 0) {
								MemberPrefs.getInstance(getContext()).setGiftCount(uid, giftId, remainPackage);
								UserInfoPrefs.getInstance(getContext()).putLong("newGold", remainGold);
							} else if (result.status == 3010) {
								loginRequiredListener.requestLogin();
							} else if (result.status == 3006) {
								Intent intent = new Intent(getContext(), RechargeActivity.class);
								intent.putExtra("gold", UserInfoPrefs.getInstance(getContext()).getLong("newGold"));
								intent.putExtra("showToast", true);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
								getContext().startActivity(intent);
							} else {
								Toast.makeText(getContext(), result.decr, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					}
				});
			}
		}
	}

	/**
	 * Opens the URL in WebviewActivity, and any failure to start the activity is printed.
	 */
	private void openWebPage(String url) {
		try {
			Intent localIntent = new Intent();
			localIntent.setClass(getActivity(), WebviewActivity.class);
			localIntent.putExtra("url", url);
			startActivity(localIntent);
		} catch (Exception localException) {
			localException.printStackTrace();
		}

	}

	/**
	 * 开始获取免费礼物，并开启倒计时
	 */
	private void startPolling() {
		// Only for logged-in users: queues the 120 s free-gift poll and loads the current count,
		// without force.
		if (MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
			messageHandler.removeMessages(TASK_FREE_GIFT);
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(TASK_FREE_GIFT), 120000L);
			loadFreeGiftCount(false);
		}
	}

	/**
	 * One receiver handles both the success and the failure action.
	 */
	private void registerCarReceiver() {
		carUpdateReceiver = new CarUpdateReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.cn.show.update.car.succeed");// 更新坐骑成功
		localIntentFilter.addAction("com.cn.show.update.car.fail");
		getActivity().registerReceiver(carUpdateReceiver, localIntentFilter);
	}

	private void unregisterCarReceiver() {
		try {
			getActivity().unregisterReceiver(carUpdateReceiver);
		} catch (Exception localException) {
			localException.printStackTrace();
		}

	}

	/**
	 * On success the gift data is reloaded only while attached, because getActivity is null after
	 * detach, and then given to a resumed gift panel. On failure the resumed panel gets the
	 * current list. A loaded backpack refreshes the panel's backpack.
	 */
	private void registerGiftReceiver() {
		giftInfoReceiver = new GetGiftInfoResultBReceiver(new GetGiftInfoResultBReceiver.GiftInfoListener() {
			@Override
			public void onGiftInfoLoaded() {
				if(getActivity()!=null){
					loadGiftData();
					if ((giftFragment != null) && (giftFragment.isResumed())) {
						giftFragment.distributeGifts(giftList);
					}
				}

			}

			@Override
			public void onKnapsackLoaded() {
				if ((giftFragment != null) && (giftFragment.isResumed())) {
					giftFragment.refreshBackpack();
				}
			}

			@Override
			public void onGiftInfoFailed() {
				if ((giftFragment != null) && (giftFragment.isResumed())) {
					giftFragment.distributeGifts(giftList);
				}
			}
		});
		IntentFilter localIntentFilter = new IntentFilter();

		localIntentFilter.addAction(AppInfoUtil.getGiftInfoSucceedAction(getActivity()));
		localIntentFilter.addAction(AppInfoUtil.getGiftInfoFailAction(getActivity()));
		getActivity().registerReceiver(giftInfoReceiver, localIntentFilter);
	}

	private void unregisterGiftReceiver() {
		try {
			getActivity().unregisterReceiver(giftInfoReceiver);
		} catch (Exception localException) {
			localException.printStackTrace();
		}

	}

	/**
	 * 直播间的礼物面板：support库只显示具名的静态Fragment类，聊天片段由setTargetFragment传入
	 */
	public static class RoomGiftFragment extends GiftFragment {
		/**
		 * Valid only while this dialog has the ChatFragment set by showGiftDialog as its target.
		 */
		private ChatFragment chat() {
			return (ChatFragment) getTargetFragment();
		}

		@Override
		void onGiftSelected(Gift gift, int count) {
			super.onGiftSelected(gift, count);
			chat().selectedGift = gift;
			chat().selectedGiftCount = count;
			chat().showSelectedGift(chat().selectedGift);
		}

		@Override
		void onFreeGiftSent(String giftId, int count) {
			Gift gift = new Gift();
			gift.setGiftId(giftId);
			gift.setNum(count);
			gift.setChargeType(2);
			if (StringUtils.isEmpty(giftId)) {
				if (count == 99) {
					chat().freeGiftCount = 0;
					Intent intent = new Intent();
					intent.setAction("com.updateFreeGift");
					intent.putExtra("isShowGiftTip", true);
					getActivity().sendBroadcast(intent);
					showToast(R.string.toast_give_gift_succeed2);
				} else {
					chat().freeGiftCount = chat().freeGiftCount - 1;
					showToast(R.string.toast_give_gift_succeed);
					chat().updateFreeGiftTip();
				}
			} else {
				showToast(R.string.toast_give_gift_succeed);
			}
		}

		@Override
		void onSendFailed() {
		}

		@Override
		void onLoginRequired() {
			chat().loginRequiredListener.requestLogin();
		}

		@Override
		void onRedPacketRequested() {
			chat().hideFacePanel();
			hideDetailPanel();
			if (chat().panelListener != null) {
				chat().panelListener.onPanelsHidden();
			}
			if (MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
				if (chat().redPacketListener != null) {
					chat().redPacketListener.openSendRedPacket();
				}
			} else {
				chat().loginRequiredListener.requestLogin();
			}
		}

		/**
		 * Gives the panel the chat fragment's recipient list each time it resumes.
		 */
		@Override
		void onResumeHook() {
			setUserList(chat().giveUserCandidates);
		}

		@Override
		void requestGiftInfo() {
			chat().startTimerService("com.cn.get.gift.info.base");
		}
	}

	/**
	 * 直播间的座驾面板：同礼物面板，聊天片段由setTargetFragment传入
	 */
	public static class RoomCarFragment extends CarFragment {
		/**
		 * Valid only while this dialog has the ChatFragment set by showCarDialog as its target.
		 */
		private ChatFragment chat() {
			return (ChatFragment) getTargetFragment();
		}

		@Override
		void onCarGiven(String userId, String nickname, int carId) {
			chat().addCarMessage(userId, nickname, carId);
		}

		@Override
		void onUserListRequested() {
			setUserList(chat().giveUserList);
		}

		@Override
		void onLoginRequired() {
			chat().loginRequiredListener.requestLogin();
		}

		@Override
		void onCarInfoRequested() {
			chat().startTimerService("com.cn.get.car.info");
		}
	}

}
