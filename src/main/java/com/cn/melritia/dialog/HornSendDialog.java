/*
 * Dialog for sending a paid "horn" broadcast message to a room, built on the inherited emoticon
 * input dialog. Construction wires the text-length watcher, the two send buttons (5 and 10 price
 * tiers) and their count labels, then reads the horn prices and backpack counts from prefs into
 * the labels. A send click checks login and posts the text through ApiClient with a tool type. On
 * a success status it updates the locally stored backpack count or gold balance to mirror the
 * spend; other statuses open a recharge prompt or show the server message.
 */
package com.cn.melritia.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.listener.ActionListener;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.Reflect2SmileUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

/**
 * 大喇叭发送
 */
public class HornSendDialog extends ExpressionDialog implements View.OnClickListener {

    private TextView hintText;
    private TextView fiveMoneyHint;
    private TextView tenMoneyHint;
    private TextView fiveMoneyCount;
    private TextView tenMoneyCount;
    private TextView maxCountHint;
    /**
     * Format string for the remaining-characters hint; it is loaded in updateEmoticonIcons and
     * reused by updateRemainingCount.
     */
    private String maxCountFormat;

    /**
     * Receives the login request when a send is attempted while logged out; it may stay null.
     */
    private ActionListener actionListener;

    //5元钻石数量
    private int fiveMoneyCost = 5000;
    //10元幻钻数量
    private int tenMoneyCost = 10000;
    // 接收者的uid
    private String targetUid;
    // 房间ID
    private String roomId;


    /**
     * All view wiring happens in init; the target uid and room id are kept for every later send.
     */
    public HornSendDialog(Context context, int theme, String targetUid, String roomId) {
        super(context, theme);
        this.targetUid = targetUid;
        this.roomId = roomId;
        init();
    }

