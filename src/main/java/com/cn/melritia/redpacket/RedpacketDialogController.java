/*
 * Drives the red-packet feature of a room screen: a send dialog showing the coin balance, a
 * confirm dialog that opens a packet, send and receive history dialogs, and two rank dialogs that
 * list who received a packet. Each server call reads the uid and session id from the preference
 * stores, goes through ApiClient, and treats a parsed Result with status 0 as success. Summary
 * calls run before list calls: loadRedpacketHistory calls loadHistoryList only after a good
 * summary, and loadRank calls loadRankList only after a good packet lookup. The dialog fields are
 * the shared state, and helpers act on whichever history or rank dialog is showing. The cached
 * balance lives under the "newGold" preference, and sends and grabs both write it back and
 * broadcast a user-info change.
 */
package com.cn.melritia.redpacket;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.cn.display.Logger;
import com.cn.util.ToastUtil;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.jalletor.dialog.OpenRedPacketDialog;
import com.cn.jalletor.dialog.RedPacketHistoryDialog;
import com.cn.jalletor.dialog.RedPacketRankNoDialog;
import com.cn.jalletor.dialog.RedPacketRankYesDialog;
import com.cn.jalletor.dialog.SendHistoryDialog;
import com.cn.jalletor.dialog.SendRedpacketDialog;
import com.cn.jalletor.entity.RedpacketReceiveVo;
import com.cn.jalletor.entity.RedpacketSendVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理红包相关的对话框及其请求
 */
public class RedpacketDialogController {

    /**
     * Callbacks to the host screen. onRecharge receives the cached balance when the balance in
     * the grab dialog is tapped. The others are forwarded from the confirm dialog.
     */
    public interface RedpacketListener {
        void onSendRedPacket();
        /**
         * Called when the open animation finishes while no user is logged in, after the confirm
         * dialog has been stopped and dismissed.
         */
        void onLoginRequired();
        void onAttention();
        void onConfirmDismissed();
        /**
         * newgold is read from the "newGold" preference at tap time, not from the balance the
         * dialog displays.
         */
        void onRecharge(long newgold);
    }

    /**
     * Used for preferences, ApiClient, string resources, broadcasts and as the parent of every
     * dialog; only the toast, gold and broadcast helpers check it for null.
     */
    private Context context;
    // 图片显示配置
    private DisplayImageOptions imageOptions;
    // 发红包对话框
    private SendRedpacketDialog grabDialog;
    // 红包确认框
    private OpenRedPacketDialog confirmDialog;
    // 红包历史
    private SendHistoryDialog sendDialog;
    /**
     * Receive history; the reset and hide helpers act on it only when sendDialog is not showing.
     */
    private RedPacketHistoryDialog receiveDialog;
    /**
     * Rank view without a win, opened from the confirm dialog's look action or after a failed
     * grab; the helpers act on it only when rankDialog is not showing.
     */
    private RedPacketRankNoDialog detailDialog;
    /**
     * Rank view shown after a successful grab, with the amount won.
     */
    private RedPacketRankYesDialog rankDialog;
    /**
     * May be null; each call site checks it before forwarding.
     */
    private RedpacketListener listener;

    /**
     * Only stores its arguments; dialogs are built later by the show methods, and the options are
     * applied to every image that loadImage displays.
     */
    public RedpacketDialogController(Context context, DisplayImageOptions options, RedpacketListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        this.imageOptions = options;
    }

