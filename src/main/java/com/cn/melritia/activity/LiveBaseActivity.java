/*
 * Runs the live-room screen's session lifecycle: guest or account login, the chat socket
 * connection, joining the room, retrying after failures, following the anchor, queueing red
 * packets and resolving the video play URL. initListeners builds the LoginManager callbacks,
 * registers the broadcast receivers and calls loginOrJoinRoom. A connected socket reaches
 * onLoginVerified, which calls verifyAndJoinRoom; that ends in loginManager.joinRoom, and success
 * arrives in onRoomJoined. Failures share reconnectCount, autoLogin and needReconnect to choose
 * between a socket retry, a full relogin, clearing the stored login, or waiting for the network to
 * return. releaseResources unregisters the receivers and saves play history.
 */
package com.cn.melritia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.PlayHistoryDao;
import com.cn.melritia.broadcast.ConnectionChangeReceiver;
import com.cn.melritia.broadcast.LoginStateBroadcastReceiver;
import com.cn.melritia.listener.ActionListener;
import com.cn.melritia.listener.LoginCallback;
import com.cn.melritia.listener.RedPacketListener;
import com.cn.melritia.listener.RoomActionListener;
import com.cn.melritia.dialog.ConnectFailDialog;
import com.cn.melritia.dialog.ExtLoginDialog;
import com.cn.melritia.dialog.KickoutRoomDialog;
import com.cn.melritia.dialog.LoginDialog;
import com.cn.melritia.dialog.LoginRemindDialog;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.PlayHistoryBean;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.RoomEncryptvo;
import com.cn.melritia.entity.VideoUrlEncrypt;
import com.cn.melritia.util.NetworkUtil;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.LoginManager;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.redpacket.RedpacketDialogController;
import com.cn.melritia.socialmsg.SocialLoginHelper;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.AppUtil;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.ReleaseUtil;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.jalletor.entity.RedpacketReceiveVo;
import com.cn.garvelio.broadcast.ExtLoginBroadcast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the login, red packet, room action and action callbacks by sending them to the login
 * dialogs, the red packet controller and the reconnect logic in this class. Subclasses supply
 * recordPlayUrlRequestTime.
 */