    /**
     * 发送大喇叭内容
     *
     * @param text      话内容
     * @param moneyType 使用道具类型
     */
    private void sendHorn(String text, final int moneyType) {
        // uid is captured final so the callback adjusts the backpack counts of the same user that
        // sent the request.
        final String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
        String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
        String token = MemberPrefs.getInstance(getContext()).getToken();

        // 道具类型: 7 为5元喇叭, 3 为10元喇叭
        ApiClient.getInstance(getContext()).sendHorn(uid, sessionId, token, roomId, targetUid, text,
                moneyType == 0 ? 7 : 3, new ResponseCallback() {
                    // A transport failure only shows a failure toast; no local counts change.
                    @Override
                    public void onFailure() {
                        showToastRes(R.string.act_horn_sendFail);
                    }

                    @Override
                    public void onSuccess(Object... args) {
                        try {
                            // args[0] is taken as the response JSON; a null parse result is
                            // treated as a failed send.
                            Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) args[0]);
                            if (result == null) {
                                showToastRes(R.string.act_horn_sendFail);
                            } else {
                                if (result.status == 0) {
                                    try {
                                        // The counts are reread from prefs here instead of taken
                                        // from the labels, so the decrement works on the stored
                                        // value at response time.
                                        int tenCount = MemberPrefs.getInstance(getContext()).getBackpackTool(uid, 3);
                                        int fiveCount = MemberPrefs.getInstance(getContext()).getBackpackTool(uid, 7);

                                        Logger.log("大喇叭==5元个数==", fiveCount, "==10元个数==", tenCount);

                                        // Local bookkeeping mirrors the spend: a horn in the
                                        // backpack is used first, otherwise the price is taken
                                        // from the cached gold. Example: a five-tier send with
                                        // fiveCount 0, gold 12000 and cost 5000 leaves newGold at
                                        // 7000; with gold 3000 nothing is deducted.
                                        if (moneyType == 0) {
                                            if (fiveCount > 0) {
                                                MemberPrefs.getInstance(getContext()).setBackpackTool(uid, 7, fiveCount - 1);
                                                fiveMoneyCount.setText(String.valueOf(fiveCount - 1));
                                            } else {
                                                long gold = getNewGold();
                                                if (gold >= fiveMoneyCost) {
                                                    UserInfoPrefs.getInstance(getContext()).putLong("newGold", gold - fiveMoneyCost);
                                                }
                                            }
                                        } else {
                                            if (tenCount > 0) {
                                                MemberPrefs.getInstance(getContext()).setBackpackTool(uid, 3, tenCount - 1);
                                                tenMoneyCount.setText(String.valueOf(tenCount - 1));
                                            } else {
                                                long gold = getNewGold();
                                                if (gold >= tenMoneyCost) {
                                                    UserInfoPrefs.getInstance(getContext()).putLong("newGold", gold - tenMoneyCost);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failure here is only printed; the success toast below
                                        // is still shown because the server already accepted the
                                        // send.
                                        e.printStackTrace();
                                    }
                                    showToastRes(R.string.act_horn_sendSucceed);
                                } else if (result.status == 3089) {
                                    // Status 3089 opens the recharge prompt instead of a toast.
                                    showRechargeDialog();
                                } else {
                                    // Any other nonzero status shows the server's description
                                    // text.
                                    showToast(result.decr);
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures and a non-String first argument end here, with a
                            // failure toast.
                            Logger.error(e.getMessage());
                            showToastRes(R.string.act_horn_sendFail);
                        }
                    }
                });
    }


    /**
     * Order matters: updateEmoticonIcons looks up the count and hint views that refreshCounts
     * writes to, and the two price-hint views must be found before loadHornHints formats them.
     */
    private void init() {
        initPager();
        updateEmoticonIcons();
        // Both focus and click are handled because a tap on a field that already has focus fires
        // no focus change.
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideEmoticonPanel();
                }
            }
        });
        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmoticonPanel();
            }
        });

        hintText = (TextView) findViewById(R.id.act_horn_hint);
        fiveMoneyHint = (TextView) findViewById(R.id.horn_send5_moneyHint);
        tenMoneyHint = (TextView) findViewById(R.id.horn_send10_moneyHint);

        loadHornHints();
        refreshCounts();
    }

    private void loadHornHints() {
        try {
            // The ten-tier price is read as a float and scaled by 10000, so 1.0 gives 10000 and
            // 1.5 gives 15000; the five-tier price keeps its 5000 default.
            tenMoneyCost = (int) (MemberPrefs.getFloat2(getContext(), "sp_member", "horn10") * 10000);
            // The hints show cost / 1000 using integer division: 5000 shows "5", 15000 shows "15"
            // and 12500 shows "12".
            fiveMoneyHint.setText(String.format(getContext().getString(R.string.horn_send_hint_5money),
                    String.valueOf(fiveMoneyCost / 1000)));
            tenMoneyHint.setText(String.format(getContext().getString(R.string.horn_send_hint_10money),
                    String.valueOf(tenMoneyCost / 1000)));
        } catch (Exception e) {
            // On any failure the earlier costs stay in effect and the hints keep whatever text
            // they already had.
            Logger.error(e.getMessage());
        }
    }

    private void showRechargeDialog() {
        // Confirming opens the recharge screen with the current cached gold and a flag asking it
        // to show a toast; the intent flags bring an existing instance in the task forward instead
        // of stacking another one.
        new HornFailDialog(getContext(), R.style.Theme_dialog, new HornFailDialog.HornFailCallback() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                intent.putExtra("gold", getNewGold());
                intent.putExtra("showToast", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                getContext().startActivity(intent);
            }
        }).show();
    }

    private long getNewGold() {
        // Cached balance under "newGold"; sendHorn deducts from it locally after a successful paid
        // send.
        return UserInfoPrefs.getInstance(getContext()).getLong("newGold");
    }

    /**
     * 初始化输入字数监听及发送按钮
     */
    @Override
    public void updateEmoticonIcons() {
        // Installs the input length limit and binds the send buttons, count labels and
        // remaining-count hint. init calls it once, before refreshCounts needs those labels.
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = inputEditText.getText();
                int len = editable.length();

                // Over the limit, the text is cut back to maxInputLength characters, re-rendered
                // with emoticon spans, and the cursor is clamped to the new end. Example: with a
                // limit of 30, a paste that makes 35 characters with the cursor at 35 leaves 30
                // characters and the cursor at 30; a cursor at 10 stays at 10.
                if (len > maxInputLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //Lock maximum input
                    String newStr = str.substring(0, maxInputLength);
                    // setText runs this watcher again; that nested call updates the remaining
                    // count when the cut text is within the limit, because this branch itself does
                    // not.
                    inputEditText.setText(Reflect2SmileUtils.getSmiledText(getContext(), newStr), TextView.BufferType.SPANNABLE);
                    editable = inputEditText.getText();
                    //Keep the input cursor within the text
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                } else {
                    updateRemainingCount(len);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Both tier buttons route to this dialog's onClick, which tells them apart by view id.
        findViewById(R.id.horn_send_msg_5money).setOnClickListener(this);
        fiveMoneyCount = (TextView) findViewById(R.id.horn_send_count_5money);
        findViewById(R.id.horn_send_msg_10money).setOnClickListener(this);
        tenMoneyCount = (TextView) findViewById(R.id.horn_send_count_10money);
        maxCountHint = (TextView) findViewById(R.id.act_horn_hint_maxCount);
        maxCountFormat = getContext().getString(R.string.act_horn_inputHint_maxCount);
        // Starts by showing the full allowance before anything is typed.
        maxCountHint.setText(String.format(maxCountFormat, maxInputLength));
    }

    /**
     * 更新剩余可输入字数
     *
     * @param size 已输入字数
     */
    public void updateRemainingCount(int size) {
        // Example: a limit of 50 with 12 characters typed shows 38.
        maxCountHint.setText(String.format(maxCountFormat, (maxInputLength - size)));
    }

    /**
     * 设置外部事件回调监听器
     *
     * @param actionListener
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 刷新大喇叭数量
     */
    public void refreshCounts() {
        try {
            // Does nothing without a context; any exception is only printed.
            if (getContext() != null) {
                String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
                // Tool type 3 is the ten tier and 7 is the five tier, matching the types sent in
                // sendHorn.
                int tenCount = MemberPrefs.getInstance(getContext())
                        .getBackpackTool(uid, 3);
                int fiveCount = MemberPrefs.getInstance(getContext())
                        .getBackpackTool(uid, 7);
                Logger.log(uid, tenCount);
                Logger.log(uid, fiveCount);
                fiveMoneyCount.setText(String.valueOf(fiveCount));
                tenMoneyCount.setText(String.valueOf(tenCount));

                // Prices are reloaded too, so a later call picks up a changed ten-tier price from
                // prefs.
                loadHornHints();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 处理View点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击显示表情后关闭键盘
            case R.id.chat_iv_emoticons_normal:
                showEmoticonPanel();
                hideKeyboard();
                break;
            //关闭表情键盘
            case R.id.chat_iv_emoticons_checked:
                hideEmoticonPanel();
                break;
            case R.id.horn_send_msg_5money://大喇叭5元
            case R.id.horn_send_msg_10money: {//大喇叭十元
                // Sending needs both login checks to pass; otherwise the external listener, if
                // set, is asked to start login and the typed text is kept.
                if (MemberPrefs.getInstance(getContext()).isLogin() && MemberPrefs.getInstance(getContext()).getIfUserLogin()) {
                    // Empty text sends nothing. The field is cleared right after the request is
                    // issued and before any response, so the text is gone even if the send later
                    // fails.
                    if (inputEditText.getText().toString().length() > 0) {
                        // The 5 button maps to moneyType 0 and the 10 button to 1; sendHorn turns
                        // these into tool types 7 and 3.
                        sendHorn(inputEditText.getText().toString(), (v.getId() == R.id.horn_send_msg_5money) ? 0 : 1);
                        inputEditText.setText("");
                    }
                } else {
                    if (actionListener != null) {
                        actionListener.requestLogin();
                    }
                }
            }
            break;
            default:
                break;
        }
    }
}