    /**
     * Runs when the user confirms in the send dialog. The request object carries the amount as a
     * string in message and the messages value in type, while count holds a resource hint string;
     * for example count 100 and messages 5 give message "100" and type "5". The send dialog shows
     * progress until either callback clears it.
     */
    private void sendRedpacket(final int messages, final long count, final String roomid, final String anchorid) {
        // ----用户ID
        String uid = UserInfoPrefs.getInstance(context).getString("uid");
        // ----当前sessionid
        String sid = MemberPrefs.getInstance(context).getSessionId();
        RedpacketSendVo params = new RedpacketSendVo();
        params.message = "" + count;
        params.type = "" + messages;
        params.count = context.getString(R.string.red_packets_open_hint2);
        if (grabDialog != null) {
            grabDialog.showProgress(true);
        }
        // Three outcomes on success. An unparsable body shows the send-failed toast. Status 0
        // lowers the balance, stores it, broadcasts and closes the dialog. Any other status shows
        // the server text in decr. A failed request only stops the progress and shows no toast.
        ApiClient.getInstance(context).sendRedpacket(uid, roomid, anchorid, sid, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object... params) {
                if (grabDialog != null) {
                    grabDialog.showProgress(false);
                }
                Result result = JsonUtil.parseJSonObject(Result.class, (String) params[0]);
                if (result == null) {
                    showToastById(R.string.red_packets_toast_send_fail);
                } else {
                    if (result.status == 0) {
                        // 发送红包成功后，提示并更新
                        showToastById(R.string.red_packets_toast_send_succeed);
                        // The new balance is the dialog's balance minus the amount sent; with a
                        // balance of 500 and count 100 this stores and displays 400.
                        long ngold = grabDialog.getBalance() - count;
                        // 更新金币数量
                        if (grabDialog != null) {
                            // Storing the value keeps getNewGold, and so later calls to
                            // showGrabDialog, in step with the dialog.
                            UserInfoPrefs.getInstance(context).putLong("newGold", ngold);
                        }
                        updateGold(ngold);
                        // 发送用户信息更新广播
                        sendUpdateBroadcast();
                        if (grabDialog != null) {
                            grabDialog.dismiss();
                        }

                    } else {
                        showToast(result.decr);
                    }
                }
            }

            @Override
            public void onFailure() {
                if (grabDialog != null) {
                    grabDialog.showProgress(false);
                }
            }
        });
    }

    /**
     * Acts on one dialog only: the send history if it is showing, otherwise the receive history.
     * clearCounts is true when the summary request fails, which zeroes the totals, and false when
     * the list request fails, which keeps the totals the summary already filled. In both cases it
     * shows retry, puts in an empty list and ends the loading state.
     */
    private void resetSendReceiveDialogs(boolean clearCounts) {
        if (sendDialog != null && sendDialog.isShowing()) {
            if (clearCounts) {
                sendDialog.setTotalMoney("0");
                sendDialog.updateSendCount("0");
            }
            sendDialog.showRetry();
            sendDialog.setSendList(new ArrayList<RedpacketSendVo>());
        } else if (receiveDialog != null && receiveDialog.isShowing()) {
            if (clearCounts) {
                receiveDialog.setTotalMoney("0");
                receiveDialog.setCounts("0", "0");
            }
            receiveDialog.showRetry();
            receiveDialog.setReceiveList(new ArrayList<RedpacketReceiveVo>());
        }
        hideGrabProgress();
    }

    /**
     * Shows retry on the rank dialog if it is showing, otherwise on the detail dialog, and ends
     * loading; it does not dismiss either dialog.
     */
    private void closeRankDialog() {
        if (rankDialog != null && rankDialog.isShowing()) {
            rankDialog.showRetry(); // 获取资源的错误
        } else if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.showRetry();// 获取资源的错误
        }
        hideRankProgress();
    }

    /**
     * Ends loading on one rank dialog, preferring rankDialog over detailDialog when both are
     * showing.
     */
    private void hideRankProgress() {
        if (rankDialog != null && rankDialog.isShowing()) {
            rankDialog.showLoading(false);
        } else if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.showLoading(false);
        }
    }

    /**
     * Ends loading on one history dialog, preferring the send history over the receive history.
     */
    private void hideGrabProgress() {
        if (sendDialog != null && sendDialog.isShowing()) {
            sendDialog.showLoading(false);
        } else if (receiveDialog != null && receiveDialog.isShowing()) {
            receiveDialog.showLoading(false);
        }
    }

    /**
     * Returns 0 without a context; otherwise returns the balance last stored by a send, a grab or
     * another writer of "newGold".
     */
    public long getNewGold() {
        // 获取更新的金币数
        long ngold = 0;
        if (context != null) {
            ngold = UserInfoPrefs.getInstance(context).getLong("newGold");
        }
        return ngold;
    }

    /**
     * Context.getString throws for an unknown resource id; the catch keeps that from reaching the
     * network callbacks.
     */
    public void showToastById(int stringId1) {
        try {
            if (context != null) {
                ToastUtil.show(context, context.getString(stringId1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing before the send dialog exists, and never writes the preference, so callers
     * store the value themselves.
     */
    public void updateGold(long ngold) {
        if (grabDialog != null) {
            // 更新金币数量
            grabDialog.setBalance(ngold);
        }
    }

    /**
     * Loads through the Universal Image Loader singleton with the options given to the
     * constructor.
     */
    public void loadImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
    }

    /**
     * Usually given the server's decr text, so the message can be any string the server returns.
     */
    public void showToast(String message) {
        if (context != null) {
            ToastUtil.show(context, message);
        }
    }

    /**
     * Creates the send dialog once and reuses it. Its listener captures roomid and anchorid from
     * the first call, so later calls keep sending with those values. Whether the dialog is newly
     * shown or already open, the balance is refreshed from the preference.
     */
    public void showGrabDialog(final String roomid, final String anchorid) {
        if (context != null) {
            // 显示红包对话框
            if (grabDialog == null) {
                // 显示红包对话框
                grabDialog = new SendRedpacketDialog(context, R.style.Theme_dialog, getNewGold() /* 获取金币数 */, new SendRedpacketDialog.SendDialogListener() {

                    // Runs the send request for this room and anchor with the values the user
                    // chose.
                    @Override
                    public void onSend(int messages, long count) {
                        // 发送红包
                        sendRedpacket(messages, count, roomid, anchorid);
                    }

                    // 显示发送的历史记录
                    @Override
                    public void onSendHistory() {
                        // Opens a fresh send history over the send dialog.
                        showSendDialog();
                    }

                    // 显示接收的历史记录
                    @Override
                    public void onReceiveHistory() {
                        showReceiveDialog();
                    }

                    @Override
                    public void onDismiss() {
                        // Clears any pending toast so it does not outlive the dialog.
                        ToastUtil.cancel();
                    }

                    @Override
                    public void onRecharge() {
                        if (listener != null) {
                            listener.onRecharge(getNewGold());
                        }
                    }
                });
            }
            // Showing first and then setting the balance makes the stored value replace the one
            // passed when the dialog was first built.
            if (!grabDialog.isShowing()) {
                // 显示对话框
                grabDialog.show();
                // 更新金币
                updateGold(getNewGold());
            } else {
                // 更新金币
                updateGold(getNewGold());
            }
        }
    }

    /**
     * Builds a new confirm dialog on every call and replaces the field, so isConfirmShowing and
     * receiveRedpacket always refer to the latest one. When the open animation finishes, a
     * logged-in user grabs the packet with isShowDialog false. Otherwise the animation is stopped,
     * the dialog closes and the host is asked to log in.
     */
    public void showConfirmDialog(final String roomid, final String anchorid, final int status, final String packetId) {
        confirmDialog = new OpenRedPacketDialog(context, R.style.Theme_dialog, roomid, status, new OpenRedPacketDialog.OpenRedPacketListener() {
            @Override
            public void onOpenStarted() {
            }

            @Override
            public void onOpenFinished() {
                // 已登录则发送抢红包请求到服务器
                if (MemberPrefs.getInstance(context).getIfUserLogin()) {
                    receiveRedpacket(roomid, anchorid, packetId, false);
                } else {
                    if (confirmDialog != null) {
                        confirmDialog.cancelAnimation();
                        confirmDialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onLoginRequired();
                    }
                }
            }

            @Override
            public void onAttention() {
                if (listener != null) {
                    listener.onAttention();
                }
            }

            @Override
            public void onDismissed() {
                if (listener != null) {
                    listener.onConfirmDismissed();
                }
            }

            @Override
            public void onLook() {
                // 显示红包信息明细对话框
                showDetailDialog(roomid, anchorid, packetId);
            }

            @Override
            public void onSend() {
                if (listener != null) {
                    listener.onSendRedPacket();
                }
            }

        }) {

            // Both image views are given the anchorid value as the image url.
            @Override
            public void loadAvatars(ImageView anchorImageView, ImageView userImageView) {
                super.loadAvatars(anchorImageView, userImageView);
                loadImage(anchorImageView, anchorid);
                loadImage(userImageView, anchorid);
            }

        };
        confirmDialog.show();
    }

    /**
     * Builds a new detail dialog on each call. Its loadData starts the loadRank and loadRankList
     * chain for packetId, and closing it also closes any other history or rank dialog that is
     * showing.
     */
    public void showDetailDialog(final String roomid, final String anchorid, final String packetId) {
        detailDialog = new RedPacketRankNoDialog(context, R.style.Theme_dialog, roomid) {

            @Override
            public void loadAvatar(ImageView imageView) {
                super.loadAvatar(imageView);
                loadImage(imageView, anchorid);
            }

            @Override
            public void loadData() {
                super.loadData();
                loadRank(packetId);
            }

            @Override
            public void loadItemAvatar(ImageView imageView, String myId) {
                super.loadItemAvatar(imageView, myId);
                loadImage(imageView, myId);
            }

            @Override
            public void dismiss() {
                super.dismiss();
                dismissDialogs();
            }

        };
        detailDialog.show();
    }

    /**
     * Like showDetailDialog, but for a winning grab; amount is the gold text returned by the grab
     * request.
     */
    public void showRankDialog(final String roomid, final String anchorid, final String packetId, final String amount) {
        rankDialog = new RedPacketRankYesDialog(context, R.style.Theme_dialog, roomid) {

            @Override
            public void loadAvatar(ImageView imageView) {
                super.loadAvatar(imageView);
                loadImage(imageView, anchorid);
            }

            // Replaces whatever money the dialog passes with amount parsed as a long; "88" shows
            // 88. If amount is not a number, the stack trace is printed and the passed value is
            // kept.
            @Override
            public void setMoney(long money) {
                try {
                    money = Long.parseLong(amount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.setMoney(money);
            }

            @Override
            public void loadData() {
                super.loadData();
                loadRank(packetId);
            }

            @Override
            public void loadItemAvatar(ImageView imageView, String myId) {
                super.loadItemAvatar(imageView, myId);
                loadImage(imageView, myId);
            }

            // Routes the close through dismissDialogs so the history and rank dialogs close
            // together.
            @Override
            public void dismiss() {
                super.dismiss();
                dismissDialogs();
            }

        };
        rankDialog.show();
    }

    /**
     * Grabs packetId for the current user. isShowDialog decides whether each failing outcome also
     * opens the detail dialog; the confirm dialog's open path passes false. On success the confirm
     * dialog's animation is always stopped first.
     */
    public void receiveRedpacket(final String roomid, final String anchorid, final String packetId, final boolean isShowDialog) {
        // ----用户ID
        String uid = UserInfoPrefs.getInstance(context).getString("uid");
        // ----当前sessionid
        String sid = MemberPrefs.getInstance(context).getSessionId();
        ApiClient.getInstance(context).requestRedpacketWithTimeout(uid, sid, packetId, new ResponseCallback() {

            @Override
            public void onSuccess(Object... params) {
                if (confirmDialog != null) {
                    confirmDialog.cancelAnimation();
                }
                Result result = JsonUtil.parseJSonObject(Result.class, (String) params[0]);
                // An unparsable body puts the confirm dialog into its not-opened state and shows a
                // fixed toast.
                if (result == null) {
                    if (confirmDialog != null) {
                        confirmDialog.showNotOpened();
                    }
                    showToast(context.getString(R.string.red_packets_toast_receiver_6005));
                    if (isShowDialog) {
                        showDetailDialog(roomid, anchorid, packetId);
                    }
                } else {
                    // On status 0 the packet data is read from the key given by
                    // RedpacketReceiveVo.jsonKey(). If no value object results, nothing else
                    // happens after the animation has stopped.
                    if (result.status == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) params[0]);
                            JSONObject dataObject = jsonObject.optJSONObject(RedpacketReceiveVo.jsonKey());
                            RedpacketReceiveVo redpacketVo = RedpacketReceiveVo.fromJson(dataObject);
                            if (redpacketVo != null) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                                // 显示中奖对话框
                                showRankDialog(roomid, anchorid, packetId, redpacketVo.gold);
                                try {
                                    // Adds the won gold to the send dialog's balance when that
                                    // dialog exists, otherwise to the stored balance. For example,
                                    // a balance of 400 and gold "25" store and show 425. If the
                                    // gold is not a number, the balance stays as it was but the
                                    // broadcast is still sent.
                                    long overgold = grabDialog != null ? grabDialog.getBalance() : getNewGold();
                                    long newgold = Long.parseLong(redpacketVo.gold) + overgold;
                                    UserInfoPrefs.getInstance(context).putLong("newGold", newgold);
                                    updateGold(newgold);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                sendUpdateBroadcast();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (confirmDialog != null) {
                                confirmDialog.showNotOpened();
                            }
                            if (isShowDialog) {
                                showDetailDialog(roomid, anchorid, packetId);
                            }
                        }
                    } else {
                        // The error text is shown both as a toast and inside the confirm dialog;
                        // with no confirm dialog this branch does nothing.
                        if (confirmDialog != null) {
                            confirmDialog.showNotOpened();
                            showToast(result.decr);
                            confirmDialog.showNotReceiveHint(result.decr);
                            if (isShowDialog) {
                                showDetailDialog(roomid, anchorid, packetId);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                // Only stops the animation, so the confirm dialog stays open with no message.
                if (confirmDialog != null) {
                    confirmDialog.cancelAnimation();
                }
            }
        });
    }

    /**
     * Loads the totals for the send history (isSend true) or the receive history (false). After
     * the totals are filled, it goes on to the list; the list is never loaded when the summary
     * fails. Every failure path resets the showing history dialog and zeroes its totals.
     */
    public void loadRedpacketHistory(final boolean isSend, String packetId) {
        // ----用户ID
        String uid = UserInfoPrefs.getInstance(context).getString("uid");
        // ----当前sessionid
        String sid = MemberPrefs.getInstance(context).getSessionId();
        ApiClient.getInstance(context).requestRedpacket(isSend, uid, sid, packetId, new ResponseCallback() {

            @Override
            public void onSuccess(Object... params) {
                Result result = JsonUtil.parseJSonObject(Result.class, (String) params[0]);
                if (result == null) {
                    showToastById(R.string.red_packets_toast_history_fail);
                    // 重置发送或接收记录对话框信息
                    resetSendReceiveDialogs(true);
                } else {
                    if (result.status == 0) {
                        if (isSend) {
                            try {
                                JSONObject jsobject = new JSONObject((String) params[0]);
                                // For sent packets, the summary sits under
                                // RedpacketSendVo.typeKey(): message is shown as the total amount
                                // and type as the number sent.
                                JSONObject objsendRedpacket = jsobject.optJSONObject(RedpacketSendVo.typeKey());
                                RedpacketSendVo redpacketVo = RedpacketSendVo.fromJson(objsendRedpacket);
                                // 如果红包有信息，填写进去
                                if (sendDialog != null) {
                                    sendDialog.setTotalMoney(redpacketVo.message);
                                    sendDialog.updateSendCount(redpacketVo.type);
                                }
                                loadHistoryList(isSend, packetId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // 重置发送或接收记录对话框信息
                                resetSendReceiveDialogs(true);
                            }
                        } else {
                            try {
                                JSONObject jsobject = new JSONObject((String) params[0]);
                                // For received packets, gold is the total received, and
                                // receiveCount and luckyCount fill the two counters.
                                JSONObject obj = jsobject.optJSONObject(RedpacketReceiveVo.jsonKey());
                                RedpacketReceiveVo redpacketVo = RedpacketReceiveVo.fromJson(obj);
                                // 如果红包有信息，填写进去
                                if (receiveDialog != null) {
                                    receiveDialog.setTotalMoney(redpacketVo.gold);
                                    receiveDialog.setCounts(redpacketVo.receiveCount, redpacketVo.luckyCount);
                                }
                                loadHistoryList(isSend, packetId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // 重置发送或接收记录对话框信息
                                resetSendReceiveDialogs(true);
                            }
                        }
                    } else {
                        showToast(result.decr);
                        // 重置发送或接收记录对话框信息
                        resetSendReceiveDialogs(true);
                    }
                }
            }

            @Override
            public void onFailure() {
                // 重置发送或接收记录对话框信息
                resetSendReceiveDialogs(true);
            }
        });
    }

    /**
     * Requests page "1" with a limit of "1000" and never asks for a later page. Records come from
     * the "d" array inside "page", and each element is turned into a value object in order.
     * Failures reset the history dialog but keep the totals the summary filled.
     */
    public void loadHistoryList(final boolean isSend, String packetId) {
        Page page = new Page();
        page.setPageNum("1");
        page.setPagelimit("1000");
        String uid = UserInfoPrefs.getInstance(context).getString("uid");
        // ----当前sessionid
        String sid = MemberPrefs.getInstance(context).getSessionId();
        ApiClient.getInstance(context).requestRedpacketPage(isSend, uid, sid, packetId, page, new ResponseCallback() {
            @Override
            public void onSuccess(Object... params) {
                Result result = JsonUtil.parseJSonObject(Result.class, (String) params[0]);
                if (result == null) {
                    showToastById(R.string.red_packets_toast_history_fail);
                    // 重置发送或接收记录对话框信息
                    resetSendReceiveDialogs(false);
                } else {
                    if (result.status == 0) {
                        if (isSend) {
                            try {
                                JSONObject jsObj = new JSONObject((String) params[0]);
                                JSONObject objPage = jsObj.optJSONObject("page");
                                // A missing "page" or "d" here gives an empty list rather than an
                                // error.
                                JSONArray arrSend = objPage != null ? objPage.optJSONArray("d") : null;
                                List<RedpacketSendVo> records = new ArrayList<RedpacketSendVo>();
                                if (arrSend != null) {
                                    for (int i = 0; i < arrSend.length(); i++) {
                                        JSONObject ObjSend = arrSend.optJSONObject(i);
                                        RedpacketSendVo r = RedpacketSendVo.fromJson(ObjSend);
                                        records.add(r);
                                    }
                                }
                                if (sendDialog != null) {
                                    sendDialog.setSendList(records);
                                }
                                // Ending the loading state here covers the success path; the
                                // failure paths end it through resetSendReceiveDialogs.
                                hideGrabProgress();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // 重置发送或接收记录对话框信息
                                resetSendReceiveDialogs(false);
                            }
                        } else {
                            try {
                                JSONObject jsObj1 = new JSONObject((String) params[0]);
                                JSONObject objPage1 = jsObj1.optJSONObject("page");
                                JSONArray arrReceive = objPage1.optJSONArray("d");
                                List<RedpacketReceiveVo> records1 = new ArrayList<RedpacketReceiveVo>();
                                if (arrReceive != null) {
                                    for (int i = 0; i < arrReceive.length(); i++) {
                                        JSONObject ObjSend1 = arrReceive.optJSONObject(i);
                                        RedpacketReceiveVo r1 = RedpacketReceiveVo.fromJson(ObjSend1);
                                        records1.add(r1);
                                    }
                                }
                                // The records are applied only if a receive history exists; the
                                // loading state is cleared either way.
                                if (receiveDialog != null) {
                                    receiveDialog.setReceiveList(records1);
                                }
                                hideGrabProgress();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // 重置发送或接收记录对话框信息
                                resetSendReceiveDialogs(false);
                            }
                        }
                    } else {
                        // -----显示提示信息
                        showToast(result.decr);
                        // 重置发送或接收记录对话框信息
                        resetSendReceiveDialogs(false);
                    }
                }
            }

            @Override
            public void onFailure() {
                // 重置发送或接收记录对话框信息
                resetSendReceiveDialogs(false);
            }
        });
    }

    /**
     * Builds a new send history on each call, titled with the stored nickname. The dialog's
     * loadData(packetId) starts the summary-then-list chain with isSend true.
     */
    public void showSendDialog() {
        sendDialog = new SendHistoryDialog(context, R.style.Theme_dialog, UserInfoPrefs.getInstance(context).getString("nickname")) {
            @Override
            public void loadAvatar(ImageView imageView) {
                super.loadAvatar(imageView);
                try {
                    // The avatar url is the stored "icon" preference; exceptions from loading it
                    // are logged rather than thrown.
                    String icon = UserInfoPrefs.getInstance(RedpacketDialogController.this.context).getString("icon");
                    loadImage(imageView, icon);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void loadData(String packetId) {
                super.loadData(packetId);
                loadRedpacketHistory(true, packetId);
            }

            @Override
            public void dismiss() {
                super.dismiss();
                dismissDialogs();
            }
        };
        sendDialog.show();
    }

    /**
     * Fetches the receiver list for packetId as a single page of up to 1000 items. The list goes
     * to rankDialog if it is showing, otherwise to detailDialog. Any failure shows retry through
     * closeRankDialog.
     */
    public void loadRankList(String packetId) {
        String uid = UserInfoPrefs.getInstance(context).getString("uid");
        // ----当前sessionid
        String sid = MemberPrefs.getInstance(context).getSessionId();
        Page page = new Page();
        page.setPageNum("1");
        page.setPagelimit("1000");
        ApiClient.getInstance(context).requestRedpacketRecordPage(uid, sid, packetId, page, new ResponseCallback() {
            @Override
            public void onSuccess(Object... params) {
                Result result = JsonUtil.parseJSonObject(Result.class, (String) params[0]);
                if (result == null) {
                    showToastById(R.string.red_packets_toast_rank_fail);
                    closeRankDialog();
                } else {
                    if (result.status == 0) {//----请求成功
                        try {
                            JSONObject jsObj1 = new JSONObject((String) params[0]);
                            JSONObject objPage1 = jsObj1.optJSONObject("page");
                            JSONArray arrReceive = objPage1.optJSONArray("d");
                            List<RedpacketReceiveVo> records1 = new ArrayList<RedpacketReceiveVo>();
                            if (arrReceive != null) {
                                for (int i = 0; i < arrReceive.length(); i++) {
                                    JSONObject ObjSend1 = arrReceive.optJSONObject(i);
                                    RedpacketReceiveVo r1 = RedpacketReceiveVo.fromJson(ObjSend1);
                                    records1.add(r1);
                                }
                            }
                            // If neither rank dialog is still showing, the parsed list is dropped.
                            if (rankDialog != null && rankDialog.isShowing()) {
                                rankDialog.setReceiveList(records1);
                            } else if (detailDialog != null && detailDialog.isShowing()) {
                                detailDialog.setReceiveList(records1);
                            }
                            hideRankProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeRankDialog();
                        }
                    } else {
                        // -----显示提示信息
                        showToast(result.decr);
                        closeRankDialog();
                    }
                }
            }

            @Override
            public void onFailure() {
                closeRankDialog();
            }
        });
    }

    /**
     * Receive-side counterpart of showSendDialog: a new dialog on each call, with loadData running
     * the chain with isSend false.
     */
    public void showReceiveDialog() {
        receiveDialog = new RedPacketHistoryDialog(context, R.style.Theme_dialog, UserInfoPrefs.getInstance(context).getString("nickname")) {

            @Override
            public void loadAvatar(ImageView imageView) {
                super.loadAvatar(imageView);
                try {
                    String icon = UserInfoPrefs.getInstance(RedpacketDialogController.this.context).getString("icon");
                    loadImage(imageView, icon);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void loadData(String packetId) {
                super.loadData(packetId);
                loadRedpacketHistory(false, packetId);
            }

            @Override
            public void dismiss() {
                super.dismiss();
                dismissDialogs();
            }

        };
        receiveDialog.show();
    }

    /**
     * False before any confirm dialog has been built and after releaseDialogs has cleared it.
     */
    public boolean isConfirmShowing() {
        if (confirmDialog != null) {
            return confirmDialog.isShowing();
        }
        return false;
    }

    /**
     * Closes whichever history and rank dialogs are showing but leaves the confirm and send
     * dialogs open, and keeps all fields set. The dismiss override of each history and rank dialog
     * calls it, so closing one closes the rest.
     */
    public void dismissDialogs() {
        if (receiveDialog != null && receiveDialog.isShowing()) {
            receiveDialog.dismiss();
        }
        if (sendDialog != null && sendDialog.isShowing()) {
            sendDialog.dismiss();
        }
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
        }
        if (rankDialog != null && rankDialog.isShowing()) {
            rankDialog.dismiss();
        }
    }

    /**
     * Closes and clears the send history, receive history and confirm dialog whether or not they
     * are showing. grabDialog, detailDialog and rankDialog are left as they are, so a later
     * showGrabDialog reuses the same send dialog.
     */
    public void releaseDialogs() {
        if (sendDialog != null) {
            sendDialog.dismiss();
            sendDialog = null;
        }
        if (receiveDialog != null) {
            receiveDialog.dismiss();
            receiveDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * 发送全局广播通知自己用户信息发生了变化
     */
    public void sendUpdateBroadcast() {
        // The intent carries only the user-info action from AppInfoUtil, with no extras, and goes
        // out through Context.sendBroadcast.
        if (context != null) {
            Intent broadcastIntent = new Intent(AppInfoUtil.getUserInfoAction(context));
            context.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * First step of the rank chain. It reads the packet's type and status from the key given by
     * RedpacketSendVo.typeKey() and shows them as a hint on the showing rank dialog, then loads
     * the receiver list. The broad catch also covers a missing packet object, which shows retry
     * instead of the list.
     */
    public void loadRank(String packetId) {
        // ----用户ID
        String uid = UserInfoPrefs.getInstance(context).getString("uid");
        // ----当前sessionid
        String sid = MemberPrefs.getInstance(context).getSessionId();
        ApiClient.getInstance(context).requestRedpacketWithSession(uid, sid, packetId, new ResponseCallback() {
            @Override
            public void onSuccess(Object... params) {
                Result result = JsonUtil.parseJSonObject(Result.class, (String) params[0]);
                if (result == null) {
                    showToastById(R.string.red_packets_toast_rank_fail);
                    closeRankDialog();
                } else {
                    if (result.status == 0) {//----请求成功
                        try {
                            JSONObject jsobject = new JSONObject((String) params[0]);
                            JSONObject obj = jsobject.optJSONObject(RedpacketSendVo.typeKey());
                            RedpacketSendVo r = RedpacketSendVo.fromJson(obj);
                            if (rankDialog != null && rankDialog.isShowing()) {
                                rankDialog.showHint(r.type, r.status);
                            } else if (detailDialog != null && detailDialog.isShowing()) {
                                detailDialog.showHint(r.type, r.status);
                            }
                            loadRankList(packetId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            closeRankDialog();
                        }
                    } else {
                        // -----显示提示信息
                        showToast(result.decr);
                        closeRankDialog();
                    }
                }
            }

            @Override
            public void onFailure() {
                closeRankDialog();
            }
        });
    }
}
