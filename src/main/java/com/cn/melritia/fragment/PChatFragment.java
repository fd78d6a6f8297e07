/*
 * Runs a live-room chat panel: a message list filled by onMessageReceived, a text input with an
 * emoticon panel, and a drop-down for choosing whether to speak to the whole room or privately to
 * one user. The host activity must implement four callback interfaces, cast in onAttach. The
 * fragment uses them to report panel visibility, login requests, target changes and user clicks.
 * onCreate builds the target list from the newInstance arguments: the first entry stands for the
 * whole room and uses the room id, the second is the anchor, and the anchor starts as the current
 * target. On send, sendInputText compares currentTargetId with roomId to choose a public or
 * private send and checks login and level, then sendMessage wraps a MsgData in a ChatMessage and
 * passes it to SocketManager.
 */
package com.cn.melritia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.adapter.ChatHistoryAdapter;
import com.cn.melritia.adapter.ChatMessageAdapter;
import com.cn.melritia.dialog.ChatPowerDialog;
import com.cn.melritia.listener.ActionListener;
import com.cn.melritia.listener.DrawCallback;
import com.cn.melritia.listener.LiveCallback;
import com.cn.melritia.listener.LiveMessageCallback;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.entity.im.Chat2Guard;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.ChatHorn;
import com.cn.melritia.entity.im.UserDecorate;
import com.cn.melritia.entity.im.forsocket.ChatMessage;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.MemberPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PChatFragment extends IMBaseFragment {

    private ListView chatListView;
    private ListView choiceListView;
    private CheckBox privateCheckBox;

    private TextView privateChatChoice;
    private LinearLayout choiceList;
    private TextView chatToUserView;

    private RelativeLayout editTextLayout;
    private RelativeLayout privateChatLayout;
    private View sendButton;

    /**
     * The last chosen private target. onCreate starts both as the anchor, restorePrivateTarget
     * puts them back on screen, and sendMessage reports them to the activity.
     */
    String chatNickname;
    String chatUserId;
    /**
     * The id that outgoing text goes to. When it equals roomId the send is public (msgType 2); any
     * other value makes it private (msgType 1).
     */
    private String currentTargetId;
    private String roomId;
    private String targetUserId;
    private String anchorNickname;
    private String anchorIcon;
    private String targetUserLevel;
    private String targetAnchorLevel;

    /**
     * The anchor's entry in chatUsers. Drop-down clicks pass it to onPrivateTargetChanged
     * whichever entry was picked.
     */
    private MsgData defaultTarget;
    /**
     * Backing list of the target drop-down. Index 0 is the whole-room entry keyed by roomId, index
     * 1 is the anchor, and users added by addPrivateTarget follow.
     */
    private List<MsgData> chatUsers;
    /**
     * Maps user id to display name, using the id itself when the nickname is empty. It is handed
     * to the adapter to label targets.
     */
    private HashMap<String, String> userNicknames;
    /**
     * Gift icon map for the adapter. It stays empty until loadGiftImages replaces it with the map
     * read from GiftDao.
     */
    private Map<String, String> nameMap = new HashMap<>();

    /**
     * Shared with chatAdapter. onMessageReceived appends to it and drops the oldest entry once the
     * list holds more than 250.
     */
    private List<MsgData> messages = new ArrayList<>();

    /**
     * All four hold the host activity, cast in onAttach.
     */
    private ActionListener loginCallback;
    private LiveCallback chatInputCallback;
    private LiveMessageCallback privateTargetListener;
    private DrawCallback privateMessageSender;
    private ChatHistoryAdapter chatAdapter;

    public DisplayImageOptions guardMedalTwoOptions;
    public DisplayImageOptions guardMedalOneOptions;
    public DisplayImageOptions userDefaultOptions;


    /**
     * Fragment的new实例化，Activity创建新的实例时调用，并通过其Bundle参数传递参数
     *
     * @param roomId：房间ID
     * @param targetId：目标ID
     * @param anchorNikename：主播昵称
     * @param targetUserlevel：用户等级
     * @param targetAnchorlevel：主播等级
     * @param anchorIcon：主播图标
     */
    public static PChatFragment newInstance(String roomId, String targetId, String anchorNikename, String targetUserlevel, String targetAnchorlevel, String anchorIcon) {
        // The keys used here must match, spelling included, the keys onCreate reads back.
        PChatFragment pCHATFragment = new PChatFragment();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putString("targetId", targetId);
        args.putString("anchorNikename", anchorNikename);
        args.putString("targetUserlevel", targetUserlevel);
        args.putString("targetAnchorlevel", targetAnchorlevel);
        args.putString("anchorIcon", anchorIcon);
        pCHATFragment.setArguments(args);
        return pCHATFragment;
    }

    /**
     * 初始化消息列表
     *
     * @param chatListView
     */
    private void setupChatAdapter(ListView chatListView) {


        // The adapter reads from the same messages list and nickname map this fragment keeps
        // updating.
        chatAdapter = new ChatHistoryAdapter(getActivity(), anchorNickname, roomId, anchorIcon, messages, new ChatMessageAdapter.ChatActionListener() {
            @Override
            public void onHornClick(ChatHorn horn) {
                // Horn, message and link clicks all close the face panel and keyboard and tell the
                // activity that all panels are hidden.
                hideFacePanel();
                hideSoftInput();
                if (chatInputCallback != null) {
                    chatInputCallback.onPanelsHidden();
                }
            }

            @Override
            public void onMessageClick() {
                hideFacePanel();
                hideSoftInput();
                if (chatInputCallback != null) {
                    chatInputCallback.onPanelsHidden();
                }
            }

            // Tip and red-packet clicks are accepted but do nothing here.
            @Override
            public void onTipClick() {

            }

            @Override
            public void onUrlClick(String url) {
                hideFacePanel();
                hideSoftInput();
                if (chatInputCallback != null) {
                    chatInputCallback.onPanelsHidden();
                }
            }

            @Override
            public void onRedPacketClick(MsgData msgData) {

            }


        }, new ChatMessageAdapter.UserClickCallback() {

            @Override
            public void onUserClick(String userId, String userName, int flag, final String targetId) {
                // Forwards to the activity as DrawCallback. There is no null check, so this needs
                // onAttach to have run first.
                privateMessageSender.onUserClick(userId, userName, flag, targetId);

            }
        });

        chatAdapter.setGiftIconMap(nameMap);
        chatAdapter.setTargetNames(userNicknames);
        chatListView.setAdapter(chatAdapter);
        // The adapter also receives this list's scroll events.
        chatListView.setOnScrollListener(chatAdapter);

    }


    /**
     * 往Socket发送消息
     *
     * @param editText：输入文本
     * @param gift：礼物
     * @param msgType：消息类别
     * @param type：消息类型
     * @param targetId：目标ID
     */
    private void sendMessage(String editText, Gift gift, int msgType, int type, String targetId) {
        Logger.log("sendText2Socket", msgType);
        String nickname;
        String userId;
        String avatar;
        String token;
        int userType;
        String userLevel;
        String anchorLevel;
        UserBaseInfo userBaseInfo = MelritiaApplication.getUserBaseInfo();

        userId = userBaseInfo.getUserId();
        if (StringUtils.isEmpty(userId) || userId.contains("pesudo")) {
            userBaseInfo = MelritiaApplication.getUserBaseInfo();
        }

        // Nothing is sent for empty text unless a gift is given. editText must not be null,
        // because its length is read first.
        if (editText.length() > 0 || gift != null) {
            nickname = userBaseInfo.getNickName();
            avatar = userBaseInfo.getIcon();
            userId = userBaseInfo.getUserId();
            token = MelritiaApplication.getSession().getToken();
            // The sender is marked as userType 2 on every send from here.
            userType = 2;
            // Levels are read from prefs and prefixed, so a stored level 3 and anchor level 0
            // become "V3" and "S0".
            userLevel = "V" + UserInfoPrefs.getInstance(getActivity()).getInt("level");
            anchorLevel = "S" + UserInfoPrefs.getInstance(getActivity()).getInt("anchorLevel");

            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setfunID(11001);
            MsgData msgData = new MsgData();
            msgData.user = new Chat2User();
            msgData.user.userId = userId;
            msgData.user.avatar = avatar;
            msgData.user.nickname = nickname;
            msgData.token = token;
            msgData.targetId = targetId;
            msgData.msgType = msgType;
            msgData.type = type;
            msgData.content = editText;
            msgData.user.userLevel = userLevel;
            msgData.user.anchorLevel = anchorLevel;
            msgData.user.userType = userType;

            // A separate MsgData that holds only the saved private target's id and nickname. It is
            // reported to the activity just before the socket send.
            MsgData msg2user = new MsgData();
            msg2user.user = new Chat2User();
            msg2user.user.setUserId(chatUserId);
            msg2user.user.setNickname(chatNickname);

            privateTargetListener.onPrivateTargetChanged(chatUserId, chatNickname, msg2user);
            chatMessage.setData(msgData);
            // getActivity() must be non-null here, so a send only works while the fragment is
            // attached.
            SocketManager.getInstance(getActivity().getApplicationContext()).sendMessage(chatMessage);
        }

    }


    /**
     * Each incoming message first updates the adapter's level, host flag, guard list and
     * decoration list, then gets appended. Any exception is logged and that message is dropped.
     */
    public void onMessageReceived(MsgData data, int level, boolean isHost, List<Chat2Guard> guardList, List<UserDecorate> decorates) {
        try {
            chatAdapter.setUserType(level);
            chatAdapter.setOfficialUser(isHost);
            chatAdapter.setGuardList(guardList);
            chatAdapter.setDecorateList(decorates);
            // The size is checked before adding, so the list peaks at 251. At 251 one entry is
            // removed and one added; at 250 nothing is removed and the list grows to 251.
            if (messages.size() > 250) {
                messages.remove(0);
            }
            messages.add(data);
            refreshMessageList();
        } catch (Exception ex) {
            Logger.logError(ex.getMessage());
        }
    }

    public void setPrivateTarget(String userId, String nickname) {
        Boolean exist = false;
        // For a new id only the name map changes. Unlike addPrivateTarget, the user is not put
        // into chatUsers, so the drop-down does not list it.
        for (MsgData msg : chatUsers) {
            if (msg.getUser() != null && msg.getUser().getUserId().equals(userId)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            userNicknames.put(userId, StringUtils.isEmpty(nickname) ? userId : nickname);
            chatAdapter.setTargetNames(userNicknames);
        }
        // For the whole-room name only the checkbox is set, first off and then on, and its
        // listener reacts to each change this causes. chatUserId and currentTargetId keep their
        // old values. nickname must not be null here.
        if (nickname.equals(getContext().getString(R.string.chat_all))) {
            privateCheckBox.setChecked(false);
            privateCheckBox.setChecked(true);
        } else {
            chatToUserView.setText(nickname);
            if (StringUtils.isEmpty(nickname)) {
                chatToUserView.setText(userId);
            }
            privateChatChoice.setText(chatToUserView.getText());
            privateCheckBox.setChecked(true);
            privateCheckBox.setEnabled(false);

            chatUserId = userId;
            chatNickname = nickname;

            currentTargetId = userId;
        }
    }

    /**
     * Ignores null ids, the current user's own id and ids containing "pesudo". Otherwise it adds
     * the user to the list if new and makes it the current target.
     */
    public void addPrivateTarget(String userId, String nickname, MsgData user) {
        if (userId == null || userId.equals(MelritiaApplication.getUserBaseInfo().getUserId())) {
            return;
        }
        if (userId.contains("pesudo")) {
            return;
        }
        Boolean exist = false;
        for (MsgData msg : chatUsers) {
            if (msg.getUser() != null && msg.getUser().getUserId().equals(userId)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            // Appended after the whole-room and anchor entries, so drop-down positions of earlier
            // entries stay the same.
            chatUsers.add(user);
            userNicknames.put(userId, StringUtils.isEmpty(nickname) ? userId : nickname);
            chatAdapter.setTargetNames(userNicknames);
        }

        chatNickname = nickname;
        chatUserId = userId;
        chatToUserView.setText(nickname);
        if (StringUtils.isEmpty(nickname)) {
            chatToUserView.setText(userId);
        }
        privateChatChoice.setText(chatToUserView.getText());
        // The checkbox is locked only when the label is not the whole-room string; otherwise it
        // keeps its state.
        if (!privateChatChoice.getText().equals(getContext().getString(R.string.chat_all))) {
            privateCheckBox.setChecked(true);
            privateCheckBox.setEnabled(false);
        }

        currentTargetId = userId;

    }

    /**
     * Hiding also closes the target drop-down, while showing leaves the drop-down as it was.
     * Exceptions, for example from views not yet created, are logged rather than thrown.
     */
    public void setPrivateChatHidden(boolean hidden) {
        try {
            privateChatLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
            if (hidden) {
                choiceList.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.logError(ex.getMessage());
        }
    }

    /**
     * While this is 1, the checkbox listener skips its hint and reset, so code can change the
     * checkbox itself. It is set to 1 just before such changes and back to 0 after them.
     */
    int chatAllFlag = 0;

    /**
     * Builds three image-loading configs. Each shows a fixed drawable while loading, for an empty
     * URI and on failure, caches in memory and on disk, follows EXIF orientation and decodes as
     * RGB_565 (2 bytes per pixel, no alpha).
     */
    public void initImageOptions() {
        guardMedalTwoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_guard_medal_2)
                .showImageForEmptyUri(R.drawable.ic_guard_medal_2)
                .showImageOnFail(R.drawable.ic_guard_medal_2)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        guardMedalOneOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_guard_medal_1)
                .showImageForEmptyUri(R.drawable.ic_guard_medal_1)
                .showImageOnFail(R.drawable.ic_guard_medal_1)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The default user config also draws the image as a circle.
        userDefaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
                .build();

    }

    /**
     * Hands the whole messages list to the adapter again. A StackOverflowError is caught and
     * logged, and any other exception only has its stack trace printed.
     */
    public void refreshMessageList() {
        try {
            chatAdapter.setItems(messages);
        } catch (StackOverflowError e) {
            e.printStackTrace();
            Logger.log("栈溢出");
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * Restores the saved private target: the label shows the nickname (or the id when the nickname
     * is empty), the box is checked and locked, and currentTargetId becomes chatUserId, so the
     * next text goes privately to that user.
     */
    public void restorePrivateTarget() {
        try {
            chatToUserView.setText(chatNickname);
            if (StringUtils.isEmpty(chatNickname)) {
                chatToUserView.setText(chatUserId);
            }
            privateChatChoice.setText(chatToUserView.getText());
            // Raised so the checkbox listener ignores the check set by code just below.
            chatAllFlag = 1;
            privateCheckBox.setChecked(true);
            privateCheckBox.setEnabled(false);

            currentTargetId = chatUserId;
            chatAllFlag = 0;
        } catch (Exception ex) {
            Logger.logError(ex.getMessage());
        }
    }

    /**
     * 当Fragment与Activity发生关联时调用，将activity强转为callback
     *
     * @param activity（Activity）
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Each cast fails unless the activity implements that interface. The
            // ClassCastException is then rethrown with the activity named in the message.
            loginCallback = (ActionListener) activity;
            chatInputCallback = (LiveCallback) activity;
            privateTargetListener = (LiveMessageCallback) activity;
            privateMessageSender = (DrawCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "未实现回调接口");
        }
    }

    /**
     * 实现各控件的点击监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opening emoticons hides the keyboard and reports a panel as shown. Closing them
            // reports all panels hidden.
            case R.id.chat_iv_emoticons_normal:
                showFacePanel();
                hideSoftInput();
                if (chatInputCallback != null) {
                    chatInputCallback.onPanelShown();
                }
                break;
            case R.id.chat_iv_emoticons_checked:
                if (chatInputCallback != null) {
                    chatInputCallback.onPanelsHidden();
                }
                hideFacePanel();
                break;

            case R.id.chat_btn_send:
                // The analytics event is logged on every tap, before sendInputText decides whether
                // anything is actually sent.
                MobclickAgent.onEvent(getActivity(), "pChat_send_msg");
                sendInputText();
                break;
            default:
                break;
        }

    }


    /**
     * 当创建Fragment的时候调用，初始化参数、私聊对象列表和图片显示配置
     *
     * @param savedInstanceState(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance. Without them getArguments() returns null and this line
        // throws.
        roomId = getArguments().getString("roomId");
        targetUserId = getArguments().getString("targetId");
        anchorNickname = getArguments().getString("anchorNikename");
        targetUserLevel = getArguments().getString("targetUserlevel");
        targetAnchorLevel = getArguments().getString("targetAnchorlevel");
        anchorIcon = getArguments().getString("anchorIcon");
        // relativeId joins the stored uid and the room id, and it is only logged.
        String relativeId = UserInfoPrefs.getInstance(getActivity()).getString("uid") + roomId;
        // The target passed in becomes the first send target, so text goes privately to it unless
        // it equals roomId or the user picks the whole room.
        currentTargetId = targetUserId;
        Logger.log("relativeId", relativeId);
        Logger.log("roomId", roomId);
        Logger.log("targetId", targetUserId);
        chatUsers = new ArrayList<>();
        userNicknames = new HashMap<>();
        // The whole-room entry uses roomId as its user id, which is how sendInputText recognises a
        // public send. Its nickname is the localized "all" string, which the checkbox logic
        // compares against.
        MsgData chatAll = new MsgData();
        chatAll.user = new Chat2User();
        chatAll.user.setUserId(roomId);
        chatAll.user.setNickname(getContext().getString(R.string.chat_all));
        chatUsers.add(chatAll);
        defaultTarget = new MsgData();
        defaultTarget.user = new Chat2User();
        defaultTarget.user.setUserId(targetUserId);
        defaultTarget.user.setNickname(anchorNickname);
        // The order matters: the whole room is at index 0 and the anchor at index 1.
        chatUsers.add(defaultTarget);
        userNicknames.put(targetUserId, anchorNickname);
        chatNickname = anchorNickname;
        chatUserId = targetUserId;
        initImageOptions();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindPrivateChatViews reads chatToUserView, which bindChatViews assigns, so these calls
        // must run in this order.
        View view = inflater.inflate(R.layout.layout_pchat_fragment, container, false);
        initEmoticonViews(view);
        initFaceFragment(view);
        bindChatViews(view);
        bindPrivateChatViews(view);
        return view;
    }

    /**
     * 初始化输入框和消息列表
     *
     * @param view
     */
    private void bindChatViews(View view) {
        chatToUserView = (TextView) view.findViewById(R.id.chat_chat2user);
        chatListView = (ListView) view.findViewById(R.id.listView);
        editTextLayout = (RelativeLayout) view.findViewById(R.id.chat_edittext_layout);
        editTextLayout.requestFocus();
        sendButton = view.findViewById(R.id.chat_btn_send);
        sendButton.setOnClickListener(this);

        // Gaining focus closes the face panel and reports a panel as shown. Every focus change,
        // gained or lost, is also passed to the activity.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.log("mEditTextContent==onFocusChange", hasFocus);
                if (hasFocus) {
                    hideFacePanel();
                    if (chatInputCallback != null) {
                        chatInputCallback.onPanelShown();
                    }
                }
                if (chatInputCallback != null) {
                    chatInputCallback.onInputFocusChanged(hasFocus);
                }

            }
        });
        inputEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Logger.log("mEditTextContent===onClick");
                if (chatInputCallback != null) {
                    chatInputCallback.onPanelShown();
                }
                hideFacePanel();
            }
        });

        // Enter is always consumed, so no newline is ever inserted. Text is sent only when its
        // length is 1 to maxInputLength - 1; with a limit of 50, a 49-character text is sent and a
        // 50-character text is not.
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    int nLength = inputEdit.getText().length();
                    if (nLength > 0 && nLength < maxInputLength) {
                        sendInputText();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        int nCount = chatListView.getCount();
        if (nCount > 0) {
            chatListView.setSelection(nCount - 1);
        }
        // Returning false lets the list still scroll and take item clicks after the panels are
        // closed.
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideFacePanel();
                    hideSoftInput();
                    if (chatInputCallback != null) {
                        chatInputCallback.onPanelsHidden();
                    }
                }
                return false;
            }
        });
        setupChatAdapter(chatListView);
    }

    /**
     * 私聊目标初始化
     *
     * @param view
     */
    private void bindPrivateChatViews(View view) {
        privateChatLayout = (RelativeLayout) view.findViewById(R.id.layout_private_chat_layout);
        privateChatChoice = (TextView) view.findViewById(R.id.private_chat_choice);
        choiceList = (LinearLayout) view.findViewById(R.id.layout_chat_choice_list);
        privateCheckBox = (CheckBox) view.findViewById(R.id.private_chat_check_box);
        choiceListView = (ListView) view.findViewById(R.id.layout_chat_choice_listview);

        // The label starts on the anchor's nickname, or on the target id when that nickname is
        // empty.
        chatToUserView.setText(anchorNickname);
        if (StringUtils.isEmpty(anchorNickname)) {
            chatToUserView.setText(targetUserId);
        }

        privateChatChoice.setText(chatToUserView.getText());

        // With a real user as target, the box is checked and disabled so private mode cannot be
        // switched off directly.
        if (!privateChatChoice.getText().equals(getContext().getString(R.string.chat_all))) {
            privateCheckBox.setChecked(true);
            privateCheckBox.setEnabled(false);
        }

        privateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unless chatAllFlag is raised, any change made while the label shows the
                // whole-room string shows a hint and forces the box unchecked and enabled. This
                // keeps private mode off while the whole room is picked.
                if (privateChatChoice.getText().equals(getContext().getString(R.string.chat_all))) {
                    if (chatAllFlag == 0) {
                        showToast(getContext().getString(R.string.private_chat_hint2));
                        privateCheckBox.setChecked(false);
                        privateCheckBox.setEnabled(true);

                    }
                }
            }
        });

        // Tapping the label opens or closes the drop-down.
        privateChatChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceList.getVisibility() == View.VISIBLE) {
                    choiceList.setVisibility(View.GONE);
                } else {
                    choiceList.setVisibility(View.VISIBLE);
                }
            }
        });


        // Each entry shows its nickname, or an empty string when the entry has no user.
        choiceListView.setAdapter(new BaseListAdapter<MsgData>(getContext(), chatUsers, R.layout.lv_item_chat2user) {
            @Override
            public void convert(ViewHolder helper, MsgData item) {
                helper.setText(R.id.textView, item.getUser() == null ? "" : item.getUser().getNickname());
            }
        });

        choiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes chatUsers directly, so the list and the adapter must stay in
                // the same order.
                Chat2User chat2User = chatUsers.get(i).getUser();
                chatToUserView.setText(chat2User.getNickname());
                privateChatChoice.setText(chat2User.getNickname());
                if (StringUtils.isEmpty(chat2User.getNickname())) {
                    chatToUserView.setText(chat2User.getUserId());
                    privateChatChoice.setText(chat2User.getUserId());
                }

                currentTargetId = chat2User.getUserId();


                choiceList.setVisibility(View.GONE);
                // The whole room is recognised by its nickname, not by its id.
                if (chat2User.getNickname().equals(getContext().getString(R.string.chat_all))) {
                    chatAllFlag = 1;
                    privateCheckBox.setChecked(false);
                    privateCheckBox.setEnabled(true);
                } else {
                    // A level below 1 shows the recharge dialog, but the box is then checked and
                    // locked anyway and the user still becomes the target. The later level check
                    // in sendInputText is what blocks the send.
                    if (UserInfoPrefs.getInstance(getActivity()).getInt("level") < 1) {
                        showRechargeDialog();
                        privateCheckBox.setChecked(false);
                        privateCheckBox.setEnabled(true);
                    }
                    privateCheckBox.setChecked(true);
                    privateCheckBox.setEnabled(false);

                    chatNickname = chat2User.getNickname();
                    chatUserId = chat2User.getUserId();

                }
                // The activity is told of the new target with the anchor's entry as the third
                // argument, whichever entry was picked. The flag is cleared only after that.
                privateTargetListener.onPrivateTargetChanged(chat2User.getUserId(), chat2User.getNickname(), defaultTarget);
                chatAllFlag = 0;

            }
        });
    }

    /**
     * 加载礼物图片并交给消息列表
     */
    private void loadGiftImages() {
        // Replaces nameMap with the map GiftDao reads and passes it to the adapter. chatAdapter
        // must already exist, and bindChatViews creates it.
        GiftDao giftDao = new GiftDao(getActivity());
        nameMap = giftDao.getGiftImages();

        chatAdapter.setGiftIconMap(nameMap);
    }


    /**
     * 输入文本内容校验，是否允许发送消息
     */
    private void sendInputText() {
        // Three cases by login state. Fully logged in sends. If isLogin holds but getIfUserLogin
        // does not, a visitor hint is shown. Otherwise the activity is asked to log in.
        if (MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
            String editString = inputEdit.getText().toString();
            if (StringUtils.isEmpty(editString.trim())) {
                showToast(R.string.chat_send_isEmptyStr_prompt);
            } else {

                // With roomId "1001", picking the whole room sets currentTargetId to "1001", so
                // this sends msgType 2. Picking a user with id "42" instead sends msgType 1 to
                // "42".
                if (currentTargetId.equals(roomId)) {
                    sendMessage(editString, null, 2, 1, currentTargetId);
                    hideFacePanel();
                    hideSoftInput();
                    if (chatInputCallback != null) {
                        chatInputCallback.onPanelsHidden();
                    }
                    // Only public sends close the panels and notify the activity; private sends
                    // leave the keyboard open.
                    privateTargetListener.onPublicMessageSent();

                } else {
                    if (UserInfoPrefs.getInstance(getActivity()).getInt("level") < 1) {
                        showRechargeDialog();
                    } else {

                        sendMessage(editString, null, 1, 1, currentTargetId);
                    }
                }
                // The input is cleared whenever the text was non-blank, including when the
                // recharge dialog blocked a private send.
                inputEdit.setText("");
            }
        } else if (MemberPrefs.getInstance(getActivity()).isLogin()) {
            showToast(R.string.chat_visitor2Private);
        } else {
            loginCallback.requestLogin();
        }
    }

    /**
     * Each time the dialog is shown an analytics event is logged, and another is logged when the
     * user goes on to recharge.
     */
    private void showRechargeDialog() {
        MobclickAgent.onEvent(getActivity(), "show_chatRecharge_dialog");
        new ChatPowerDialog(getContext(), R.style.Theme_dialog, new ChatPowerDialog.RechargeListener() {
            @Override
            public void onBeforeRecharge() {
                MobclickAgent.onEvent(getActivity(), "chat_to_recharge");
            }
        }).show();
    }

    /**
     * 基类初始化后加载礼物图片
     */
    @Override
    protected void initData() {
        // Gift images load once the base class's own data setup has run.
        super.initData();
        loadGiftImages();
    }
}
