/*
 * Runs a one-to-one chat screen with the user whose id arrives in the launching intent. Outgoing
 * text goes out through SocketManager. Send results and incoming messages come back as broadcasts
 * whose action names end in the session suffix, and MessageReceiver turns them into toasts,
 * MessageDao2 saves and list updates. The shown list lives in the messages field: it is read from
 * MessageDao2 in pages on resume and on pull-to-refresh, sorted by time and handed to
 * ChatMessageAdapter2. The emoticon panel hides when the input box gains focus or is clicked, and
 * the keyboard hides when the panel opens.
 */
package com.cn.melritia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.MessageDao;
import com.cn.melritia.account.MessageDao2;
import com.cn.melritia.adapter.ChatMessageAdapter2;
import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.forsocket.ChatMessage;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.fragment.FaceFragment;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.manager.upload.MainHandler;
import com.cn.melritia.util.AppUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.Reflect2SmileUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshListView;
import com.ymts.wwzb.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * FaceFragment reports emoticon taps through onFaceClick; this activity is also the click listener
 * for the send button and both emoticon icons.
 */
public class ChatActivity extends YFragmentActivity implements FaceFragment.OnFaceClickListener {
    private PullToRefreshListView listView;
    private EditText inputEditText;
    private View moreLayout;
    private LinearLayout faceContainer;
    private ImageView emoticonsNormalView;
    private ImageView emoticonsCheckedView;
    private ChatMessageAdapter2 adapter;
    private MessageDao2 chatDao;
    private MessageReceiver messageReceiver;
    /**
     * Friend list read by the latest checkFriend call.
     */
    private List<MsgData> friendMsgs;
    /**
     * Passed to the adapter when bindBackButton runs, so onCreate creates it before that call;
     * later it is replaced on reloads and grown by the receiver.
     */
    private List<MsgData> messages;
    private UserBaseInfo currentUser;
    private String targetUserId;
    /**
     * Appended to both broadcast action names, so only broadcasts carrying this suffix reach this
     * screen.
     */
    public String sessionId;
    private MsgTimeComparator timeComparator;
    /**
     * Chooses between prepending an older page and replacing the list in loadMessages; callers set
     * it just before each load.
     */
    private boolean isPullDown = true;
    /**
     * Only ever set to true, by checkFriend; while false, the first saved incoming message of type
     * 1 also stores the sender as a friend.
     */
    private boolean isFriend = false;
    private int unusedCounter = 0;
    /**
     * Row count requested from the DAO per page.
     */
    private int pageSize = 100;
    /**
     * Offset passed on the next pull-down; starts at 1 because every reload uses offset 0 and then
     * resets it to 1.
     */
    private int pageIndex = 1;

    /**
     * Profile of the chat partner taken from the intent; the receiver copies these onto echoes of
     * the current user's own messages.
     */
    private String nickname;
    private String avatarUrl;
    private String userLevel;
    private String anchorLevel;
    private int userType;
    private boolean isOfficialUser;