public abstract class LiveBaseActivity extends LiveSuperBaseActivity implements LoginCallback, RedPacketListener, RoomActionListener, ActionListener {
    /**
     * canReconnect allows retries while reconnectCount is 5 or less, so the sixth failure in a
     * row is the first one that gives up.
     */
    final private static int MAX_RECONNECT_COUNT = 5;
    /**
     * Created on first use, when socket connection has failed past the retry limit and the session
     * is not a registered user's auto login. Reused after that, and cancelled in releaseResources.
     */
    public ConnectFailDialog reconnectDialog;
    /**
     * Dismissed by requestLogin, when set, before a login dialog is shown.
     */
    public LoginRemindDialog loadingDialog;
    /**
     * Set by onRoomJoined and cleared on join failure and in initListeners. exitChatRoom sends a
     * room exit only while it is true.
     */
    public boolean roomJoined = false;
    /**
     * True for background logins (guest, stored account, socket reconnect). False once the user
     * picks a login in a dialog. onSocketConnected marks the user as logged in only when it is
     * false, and the over-limit failure paths clear stored credentials only when it is true.
     */
    public boolean autoLogin = true;
    /**
     * Set on network loss, socket or login outcomes, and the onLogout callback. The connectivity
     * receiver reads it and clears it once, on the first reconnect after a drop.
     */
    public boolean needReconnect = false;
    /**
     * True from refreshVideoUrl until fetchVideoUrl finishes, whether it succeeds or fails.
     */
    public boolean loadingVideoUrl = false;
    private ConnectionChangeReceiver connectionChangeReceiver;
    private SessionReceiver sessionReceiver;
    private LoginStateBroadcastReceiver loginStateReceiver;
    /**
     * Counts consecutive socket or login failures. initListeners and onLoginVerified reset it to
     * 0.
     */
    private int reconnectCount = 0;
    /**
     * Last known network state. The connectivity receiver uses it to act only when the state
     * changes from disconnected to connected.
     */
    private boolean networkAvailable = true;
    HeartbeatFailReceiver heartbeatFailReceiver;
    ExtLoginBroadcast extLoginReceiver;
    public SocialLoginHelper socialLoginHelper;
    public LoginManager loginManager;
    private RedpacketDialogController redPacketDialog;
    /**
     * True while a login dialog is open and the user has not yet chosen a login. Each dialog's
     * dismiss override uses it: if it is still true and the user is not logged in, the guest login
     * runs as a fallback.
     */
    private boolean loginDialogPending = false;
    public LoginDialog loginDialog;
    public ExtLoginDialog loginOptionDialog;
    /**
     * Holds the red packets that have arrived, in arrival order. The head entry is the one shown
     * in the confirm dialog, and onConfirmDismissed removes it.
     */
    private List<RedpacketReceiveVo> redPacketQueue = new ArrayList<>();

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so every
     * unregister helper catches the exception and only logs it.
     */
    private void unregisterLoginStateReceiver() {
        try {
            unregisterReceiver(loginStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the account login dialog once and reuses it afterwards. Setting loginDialogPending
     * first means that closing the dialog without a choice falls back to guest login.
     */
    private void showAccountLoginDialog() {
        loginDialogPending = true;
        if (loginDialog == null) {
            loginDialog = new LoginDialog(LiveBaseActivity.this, com.ymts.wwzb.R.style.Theme_dialog, new LoginDialog.LoginListener() {
                @Override
                public void onRegister() {
                    Intent intent = new Intent(LiveBaseActivity.this, RegisterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    LiveBaseActivity.this.startActivityForResult(intent, 0);
                    // Kept true while the user is on the register screen, so closing the dialog
                    // later without logging in still starts the guest fallback.
                    loginDialogPending = true;
                }

                @Override
                public void onAutoLogin(int tag) {
                    showProgress(true);
                    // Marks the login as user-initiated, so onSocketConnected records the
                    // user-login flag after the socket connects.
                    autoLogin = false;
                    loginManager.loginByDevice();
                    // Cleared because a login is now in flight, so the dismiss that follows does
                    // not also start a guest login.
                    loginDialogPending = false;
                }

                @Override
                public void onForgotPassword() {
                    Intent intent = new Intent(LiveBaseActivity.this, RetrievePasswordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivityForResult(intent, 0);
                    // Kept true for the same reason as in onRegister: the user may come back
                    // without logging in.
                    loginDialogPending = true;
                }

                @Override
                public void onLogin(String number, String password, boolean isSave) {
                    showProgress(true);
                    // Has the same effect on autoLogin as onAutoLogin. The socket step after a
                    // successful login comes from onLoginSuccess.
                    autoLogin = false;
                    loginManager.login(15000, number, password, isSave);
                    loginDialogPending = false;
                }
            }) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    if (loginDialogPending && !MemberPrefs.getInstance(LiveBaseActivity.this).isLogin()) {
                        autoLogin = true;
                        loginManager.forgeryLoginDefault();
                    }
                }
            };
        }
        // The show call is guarded so a second request does not re-show a dialog that is already
        // visible.
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    private void registerHeartbeatFailReceiver() {
        heartbeatFailReceiver = new HeartbeatFailReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action carries the package name, as SocketManager sends it, so only this app's
        // heartbeat failures are received.
        intentFilter.addAction("socket.wait.heart.package" + AppUtil.getActionSuffix(this));
        registerReceiver(heartbeatFailReceiver, intentFilter);
    }

    private void unregisterHeartbeatFailReceiver() {
        try {
            unregisterReceiver(heartbeatFailReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerExtLoginReceiver() {
        // When an external login broadcast arrives, the current socket is dropped and a new one is
        // opened, so the connection uses the new session. onSocketConnected receives the result.
        extLoginReceiver = new ExtLoginBroadcast(new ExtLoginBroadcast.LoginListener() {
            @Override
            public void onLogin() {
                SocketManager.getInstance(getApplicationContext()).disconnect();
                loginManager.connectSocket();
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        // Matched by this exact action string only. No package suffix is added, unlike the
        // heartbeat action.
        intentFilter.addAction("com.cn.garvelio.extapi.login");
        registerReceiver(extLoginReceiver, intentFilter);
    }

    private void unregisterExtLoginReceiver() {
        if (extLoginReceiver != null) {
            try {
                unregisterReceiver(extLoginReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created once and kept across repeated initListeners calls. The login option dialog uses it
     * for the social login types.
     */
    private void initSocialLoginHelper() {
        if (null == socialLoginHelper)
            socialLoginHelper = new SocialLoginHelper(this);
    }

    /**
     * Built once. Its callbacks move the red packet queue forward, open recharge or login, and
     * follow the anchor.
     */
    private void initRedPacketController() {
        if (redPacketDialog == null) {
            redPacketDialog = new RedpacketDialogController(this, avatarImageOptions, new RedpacketDialogController.RedpacketListener() {
                @Override
                public void onConfirmDismissed() {
                    // Drops the packet that was just dismissed and then shows the new head.
                    // Example: queue [A, B]; dismissing A leaves [B], and B's confirm dialog
                    // opens.
                    if (redPacketQueue.size() > 0) {
                        redPacketQueue.remove(0);
                    }
                    if (redPacketQueue.size() > 0) {
                        // Checks that no confirm dialog is already visible, so two confirm dialogs
                        // never stack.
                        if (redPacketDialog != null && !redPacketDialog.isConfirmShowing()) {
                            RedpacketReceiveVo redpacket = redPacketQueue.get(0);
                            redPacketDialog.showConfirmDialog(redpacket.packetId, redpacket.packetName, attentionState, redpacket.flag);
                        }
                    }
                }

                @Override
                public void onRecharge(long gold) {
                    Intent intent = new Intent(LiveBaseActivity.this, RechargeActivity.class);
                    // Passes the gold amount from the controller to the recharge screen as the
                    // "gold" extra.
                    intent.putExtra("gold", gold);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                }

                @Override
                public void onLoginRequired() {
                    requestLogin();
                }

                @Override
                public void onSendRedPacket() {
                    openSendRedPacket();
                }

                @Override
                public void onAttention() {
                    // An argument of 1 follows the anchor; requestAttention(0) unfollows.
                    requestAttention(1);
                }
            });
        }
    }

    /**
     * Tells other screens that the follow state changed. isShowFailToast false stops their failure
     * toast.
     */
    private void sendAttentionChangedBroadcast() {
        Intent intent = new Intent();
        intent.setAction(AppInfoUtil.getAttentionAction(LiveBaseActivity.this));
        intent.putExtra("isShowFailToast", false);
        sendBroadcast(intent);
    }

    /**
     * Guests join at once. A registered user first calls the room-enter API. A failed request, an
     * unparseable reply or a non-zero status all fall back to joinRoom, so entry is never blocked.
     * Status 0 goes to handleAuthResult, which can show the kick-out dialog instead of joining.
     */
    private void verifyAndJoinRoom() {
        if (StringUtils.isEmpty(roomId)) {
            showToast("加入房间异常，房间id为空");
            // With no room id there is nothing to join, so the loading view is hidden and the flow
            // stops here.
            setLoadingVisible(false);
        } else {
            // getIfUserLogin false means the current session is a guest session.
            if (!MemberPrefs.getInstance(this).getIfUserLogin()) {
                loginManager.joinRoom(roomId);
            } else {
                // The uid is passed as both of the first two arguments of requestRoomEnter.
                String uid = UserInfoPrefs.getInstance(LiveBaseActivity.this).getString("uid");
                String sessionId = MemberPrefs.getInstance(LiveBaseActivity.this).getSessionId();
                ApiClient.getInstance(LiveBaseActivity.this).requestRoomEnter(uid, uid, roomId, sessionId, new ResponseCallback() {
                    @Override
                    public void onFailure() {
                        loginManager.joinRoom(roomId);
                    }

                    @Override
                    public void onSuccess(Object... params) {
                        String data = (String) params[0];
                        Result result = JsonUtil.parseJSonObject(Result.class, data);
                        // A reply that cannot be parsed is treated like a request failure, and
                        // joinRoom still runs.
                        if (null == result) {
                            loginManager.joinRoom(roomId);
                        } else if (result.status == 0) {
                            handleAuthResult(data);
                        } else {
                            loginManager.joinRoom(roomId);
                        }
                    }
                });
            }
        }
    }

    /**
     * One receiver listens for both the user-info success action and the failure action.
     * SessionReceiver tells them apart by the action string.
     */
    private void registerSessionReceiver() {
        sessionReceiver = new SessionReceiver();
        IntentFilter sessionIntentFilter = new IntentFilter();
        sessionIntentFilter.addAction(AppInfoUtil.getUserInfoFailAction(LiveBaseActivity.this));
        sessionIntentFilter.addAction(AppInfoUtil.getUserInfoSucceedAction(LiveBaseActivity.this));
        registerReceiver(sessionReceiver, sessionIntentFilter);
    }

    private void unregisterSessionReceiver() {
        try {
            unregisterReceiver(sessionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerLoginStateReceiver() {
        // The receiver object is built only once, but the registration below runs on every call.
        if (null == loginStateReceiver)
            loginStateReceiver = new LoginStateBroadcastReceiver(new LoginStateBroadcastReceiver.LoginStateListener() {
                @Override
                public void onRegistered() {
                    Intent intent = new Intent(LiveBaseActivity.this, RegisterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivityForResult(intent, 0);
                }

                @Override
                public void onLoginSucceed() {
                    Logger.i("===loginSucceed===");
                }

                @Override
                public void onLogout() {
                    // After a logout broadcast, the session falls back to a guest login in the
                    // background.
                    autoLogin = true;
                    loginManager.forgeryLoginDefault();
                }

                @Override
                public void onReLogin() {
                    requestLogin();
                }
            });
        IntentFilter loginStateChangeFilter = new IntentFilter();
        loginStateChangeFilter.addAction(AppInfoUtil.getLoginStateChangeAction(LiveBaseActivity.this));
        registerReceiver(loginStateReceiver, loginStateChangeFilter);
    }

    /**
     * isAttention 1 follows the anchor and 0 unfollows. A request failure only re-enables the
     * button. Every reply, including an unparseable one, ends by broadcasting the change and
     * redrawing the button. Example: unfollowing with attentionCount 10 gives 9 and attentionState
     * 0; following gives 11 and attentionState 1.
     */
    private void requestAttention(final int isAttention) {
        String uid = UserInfoPrefs.getInstance(LiveBaseActivity.this).getString("uid");
        String sessionId = MemberPrefs.getInstance(LiveBaseActivity.this).getSessionId();
        ApiClient.getInstance(LiveBaseActivity.this).requestAttention(uid, targetUserId, sessionId, isAttention, new ResponseCallback() {
            @Override
            public void onFailure() {
                try {
                    // Any exception from re-enabling the button is logged here, not thrown out of
                    // the network callback.
                    attentionButton.setEnabled(true);
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }

            @Override
            public void onSuccess(Object... params) {
                String attentionResult = (String) params[0];
                Result result = JsonUtil.parseJSonObject(Result.class, attentionResult);
                if (result == null) {
                    if (isAttention == 0) {
                        showToastByResId(com.ymts.wwzb.R.string.toast_unAttention_fail);
                    } else {
                        showToastByResId(com.ymts.wwzb.R.string.toast_attention_fail);
                    }
                } else {
                    if (result.status == 0) {
                        if (isAttention == 0) {
                            // Keeps the count at zero or above. An unfollow at 0 still succeeds
                            // but leaves the count at 0.
                            if (attentionCount > 0)
                                attentionCount--;
                            showToastByResId(com.ymts.wwzb.R.string.toast_unAttention_succeed);
                            attentionState = 0;
                        } else {
                            attentionCount++;
                            showToastByResId(com.ymts.wwzb.R.string.toast_attention_succeed);
                            attentionState = 1;
                        }
                    } else {
                        showToast(result.decr);
                        // When a follow request returns status 3012, the server message is shown
                        // and attentionState is still set to followed.
                        if (isAttention == 1 && result.status == 3012) {
                            attentionState = 1;
                        }
                    }
                }
                sendAttentionChangedBroadcast();
                updateAttentionButton();
            }
        });
    }

    /**
     * Must run before anything touches loginManager. The first callback set handles connection and
     * login outcomes; the status listener handles the room join result.
     */
    private void initLoginManager() {
        loginManager = new LoginManager(this, new com.cn.melritia.manager.callback.LoginCallback() {
            @Override
            public void onLogout() {
                // Marks the session for reconnect, so a later network change in registerConnectionReceiver
                // triggers a fresh login.
                needReconnect = true;
                // The retry ladder, traced: failures 1 and 2 call reconnectSocket; failures 3, 4
                // and 5 call reloginByStoredType; failure 6 makes canReconnect false.
                reconnectCount++;
                showProgress(false);
                Logger.i("onSocketConnectFail", "isAutoLogin", autoLogin);
                boolean canReconnect = canReconnect();
                if (canReconnect) {
                    Logger.i("onSocketConnectFail，可以重连", "重连次数", reconnectCount, MAX_RECONNECT_COUNT);
                    // Offline or in the background, nothing is retried now, but the failure still
                    // counts. Because needReconnect is set, the connectivity receiver retries when
                    // the network comes back.
                    if (!NetworkUtil.isNetworkAvailable(LiveBaseActivity.this) || !(MelritiaApplication.getInstance().isTopActivity(LiveBaseActivity.this))) {
                        return;
                    }
                    if (reconnectCount < 3) {
                        reconnectSocket();
                    } else {
                        reloginByStoredType();
                    }
                } else {
                    Logger.i("onSocketConnectFail，已达到重连上限", "重连次数", reconnectCount, MAX_RECONNECT_COUNT);
                    showToastByResId(com.ymts.wwzb.R.string.toast_login_fail);
                    // Past the limit, only a registered user's automatic login is torn down. The
                    // stored token, the user flag and the cached profile are cleared, logout is
                    // broadcast, and the login dialog opens. Any other case only gets the failure
                    // toast.
                    if (autoLogin && MemberPrefs.getInstance(LiveBaseActivity.this).getIfUserLogin()
                            && getResources() != null
                            && MelritiaApplication.getInstance().isTopActivity(LiveBaseActivity.this)) {
                        Logger.i("用户自动登录失败");
                        // This same group of fields is cleared in onSocketConnectFailed and
                        // onLoginFailedWithStatus. Change all three places together.
                        MemberPrefs.getInstance(LiveBaseActivity.this).setToken("");
                        MemberPrefs.getInstance(LiveBaseActivity.this).setIfUserLogin(false);
                        UserInfoPrefs.getInstance(LiveBaseActivity.this).putString("uid", "");
                        UserInfoPrefs.getInstance(LiveBaseActivity.this).putString("icon", "");
                        UserInfoPrefs.getInstance(LiveBaseActivity.this).putLong("newGold", 0);
                        UserInfoPrefs.getInstance(LiveBaseActivity.this).putInt("level", 0);
                        sendLogoutBroadcast();
                        requestLogin();
                    }
                }
            }

            @Override
            public void onSocketConnectFailed() {
                reconnectCount++;
                showProgress(false);
                Logger.i("onSocketConnectFail", "isAutoLogin", autoLogin);
                boolean canReconnect = canReconnect();
                if (canReconnect) {
                    Logger.i("onSocketConnectFail，可以重连", "重连次数", reconnectCount, MAX_RECONNECT_COUNT);
                    if (!NetworkUtil.isNetworkAvailable(LiveBaseActivity.this) || !(MelritiaApplication.getInstance().isTopActivity(LiveBaseActivity.this))) {
                        return;
                    }
                    if (reconnectCount < 3) {
                        reconnectSocket();
                    } else {
                        reloginByStoredType();
                    }
                } else {
                    Logger.i("onSocketConnectFail，已达到重连上限", "重连次数", reconnectCount, MAX_RECONNECT_COUNT);
                    if (!NetworkUtil.isNetworkAvailable(LiveBaseActivity.this) || !(MelritiaApplication.getInstance().isTopActivity(LiveBaseActivity.this))) {
                        return;
                    }
                    if (autoLogin && MemberPrefs.getInstance(LiveBaseActivity.this).getIfUserLogin()) {
                        showToastByResId(com.ymts.wwzb.R.string.toast_disconnect_IM2);
                        Logger.i("用户自动登录失败==链接IM失败");
                        MemberPrefs.getInstance(LiveBaseActivity.this).setToken("");
                        MemberPrefs.getInstance(LiveBaseActivity.this).setIfUserLogin(false);
                        UserInfoPrefs.getInstance(LiveBaseActivity.this).putString("uid", "");
                        UserInfoPrefs.getInstance(LiveBaseActivity.this).putString("icon", "");
                        UserInfoPrefs.getInstance(LiveBaseActivity.this).putLong("newGold", 0);
                        UserInfoPrefs.getInstance(LiveBaseActivity.this).putInt("level", 0);
                        sendLogoutBroadcast();
                        requestLogin();
                    } else {
                        // The reconnect dialog is built once and reused. The show check avoids
                        // showing it twice.
                        if (null == reconnectDialog) {
                            reconnectDialog = new ConnectFailDialog(LiveBaseActivity.this, com.ymts.wwzb.R.style.Theme_dialog, new ConnectFailDialog.ConnectFailCallback() {
                                @Override
                                public void onConfirm() {
                                    // A manual retry runs the full login again through
                                    // reloginByStoredType. reconnectCount is left unchanged
                                    // here.
                                    autoLogin = true;
                                    SocketManager.getInstance(getApplicationContext()).disconnect();
                                    reloginByStoredType();
                                }
                            });
                        }
                        if (!reconnectDialog.isShowing()) {
                            reconnectDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onForgeryLoginSuccess() {
                // After a guest login succeeds, a new socket is opened with the guest session.
                // onSocketConnected continues the flow.
                SocketManager.getInstance(getApplicationContext()).disconnect();
                loginManager.connectSocket();
            }

            @Override
            public void onSocketConnected() {
                // Set so that a later network drop and return runs the reconnect path in the
                // connectivity receiver.
                needReconnect = true;
                showProgress(false);
                // Only a user-chosen login records the user-login flag. Background logins leave
                // the stored flag unchanged.
                if (!autoLogin) {
                    MemberPrefs.getInstance(LiveBaseActivity.this).setIfUserLogin(true);
                }
                try {
                    String uidSp = UserInfoPrefs.getInstance(LiveBaseActivity.this).getString("uid");
                    String uidApplication = MelritiaApplication.getUserBaseInfo().getUserId();
                    // When both the stored uid and the application's uid contain "pesudo", the
                    // session is treated as a guest and the user-login flag is cleared.
                    // onLoginVerified then skips the success toast.
                    if (!StringUtils.isEmpty(uidSp) && !StringUtils.isEmpty(uidApplication) &&
                            uidSp.contains("pesudo") && uidApplication.contains("pesudo")) {
                        Logger.i("onVerificaUserSucceed==游客登录", "uidSp", uidSp, "uidApplication", uidApplication);
                        MemberPrefs.getInstance(LiveBaseActivity.this).setIfUserLogin(false);
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
                // Called after the flag is settled, so onLoginVerified shows the success toast
                // only for real user logins.
                onLoginVerified(true);
            }

            @Override
            public void onLoginSuccess() {
                // After a login succeeds, the old socket is closed and a new one opened with the
                // new credentials. The result arrives in onSocketConnected.
                SocketManager.getInstance(getApplicationContext()).disconnect();
                loginManager.connectSocket();
                needReconnect = true;
            }

            @Override
            public void onForgeryLoginFailed() {
                // A failed guest login is retried at once, each time, while the network is up and
                // this screen is on top. Otherwise needReconnect lets the connectivity receiver
                // retry later.
                showProgress(false);
                needReconnect = true;
                if (!NetworkUtil.isNetworkAvailable(LiveBaseActivity.this) || !(MelritiaApplication.getInstance().isTopActivity(LiveBaseActivity.this))) {
                    return;
                }
                autoLogin = true;
                loginManager.forgeryLoginDefault();
            }

            @Override
            public void onLoginFailedWithStatus(int first, String msg) {
                Logger.e("liveBaseActivity==第三方登录失效", first, msg);
                showProgress(false);
                showToast(msg);
                MemberPrefs.getInstance(LiveBaseActivity.this).setToken("");
                MemberPrefs.getInstance(LiveBaseActivity.this).setIfUserLogin(false);
                UserInfoPrefs.getInstance(LiveBaseActivity.this).putString("uid", "");
                UserInfoPrefs.getInstance(LiveBaseActivity.this).putString("icon", "");
                UserInfoPrefs.getInstance(LiveBaseActivity.this).putLong("newGold", 0);
                UserInfoPrefs.getInstance(LiveBaseActivity.this).putInt("level", 0);
                sendLogoutBroadcast();
                requestLogin();
            }

            @Override
            public void onLoginFailed(String msg) {
                // A non-empty message is only shown; no retry starts. Only an empty message leads
                // to the stored-type retry below.
                showProgress(false);
                needReconnect = true;
                if (!StringUtils.isEmpty(msg)) {
                    showToast(msg);
                } else {
                    if (!NetworkUtil.isNetworkAvailable(LiveBaseActivity.this) || !(MelritiaApplication.getInstance().isTopActivity(LiveBaseActivity.this))) {
                        return;
                    }
                    // An empty message means retry using the stored login type. The mapping
                    // matches reloginByStoredType: 0 uses forgeryLoginDefault, 1 and 2 use
                    // the saved account, and any other value uses autoLogin.
                    switch (MemberPrefs.getInstance(LiveBaseActivity.this).getLoginType()) {
                        case 0:
                            loginManager.forgeryLoginDefault();
                            break;
                        case 1:
                        case 2:
                            autoLogin = true;
                            loginManager.loginSavedAccountDefault();
                            break;
                        default:
                            autoLogin = true;
                            loginManager.autoLogin();
                            break;
                    }

                }
            }

            @Override
            public void onSocketReadFailed() {
                try {
                    if (getResources() != null) {
                        if (MelritiaApplication.getInstance().isTopActivity(LiveBaseActivity.this)) {
                            showProgress(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("liveroom", "==onWaitReceviceFail===LiveActivity");
                }
            }
        });
        loginManager.setStatusListener(new LoginManager.StatusListener() {
            @Override
            public void onRoomJoined() {
                // Order on join: mark the room joined, let the subclass finish set-up, hide
                // loading, run a clock-info fetch that was waiting, then report the entry.
                roomJoined = true;
                onCreateCompleted();
                setLoadingVisible(false);
                if (clockInfoPending) {
                    fetchClockInfo(false);
                }
                reportRoomEntry();
            }

            @Override
            public void onRoomJoinFailed() {
                setLoadingVisible(false);
                Logger.i("joinRoomFail");
                roomJoined = false;
                showToastByResId(com.ymts.wwzb.R.string.chat_joinroom_fail);
                // A failed join also closes the socket, so the session is not left connected
                // outside a room.
                SocketManager.getInstance(getApplicationContext()).disconnect();
            }

            @Override
            public void onWeiboLogin() {

            }

            @Override
            public void onForgeryLogin() {

            }
        });
    }

    /**
     * Reports room entry and does not wait for the result. Both callbacks are empty, so a failed
     * report has no effect.
     */
    private void reportRoomEntry() {
        String uid = UserInfoPrefs.getInstance(LiveBaseActivity.this).getString("uid");
        String sessionId = MemberPrefs.getInstance(LiveBaseActivity.this).getSessionId();
        ApiClient.getInstance(getApplicationContext()).requestRoomSessionLenient(uid, roomId, sessionId, new ResponseCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Object... params) {

            }
        });
    }

    /**
     * Reads the boolean "flag" from the room-enter reply. optBoolean returns false when the key is
     * missing. True opens the kick-out dialog instead of joining; false, or a JSONException, joins
     * the room. Example: {"status":0,"flag":true} shows the dialog.
     */
    private void handleAuthResult(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (null != object) {
                boolean showNotice = object.optBoolean("flag");
                if (showNotice) {
                    onManagerCanceled();
                } else {
                    loginManager.joinRoom(roomId);
                }
            } else {
                loginManager.joinRoom(roomId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loginManager.joinRoom(roomId);
        }
    }

    private void registerConnectionReceiver() {
        // onConnected acts only when networkAvailable is false, which means after a recorded drop.
        // It restarts the video, reloads the play URL, and if needReconnect is set, clears it and
        // logs in again. Repeated connected events while already online do nothing.
        connectionChangeReceiver = new ConnectionChangeReceiver(new ConnectionChangeReceiver.ConnectionListener() {
            @Override
            public void onConnected() {
                if (!networkAvailable) {
                    videoView.onNetworkConnected();
                    refreshVideoUrl(false);
                    if (needReconnect) {
                        needReconnect = false;
                        autoLogin = true;
                        SocketManager.getInstance(getApplicationContext()).disconnect();
                        // Guests get a new guest session. Registered users reconnect the socket
                        // with their existing session.
                        if (!MemberPrefs.getInstance(LiveBaseActivity.this).getIfUserLogin()) {
                            loginManager.forgeryLoginDefault();
                        } else {
                            loginManager.connectSocket();
                        }
                    }
                }
                networkAvailable = true;
            }

            @Override
            public void onDisconnected() {
                // On loss the socket is closed at once and needReconnect is set, so the next
                // onConnected restores the session.
                SocketManager.getInstance(getApplicationContext()).disconnect();
                needReconnect = true;
                videoView.onNetworkDisconnected();
                networkAvailable = false;
            }
        });
        IntentFilter connectionIntentFilter = new IntentFilter();
        // The platform's connectivity-change action. Both connect and disconnect events arrive on
        // it.
        connectionIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionChangeReceiver, connectionIntentFilter);
    }

    private void unregisterConnectionReceiver() {
        try {
            if (connectionChangeReceiver != null) {
                unregisterReceiver(connectionChangeReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.i(e.getMessage());
        }
    }

    /**
     * Only reads the counter. The failure callbacks increment it and a verified login resets it.
     */
    public boolean canReconnect() {
        if (reconnectCount > MAX_RECONNECT_COUNT) {
            return false;
        }
        return true;
    }

    /**
     * Reconnects the socket only and reuses the current session.
     */
    public void reconnectSocket() {
        if (null != loginManager)
            loginManager.connectSocket();
    }

    /**
     * A registered user logs in again by the stored login type. A guest always gets a new guest
     * session. Nothing happens while loginManager is null.
     */
    public void reloginByStoredType() {
        if (MemberPrefs.getInstance(LiveBaseActivity.this).getIfUserLogin()) {
            if (null != loginManager) {
                switch (MemberPrefs.getInstance(LiveBaseActivity.this).getLoginType()) {
                    case 0:
                        loginManager.forgeryLoginDefault();
                        break;
                    case 1:
                    case 2:
                        loginManager.loginSavedAccountDefault();
                        break;
                    default:
                        loginManager.autoLogin();
                        break;
                }
            }
        } else {
            if (null != loginManager)
                loginManager.forgeryLoginDefault();
        }
    }

    /**
     * Sent only while the activity registered under that class name is not running. The user-info
     * result comes back through SessionReceiver.
     */
    public void sendGetUserInfoBroadcast() {
        if (!MelritiaApplication.getInstance().isActivityRunning("com.cn.melritia.MainActivity")) {
            Logger.i("liveBaseActivity==sendBroadcast2GetUserInfo");
            Intent intent = new Intent();
            intent.setAction(AppInfoUtil.getUserInfoAction(LiveBaseActivity.this));
            sendBroadcast(intent);
        }
    }

    /**
     * Entry point for every login prompt in this class. If the app's package check passes, the
     * option dialog with social logins is shown; otherwise the account dialog is shown. Both set
     * loginDialogPending so that abandoning the dialog falls back to guest login.
     */
    @Override
    public void requestLogin() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loginDialogPending = true;
        if (AppInfoUtil.isAllPackage(LiveBaseActivity.this)) {
            if (null == loginOptionDialog) {
                loginOptionDialog = new ExtLoginDialog(LiveBaseActivity.this, com.ymts.wwzb.R.style.Theme_dialog, new ExtLoginDialog.ExtLoginListener() {
                    @Override
                    public void onExtLogin(int type) {

                        autoLogin = false;
                        // Type 3 starts QQ login, 4 WeChat, 5 Weibo and 6 device login. Any other
                        // type starts nothing, but still clears loginDialogPending, so that
                        // dismissal does not start the guest fallback.
                        switch (type) {
                            case 3:
                                socialLoginHelper.loginWithQq();
                                break;
                            case 4:
                                socialLoginHelper.loginWithWechat();
                                break;
                            case 5:
                                socialLoginHelper.loginWithWeibo();
                                break;
                            case 6:
                                loginManager.loginByDevice();
                                break;
                            default:
                                break;
                        }
                        loginDialogPending = false;
                    }

                    @Override
                    public void onRegister() {
                        // Keeps loginDialogPending true while the register screen is open, as the
                        // account dialog does.
                        Intent intent = new Intent(LiveBaseActivity.this, RegisterActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivityForResult(intent, 0);
                        loginDialogPending = true;
                    }

                    @Override
                    public void onLogin() {
                        // Cleared so that dismissing the option dialog does not start the
                        // fallback. showAccountLoginDialog sets it again for the account dialog.
                        loginDialogPending = false;
                        showAccountLoginDialog();
                    }
                }) {
                    @Override
                    public void dismiss() {
                        super.dismiss();
                        if (loginDialogPending && !MemberPrefs.getInstance(LiveBaseActivity.this).isLogin()) {
                            autoLogin = true;
                            loginManager.forgeryLoginDefault();
                        }
                    }
                };
            }
            if (!loginOptionDialog.isShowing()) {
                loginOptionDialog.show();
            }
        } else {
            showAccountLoginDialog();
        }
    }

    /**
     * Broadcasts logout on the login state action.
     */
    public void sendLogoutBroadcast() {
        Intent logoutIntent = new Intent();
        logoutIntent.setAction(AppInfoUtil.getLoginStateChangeAction(LiveBaseActivity.this));
        logoutIntent.putExtra("logout", true);
        sendBroadcast(logoutIntent);
    }

    @Override
    public void openSendRedPacket() {
        if (null != redPacketDialog)
            redPacketDialog.showGrabDialog(targetUserId, roomId);
    }

    @Override
    public void onManagerSet() {
        showToastByResId(com.ymts.wwzb.R.string.toast_gag);
    }

    @Override
    public void onManagerCanceled() {
        // Builds a new dialog on every call. Confirming it calls unregisterActivity.
        KickoutRoomDialog kickoutDialog = new KickoutRoomDialog(LiveBaseActivity.this, com.ymts.wwzb.R.style.Theme_dialog, new KickoutRoomDialog.KickoutCallback() {
            @Override
            public void onConfirm() {
                unregisterActivity();
            }
        });
        kickoutDialog.show();
    }

    /**
     * Saves one play-history row for this visit. Example: loadDuration 8000 and pendingLoadTime
     * 3000 give videoShowTime 5000. A negative pendingLoadTime is first stored back as 0, and a
     * negative difference is recorded as 0. The stop time is now minus requestStartTime, in
     * milliseconds. The row is saved with isSubmit 0.
     */
    public void savePlayHistory() {
        String endTime = DateUtil.getCurrentTime();
        String uid = UserInfoPrefs.getInstance(LiveBaseActivity.this).getString("uid");
        Logger.i(requestStartTime, loadDuration, pendingLoadTime);
        // This writes the clamped value back to the field, not only to a local copy.
        if (pendingLoadTime < 0) {
            pendingLoadTime = 0;
        }
        long videoShowTime = loadDuration - pendingLoadTime;
        if (videoShowTime < 0) {
            videoShowTime = 0;
        }
        // 保存播放历史
        PlayHistoryDao dao = new PlayHistoryDao(LiveBaseActivity.this);
        PlayHistoryBean bean = new PlayHistoryBean();
        bean.setUserId(uid);
        bean.setIsSubmit(0);
        bean.setAnchorId(targetUserId);
        bean.setRoomId(roomId);
        bean.setAddTime(endTime);
        bean.setStopRoomTime(String.valueOf(System.currentTimeMillis() - requestStartTime));
        bean.setVideoShowTime(String.valueOf(videoShowTime));
        bean.setRequestTime(String.valueOf(pendingLoadTime));
        bean.setVideoPath(playUrl);
        // Live state is 0 when the play URL contains the fixed CDN host string, and 1 otherwise.
        int istlive = playUrl.contains("cdn.video-cdn.example") ? 0 : 1;
        bean.setLiveState(istlive);
        Logger.i(bean.getStopRoomTime(), bean.getVideoShowTime(), bean.getRequestTime(), istlive);
        dao.save(uid, bean);
    }

    @Override
    public void onRedPacketArrived(final String packetId, final String packetName, String flag) {
        RedpacketReceiveVo vo = new RedpacketReceiveVo();
        vo.packetId = packetId;
        vo.packetName = packetName;
        vo.flag = flag;
        redPacketQueue.add(vo);
        if (redPacketDialog != null && !redPacketDialog.isConfirmShowing()) {
            RedpacketReceiveVo redpacket = redPacketQueue.get(0);
            redPacketDialog.showConfirmDialog(redpacket.packetId, redpacket.packetName, attentionState, redpacket.flag);
        }
    }

    /**
     * Builds playUrl from the encrypted room reply. With isDefaultIp, the given ip is the request
     * host and the pull host is passed as a parameter. Without it, the pull host is used directly.
     * A live room ("y") plays that URL. Otherwise it plays the default URL, or shows the
     * recommendation popup when there is none. Every path then clears loadingVideoUrl and calls
     * recordPlayUrlRequestTime.
     */
    public void fetchVideoUrl(final boolean isDefaultIp, final String ip) {
        ApiClient.getInstance(LiveBaseActivity.this).requestEncryptedRoom(roomId, new ResponseCallback() {
            @Override
            public void onSuccess(Object... params) {
                try {
                    String data = (String) params[0];
                    Result result = JsonUtil.parseJSonObject(Result.class, data);
                    RoomEncryptvo pk = JsonUtil.parseJSonObject(RoomEncryptvo.class, data);
                    if (null != result) {
                        if (result.status == 0 && null != pk) {
                            if (isDefaultIp) {
                                playUrl = "http://" + ip + "/live/" + pk.getLiveVideoName() + "?wsiphost=ipdbm"
                                        + "&wsHost=pull.stream-host.example" + "&wsSecret=" + pk.getWsSecret() + "&wsTime="
                                        + pk.getWsTime();
                            } else {
                                playUrl = "http://pull.stream-host.example/live/" + pk.getLiveVideoName() + "?wsSecret="
                                        + pk.getWsSecret() + "&wsTime=" + pk.getWsTime();
                            }
                            // only the part before the query, which carries the stream secret
                            Logger.i(playUrl.split("\\?")[0]);
                            // Throws if the reply has no isLive value. The outer catch only logs
                            // that, and the flag reset below is then skipped.
                            if (pk.getIsLive().equals("y")) {
                                playCurrentUrl();
                            } else {
                                if (StringUtils.isEmpty(pk.getDefaultLiveURL())) {
                                    showRecommendPopup(videoView);
                                } else {
                                    playUrl = pk.getDefaultLiveURL();
                                    playCurrentUrl();
                                }
                            }
                            try {
                                VideoUrlEncrypt vue = new VideoUrlEncrypt();
                                vue.updateTime = DateUtil.getCurrentTime();
                                vue.roomID = roomId;
                                vue.vodUrl = pk.getDefaultLiveURL();
                                vue.liveUrl = playUrl;
                                vue.isLive = pk.getIsLive().equals("y") ? true : false;
                                // The cache is keyed by the room id as an int. A non-numeric
                                // roomId makes parseInt throw, and the inner catch keeps playback
                                // unaffected.
                                MelritiaApplication.getInstance().videoUrlKeys.put(Integer.parseInt(roomId), vue);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.i("视频信息加入application缓存失败");
                            }
                        } else {
                            // Reached when the status is non-zero or the room payload did not
                            // parse. The server message is shown with the popup.
                            showRecommendPopup(videoView);
                            showToast(result.decr);
                        }
                    } else {
                        showToastByResId(com.ymts.wwzb.R.string.videoview_get_playPath_fail);
                        showRecommendPopup(videoView);
                    }
                    // Reset on both success and failure so recordPlayUrlRequestTime sees the finished load.
                    loadingVideoUrl = false;
                    recordPlayUrlRequestTime();
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                try {
                    Logger.i("获取视频加密串==onFail");
                    // The failure path also clears the flag, so the subclass hook runs for every
                    // outcome.
                    loadingVideoUrl = false;
                    recordPlayUrlRequestTime();
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        });
    }

    /**
     * Order matters. initLoginManager creates loginManager, the social helper exists before any login
     * dialog uses it, receivers are registered before login starts, and loginOrJoinRoom starts the
     * login or join last.
     */
    @Override
    public void initListeners() {
        // The superclass set-up runs first. Counters are then reset so that a new room session
        // starts with no joined room and no earlier failures.
        super.initListeners();
        roomJoined = false;
        reconnectCount = 0;
        initLoginManager();
        initSocialLoginHelper();
        initRedPacketController();
        registerConnectionReceiver();
        registerLoginStateReceiver();
        registerExtLoginReceiver();
        registerHeartbeatFailReceiver();
        registerSessionReceiver();
        loginOrJoinRoom();
    }

    /**
     * Leaves the socket chat room only after a join succeeded. releaseResources passes roomId as
     * the chat room id.
     */
    public void exitChatRoom(String imChatRoom) {
        if (getApplicationContext() != null && getResources() != null) {
            if (roomJoined) {
                SocketManager.getInstance(getApplicationContext()).exitRoom(imChatRoom, null);
            }
        }
    }

    @Override
    public void openRedPacket(String userId, String packetId, String flag) {
        // A guest is prompted to log in instead of receiving the packet.
        if (MemberPrefs.getInstance(LiveBaseActivity.this).getIfUserLogin()) {
            redPacketDialog.receiveRedpacket(userId, packetId, flag, true);
        } else {
            requestLogin();
        }
    }

    /**
     * Runs on every socket connection, including reconnects, so the room is rejoined each time. It
     * resets the failure counter, shows a toast only for real users, broadcasts the result under
     * the login-state action, refreshes the dependent fragments, and then joins the room and
     * requests user info.
     */
    public void onLoginVerified(boolean resultBack) {
        reconnectCount = 0;
        Logger.i("resultBack", resultBack);
        if (MemberPrefs.getInstance(LiveBaseActivity.this).getIfUserLogin()) {
            showToastByResId(com.ymts.wwzb.R.string.toast_login_succeed);
        }
        Intent loginSuccessIntent = new Intent();
        loginSuccessIntent.setAction(AppInfoUtil.getLoginStateChangeAction(LiveBaseActivity.this));
        loginSuccessIntent.putExtra("loginSucceed", resultBack);
        sendBroadcast(loginSuccessIntent);
        updateOwnershipState();
        if (null != chatFragment)
            chatFragment.onLoginChanged();
        verifyAndJoinRoom();
        sendGetUserInfoBroadcast();
        if (null != actShowFragment)
            actShowFragment.refresh();
        scheduleRoomCheck();
    }

    public void refreshVideoUrl(final boolean isDefaultIp) {
        loadingVideoUrl = true;
        if (isDefaultIp) {
            fetchVideoUrl(false, "");
        } else {
            ApiClient.getInstance(this).requestUrlFetch(playUrl.split("\\?")[0], new ResponseCallback() {
                @Override
                public void onFailure() {
                    fetchVideoUrl(false, "");
                }

                @Override
                public void onSuccess(Object... params) {
                    String ip = (String) params[0];
                    if (StringUtils.isEmpty(ip)) {
                        fetchVideoUrl(false, "");
                    } else {
                        try {
                            // When "/live" is missing, indexOf returns -1 and substring throws, so
                            // the catch below falls back to the fixed host.
                            ip = ip.substring(ip.indexOf("//") + 2, ip.indexOf("/live"));
                            fetchVideoUrl(true, ip);
                        } catch (Exception e) {
                            e.printStackTrace();
                            fetchVideoUrl(false, "");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void reLogin() {
        autoLogin = true;
        SocketManager.getInstance(getApplicationContext()).disconnect();
        reloginByStoredType();
    }

    @Override
    public void resumePlayback() {
    }

    @Override
    public void doAttention(int status) {
        requestAttention(status);
    }

    /**
     * Called after each fetchVideoUrl completes, with loadingVideoUrl already false.
     */
    public abstract void recordPlayUrlRequestTime();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void loginOrJoinRoom() {
        // isLogin and getIfUserLogin are separate flags, and the heartbeat receiver clears
        // isLogin. When isLogin is set, the room is joined directly. Otherwise a guest gets a new
        // guest session and a registered user reconnects the socket.
        if (MemberPrefs.getInstance(LiveBaseActivity.this).isLogin()) {
            verifyAndJoinRoom();
        } else {
            autoLogin = true;
            if (!MemberPrefs.getInstance(LiveBaseActivity.this).getIfUserLogin()) {
                loginManager.forgeryLoginDefault();
            } else {
                loginManager.connectSocket();
            }
        }
    }

    @Override
    public void showLoginDialog() {
        requestLogin();
    }

    @Override
    public void reloadPlayUrl() {
        refreshVideoUrl(false);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        unregisterConnectionReceiver();
        unregisterLoginStateReceiver();
        unregisterExtLoginReceiver();
        unregisterHeartbeatFailReceiver();
        unregisterSessionReceiver();
        savePlayHistory();
        exitChatRoom(roomId);
        SocketManager.getInstance(getApplicationContext()).removeListeners("LiveBaseActivity");
        if (null != loginManager) {
            loginManager.clearPendingMessages();
        }
        ReleaseUtil.release();
        if (null != reconnectDialog) {
            reconnectDialog.cancel();
        }
        if (null != redPacketDialog) {
            redPacketDialog.releaseDialogs();
        }
    }

    /**
     * When the heartbeat fails, the socket is closed and the session marked as not logged in. A
     * guest then gets a new guest session; a registered user reconnects the socket and keeps the
     * existing session.
     */
    class HeartbeatFailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("socket.wait.heart.package" + AppUtil.getActionSuffix(LiveBaseActivity.this))) {
                Logger.i("接收到发送心跳包失败的广播");
                SocketManager.getInstance(getApplicationContext()).disconnect();
                MemberPrefs.getInstance(LiveBaseActivity.this).setLogin(false);
                autoLogin = true;
                if (!MemberPrefs.getInstance(LiveBaseActivity.this).getIfUserLogin()) {
                    Logger.i("执行伪登录");
                    loginManager.forgeryLoginDefault();
                } else {
                    Logger.i("执行用户登录验证，不重新拿session");
                    loginManager.connectSocket();
                }
            }
        }
    }

    /**
     * When a user-info fetch succeeds, the gold shown by the red packet controller and the gold
     * and cars in the chat fragment are refreshed. The failure action is received but does
     * nothing.
     */
    private class SessionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppInfoUtil.getUserInfoSucceedAction(context))) {
                if (null != redPacketDialog) {
                    redPacketDialog.updateGold(redPacketDialog.getNewGold());
                }
                if (null != chatFragment) {
                    chatFragment.refreshGoldAndCars();
                }
            } else if (intent.getAction().equals(AppInfoUtil.getUserInfoFailAction(context))) {

            }
        }
    }
}