    /**
     * Runs 200 ms later on the main handler. Example: after a reload pageIndex is 1; a pull-down
     * reads offset 1, and if rows come back they go before the current list and pageIndex becomes
     * 2; an empty page leaves both unchanged.
     */
    private void loadMessages(final int offset) {
        MainHandler.getInstance().postDelayed(new Runnable() {

            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // Ends the refresh spinner whichever pull started this load, including the
                // non-pull load from onResume.
                stopRefresh();
                List<MsgData> msgs = chatDao.getMessagesPage(UserInfoPrefs.getInstance(
                        ChatActivity.this).getString("uid"), targetUserId, offset, pageSize);
                // Ascending by datetime, so the oldest message in the page is first and prepending
                // keeps the whole list in time order.
                Collections.sort(msgs, timeComparator);

                if (isPullDown) {
                    if (msgs.size() > 0) {
                        messages.addAll(0, msgs);
                        pageIndex++;
                    }
                } else {
                    messages = msgs;
                    pageIndex = 1;
                }
                adapter.setItems(messages);
            }
        }, 200);
    }

    /**
     * Builds the outgoing socket message from the current user's profile. Nothing is added to the
     * list here; the message appears when the receiver gets it back with the current user as
     * sender.
     */
    private void sendMessage(String s, Gift gift, int msgType, int usertype2, String targetId) {
        int userLevel = UserInfoPrefs.getInstance(this).getInt("level");
        // Users below level 1 get a toast and nothing is sent.
        if (userLevel < 1) {
            showToastByResId(R.string.chat_2Private);
        } else {
            int l = s.length();
            // An empty string is sent only with a gift; both callers in this class pass a null
            // gift and text they have checked.
            if (l > 0 || gift != null) {
                ChatMessage message = new ChatMessage();
                message.setfunID(11001);
                MsgData data = new MsgData();
                data.user = new Chat2User();
                data.user.userId = currentUser.getUserId();
                data.user.avatar = currentUser.getIcon();
                data.user.nickname = currentUser.getNickName();
                data.token = (MelritiaApplication.getSession().getToken());
                data.targetId = (targetId);
                data.msgType = (msgType);
                data.type = (usertype2);
                data.content = (s);
                // Level 3 becomes "V3"; the anchor level gets an "S" prefix the same way.
                data.user.userLevel = "V" + UserInfoPrefs.getInstance(this).getInt("level");
                data.user.anchorLevel = ("S" + UserInfoPrefs.getInstance(this).getInt("anchorLevel"));
                data.user.userType = 2;
                message.setData(data);
                SocketManager.getInstance(getApplicationContext()).sendMessage(message);
            }
        }
    }

    /**
     * Binds the input row and emoticon icons, and keeps the input box to at most 50 characters.
     */
    private void initViews() {
        moreLayout = findViewById(R.id.chat_ll_all_more);
        faceContainer = (LinearLayout) findViewById(R.id.chat_ll_face_container);
        emoticonsNormalView = (ImageView) findViewById(R.id.chat_iv_emoticons_normal);
        emoticonsCheckedView = (ImageView) findViewById(R.id.chat_iv_emoticons_checked);
        emoticonsNormalView.setVisibility(View.VISIBLE);
        emoticonsCheckedView.setVisibility(View.INVISIBLE);
        emoticonsNormalView.setOnClickListener(this);
        emoticonsCheckedView.setOnClickListener(this);
        inputEditText = (EditText) findViewById(R.id.chat_et_sendmessage);
        Button send = (Button) findViewById(R.id.chat_btn_send);
        send.setOnClickListener(this);
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideFaceContainer();
                }
            }
        });
        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFaceContainer();
            }
        });
        // Cuts the text back to 50 characters whenever it grows past that, e.g. a paste that makes
        // 53.
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = inputEditText.getText();
                int len = editable.length();
                if (len > 50) {
                    // Caret position is read before setText replaces the content, so it can be
                    // restored afterwards.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // 截取新字符串
                    String newStr = str.substring(0, 50);
                    // setText drops the old spans, so the truncated text is run through
                    // getSmiledText again to keep emoticon images.
                    inputEditText.setText(Reflect2SmileUtils.getSmiledText(ChatActivity.this, newStr),
                            TextView.BufferType.SPANNABLE);
                    Editable newEditable = inputEditText.getText();
                    // 新字符串的长度
                    int newLen = newEditable.length();
                    // 旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = newEditable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(newEditable, selEndIndex);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Every Enter key event is consumed, whether or not anything is sent.
        inputEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Editable editable = inputEditText.getText();
                    int len = editable.length();
                    // Only lengths 1 to 49 send from the keyboard; a full 50-character text must
                    // go through the send button. Because the box is cleared after sending, a
                    // second Enter event sees length 0 and does nothing.
                    if (len > 0 && len < 50) {
                        String str = editable.toString();
                        if (!StringUtils.isEmpty(str.trim())) {
                            sendMessage(str, null, 1, 1, targetUserId);
                            inputEditText.setText("");
                        } else {
                            showToastByResId(R.string.chat_send_isEmptyStr_prompt);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Holds the single emoticon page built in initFaceFragment.
     */
    private Fragment[] fragments;

    private void initFaceFragment() {
        FaceFragment f1 = FaceFragment.newInstance(0);
        fragments = new Fragment[]{f1};
        // commitAllowingStateLoss lets the transaction commit even after the activity state has
        // been saved, rather than throwing.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, fragments[0])
                .show(f1)
                .commitAllowingStateLoss();
    }

    /**
     * Action names include sessionId, so onCreate sets sessionId before calling this.
     */
    private void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("socket.send.msg" + sessionId);
        filter.addAction("socket.get.msg" + sessionId);
        registerReceiver(messageReceiver, filter);
    }

    private void unregisterMessageReceiver() {
        try {
            // An exception here, such as the receiver not being registered, is printed and ignored
            // so onDestroy can finish.
            unregisterReceiver(messageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImInvalidMsg() {
        showToastByResId(R.string.imInvalid_dialog_msg);
    }



    /**
     * Handles two actions: send results, which map status codes to toasts, and incoming messages,
     * which update the database and the list.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 返回消息
            if (("socket.send.msg" + sessionId).equals(intent
                    .getAction())) {
                // A missing state reads as 0, which matches no case, so nothing is shown.
                int state = intent.getIntExtra("state", 0);
                switch (state) {
                    case 5000:
                        showToast("服务器未知错误");
                        break;
                    case 5001:
                    case 5002:
                    case 5004:
                    case 5008:
                        showImInvalidMsg();
                        break;
                    case 5005:// 游客只能浏览，不能发送聊天信息
                        showToastByResId(R.string.chat_visitorSend_hint);
                        break;
                    case 5012:// 被禁言
                        showToastByResId(R.string.toast_gag);
                        break;
                }
                // 收到消息
            } else if (("socket.get.msg" + sessionId)
                    .equals(intent.getAction())) {
                try {

                    // A missing type reads as 0; only 11002 carries a message to process.
                    int messageType = intent.getIntExtra("type", 0);

                    switch (messageType) {
                        case 11002:
                            MsgData msg = (MsgData) intent.getSerializableExtra("msg");
                            // Message types other than 0, 1 and 13 are ignored.
                            switch (msg.getType()) {
                                case 0:
                                case 1:
                                case 13:
                                    // Once the list holds more than 250 entries, a message not
                                    // sent by the current user (or one with no user) triggers a
                                    // reload of the first page instead of an append, which shrinks
                                    // the list back to one page.
                                    if (messages.size() > 250 && (msg.getUser() == null
                                            || !currentUser.getUserId().equals(msg.getUser().getUserId()))) {
                                        // Messages with msgType 2 and type 1 are never shown,
                                        // either by reload or by append.
                                        if (!(msg.getMsgType() == 2 && 1 == msg.getType())) {
                                            messages = chatDao.getMessagesPage(
                                                    UserInfoPrefs.getInstance(ChatActivity.this).getString("uid"),
                                                    targetUserId, 0, pageSize);
                                            Collections.sort(messages, timeComparator);
                                            adapter.setItems(messages);
                                            // Reset so the next pull-down continues after the
                                            // freshly loaded first page.
                                            pageIndex = 1;
                                        }
                                    } else {
                                        Chat2User user = msg.getUser();
                                        if (user != null) {
                                            // The current user as sender means this is the echo of
                                            // something sent from this screen; it is marked read
                                            // and sent and stored under the partner's profile.
                                            if (user.getUserId().equals(currentUser.getUserId())) {
                                                msg.setIsRead(true);
                                                msg.setIsSend(true);
                                                // Fresh hex MD5 of a random integer from 0 to 9999.
                                                msg.msgId = generateMsgId();
                                                // Captured before type is overwritten with 1 below,
                                                // because the save branch depends on the type that
                                                // was received.
                                                int receivedType = msg.getType();
                                                msg.user.userId = targetUserId;
                                                msg.user.avatar = avatarUrl;
                                                msg.user.nickname = nickname;
                                                msg.msgType = 1;
                                                msg.type = 1;
                                                msg.user.userLevel = userLevel;
                                                msg.user.anchorLevel = anchorLevel;
                                                msg.user.userType = userType;
                                                msg.user.ifOfficialUser = isOfficialUser;
                                                switch (receivedType) {
                                                    case 0:
                                                    case 13:
                                                        // Received types 0 and 13 are saved with flag 0;
                                                        // other types are saved with flag 1 only when
                                                        // msgType is 1.
                                                        chatDao.saveMessage(msg, 0,
                                                                currentUser
                                                                        .getUserId());
                                                        break;
                                                    default:
                                                        if (msg.getMsgType() == 1) {

                                                            chatDao.saveMessage(msg, 1,
                                                                    currentUser
                                                                            .getUserId());

                                                            if (!isFriend) {
                                                                // When the friend save finishes, checkFriend runs
                                                                // again and can set isFriend, so later messages skip
                                                                // this save.
                                                                MessageDao friendDao = new MessageDao(
                                                                        context) {
                                                                    @Override
                                                                    public void onSaveComplete() {
                                                                        super.onSaveComplete();
                                                                        checkFriend();
                                                                    }
                                                                };
                                                                friendDao
                                                                        .saveFriend(
                                                                                currentUser
                                                                                        .getUserId(),
                                                                                msg);
                                                            }
                                                        }
                                                        break;
                                                }
                                            } else {
                                                if (user.getUserId().equals(targetUserId)) {
                                                    // Messages from the chat partner count as read
                                                    // because they are being viewed; messages from
                                                    // anyone else keep their read state.
                                                    msg.setIsRead(true);
                                                }
                                                msg.setIsSend(false);
                                            }
                                            if (!(msg.getMsgType() == 2 && 1 == msg
                                                    .getType())) {
                                                // Other conversations share the same broadcast, so
                                                // only messages from the partner or the current user
                                                // are appended.
                                                if (user.getUserId().equals(targetUserId)
                                                        || user.getUserId().equals(
                                                        currentUser.getUserId())) {
                                                    messages.add(msg);
                                                    adapter.setItems(messages);
                                                }
                                            }
                                        }
                                    }
                                    break;
                            }
                            break;
                    }

                } catch (Exception e) {
                    // Any failure, such as a null user id, is logged and the broadcast is dropped.
                    Logger.error(e.getMessage());
                }
            }
        }
    }

    private String generateMsgId() {
        return com.cn.melritia.util.AppInfoUtil.md5Hex(String.valueOf(new Random().nextInt(10000))
                .getBytes());
    }

    /**
     * Reads the current user's friend list and sets isFriend when the partner is in it; it never
     * clears the flag.
     */
    private boolean checkFriend() {
        Logger.debug("chatActivity==checkFriend");
        MessageDao friendDao = new MessageDao(this);
        friendMsgs = friendDao
                .getFriendList(currentUser.getUserId());
        for (MsgData friend : friendMsgs) {
            if (targetUserId.equals(friend.getUser().getUserId())) {
                isFriend = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: extras, messages and currentUser must be set before bindBackButton builds the
     * adapter, and sessionId before the receiver registers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        registerActivity();

        sessionId = AppUtil.getActionSuffix(getApplicationContext());
        messages = new ArrayList<MsgData>();

        targetUserId = getIntent().getStringExtra("userId");

        nickname = getIntent().getStringExtra("nickname");
        avatarUrl = getIntent().getStringExtra("avatarUrl");
        userLevel = getIntent().getStringExtra("userLevel");
        anchorLevel = getIntent().getStringExtra("anchorLevel");
        // Falls back to 2 when the extra is absent; isOfficialUser falls back to false.
        userType = getIntent().getIntExtra("userType", 2);
        isOfficialUser = getIntent().getBooleanExtra("isOfficialUser", false);

        currentUser = MelritiaApplication.getUserBaseInfo();
        bindBackButton();
        setTitleText(nickname);

        // Fetched before any path can call hideKeyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        chatDao = new MessageDao2(this);

        initViews();

        initFaceFragment();

        // Sets isFriend up front so the receiver knows whether to save the sender as a friend.
        checkFriend();

        registerMessageReceiver();
        // First used by the load that onResume starts, which runs after onCreate returns.
        timeComparator = new MsgTimeComparator();
    }

    private InputMethodManager inputMethodManager;

    /**
     * Orders MsgData by datetime, oldest first; it is a raw Comparator and casts, so only MsgData
     * lists may be sorted with it.
     */
    public class MsgTimeComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            MsgData msg1 = (MsgData) object1; // 强制转换
            MsgData msg2 = (MsgData) object2;
            // Long.compare avoids the overflow that subtracting two long timestamps and casting to
            // int could cause.
            return Long.compare(msg1.getDatetime(), msg2.getDatetime());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops broadcasts from reaching this activity after it is destroyed.
        unregisterMessageReceiver();
    }

    /**
     * Inserts an emoticon's text at the end of the input, or for the delete key removes the
     * emoticon or character before the caret. Any exception, such as an unknown face name, is
     * swallowed.
     */
    @Override
    public void onFaceClick(String facename) {
        try {
            if (!"delete_expression".equals(facename)) {
                // the smiley text is stored in a static field named after the face
                Class clzz = Class.forName("com.cn.melritia.util.Reflect2SmileUtils");
                // Looks up a public field with exactly the face name; field.get(null) requires it
                // to be static.
                Field field = clzz.getField(facename);
                int len = inputEditText.getText().length();
                // Example: at 44 characters the emoticon is appended, at 45 the tap is ignored;
                // the text watcher still trims anything past 50.
                if (len <= 44) {
                    inputEditText.append(Reflect2SmileUtils.getSmiledText(this, (String) field.get(null)));
                }
            } else {
                if (!TextUtils.isEmpty(inputEditText.getText())) {
                    int selectionStart;
                    String text = inputEditText.getText().toString();
                    selectionStart = inputEditText.getSelectionStart();
                    if (selectionStart > 0) {
                        String body = text.substring(0, selectionStart);
                        // Example: text "ab[xy]" with the caret at 6 gives body "ab[xy]" and '['
                        // at 2; if "[xy]" is a known key, characters 2 to 6 go, otherwise only the
                        // one at 5.
                        int lastIndexOf = body.lastIndexOf("[");
                        if (lastIndexOf != -1) {
                            CharSequence cs = body.substring(lastIndexOf, selectionStart);
                            if (Reflect2SmileUtils.containsKey(cs.toString()))
                                inputEditText.getEditableText().delete(lastIndexOf, selectionStart);
                            else
                                inputEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                        } else {
                            inputEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the conversation read whenever the screen leaves the foreground.
        chatDao.markAsRead(currentUser.getUserId(), targetUserId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads the newest page from offset 0 instead of keeping the
        // old list.
        isPullDown = false;
        loadMessages(0);
    }

    public void stopRefresh() {
        if (listView != null) listView.onRefreshComplete();
    }

    /**
     * Also sets up the message list: pull-down loads older messages, pull-up reloads the newest
     * page, and both are refused when no user is logged in.
     */
    @Override
    protected void bindBackButton() {
        super.bindBackButton();
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!MemberPrefs.getInstance(ChatActivity.this).getIfUserLogin()) {
                    // Posted rather than called directly, so it runs after the current refresh
                    // callback has returned.
                    stopRefreshDelayed();
                    showToastByResId(R.string.toast_please_login_first);
                } else {
                    String label = DateUtils.formatDateTime(ChatActivity.this,
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    isPullDown = true;
                    loadMessages(pageIndex);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!MemberPrefs.getInstance(ChatActivity.this).getIfUserLogin()) {
                    stopRefreshDelayed();
                    showToastByResId(R.string.toast_please_login_first);
                } else {
                    isPullDown = false;
                    loadMessages(0);
                }
            }
        });
        // The partner's avatar and the current user's stored icon are fixed here, when the adapter
        // is created.
        adapter = new ChatMessageAdapter2(this, messages, avatarUrl, UserInfoPrefs.getInstance(
                this).getString("icon"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                hideKeyboard();
                hideFaceContainer();
            }
        });
    }

    /**
     * Hides the keyboard from the focused view, and only when the window's soft input mode is not
     * SOFT_INPUT_STATE_HIDDEN.
     */
    public void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void stopRefreshDelayed() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                stopRefresh();
            }
        });
    }

    public void hideFaceContainer() {
        moreLayout.setVisibility(View.GONE);
        emoticonsNormalView.setVisibility(View.VISIBLE);
        emoticonsCheckedView.setVisibility(View.INVISIBLE);
        faceContainer.setVisibility(View.GONE);
    }

    /**
     * Opening the panel also hides the keyboard, so the two do not show at once.
     */
    public void showFaceContainer() {
        moreLayout.setVisibility(View.VISIBLE);
        emoticonsNormalView.setVisibility(View.INVISIBLE);
        emoticonsCheckedView.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.chat_btn_send:
                String str = inputEditText.getText().toString();
                // Whitespace-only text is refused, but accepted text is sent as typed, without
                // trimming.
                if (!StringUtils.isEmpty(str.trim())) {
                    sendMessage(str, null, 1, 1, targetUserId);
                    inputEditText.setText("");
                } else {
                    showToastByResId(R.string.chat_send_isEmptyStr_prompt);
                }
                break;
            case R.id.chat_iv_emoticons_normal:
                showFaceContainer();
                break;
            case R.id.chat_iv_emoticons_checked:
                hideFaceContainer();
                break;
        }

    }
}
