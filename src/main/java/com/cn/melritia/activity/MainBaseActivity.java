/*
 * Runs the app's main tabbed screen and keeps the app's login state in step while that screen
 * lives. onCreate wires the tab fragments and buttons, a LoginManager, two broadcast receivers and
 * a weak-reference Handler. It then starts login, the repeating play-history upload, the
 * storage-permission and update check, and the delayed check-in request. The login paths from
 * LoginManager and from broadcasts end in refreshLoginState or the same broadcast senders, which
 * update MemberPrefs and UserInfoPrefs and notify other screens. The Handler runs the two
 * repeating jobs by message code, and onDestroy clears them.
 */
package com.cn.melritia.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.MessageDao;
import com.cn.melritia.account.PlayHistoryDao;
import com.cn.melritia.broadcast.LoginStateBroadcastReceiver;
import com.cn.melritia.custom.AppUpdater;
import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.dialog.CheckInDialog;
import com.cn.melritia.dialog.ConnectFailDialog;
import com.cn.melritia.entity.CheckInfoVo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.PlayHistoryBean;
import com.cn.melritia.entity.Result;
import com.cn.melritia.listener.OnMsgCallback;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.LoginManager;
import com.cn.melritia.manager.callback.LoginCallback;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.manager.upload.MainHandler;
import com.cn.melritia.util.NetworkUtil;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses fill fragments in initFragments, which onCreate calls before any tab switch, and
 * react to tab changes and lost login through the abstract hooks.
 */
public abstract class MainBaseActivity extends YFragmentActivity implements com.cn.melritia.listener.LoginCallback, OnMsgCallback {

	//各个tab页面
	public Fragment[] fragments;
	// 当前选中的tab
	public int currentTab = 2, selectedIndex;//默认首页
	/**
	 * onRequestPermissionsResult matches against this code to recognise the storage permission
	 * request.
	 */
	public final int permissionRequestCode = 1000000;
	public String packageName;

	//tab按钮
	public Button[] tabButtons;
	//消息小红点
	public TextView msgRedPoint;
	//登录广播
	private LoginStateBroadcastReceiver loginStateReceiver;
	//强制登出广播
	private ForceLogoutReceiver forceLogoutReceiver;
	/**
	 * Only the auto-change-info action starts ChangeNameSysAutoLoginActivity; the password-changed
	 * and login-elsewhere actions it is also registered for pass through without any effect here.
	 */
	private class ForceLogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals(AppInfoUtil.getLoginElsewhereAction(context))
					&& !intent.getAction().equals(AppInfoUtil.getPasswordChangedAction(context))
					&& intent.getAction().equals(AppInfoUtil.getAutoChangeInfoAction(context))) {
				Intent intent1 = new Intent(context, ChangeNameSysAutoLoginActivity.class);
				// The receiver's context may not be an activity, so the new-task flag is set
				// before startActivity.
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("form", intent.getStringExtra("form"));
				context.startActivity(intent1);
			}
		}
	}

	//登录相关
	public LoginManager loginManager;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
	 * this screen exists.
	 */
	private void registerForceLogoutReceiver() {
		forceLogoutReceiver = new ForceLogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppInfoUtil.getPasswordChangedAction(this));
		intentFilter.addAction(AppInfoUtil.getLoginElsewhereAction(this));
		intentFilter.addAction(AppInfoUtil.getAutoChangeInfoAction(this));
		registerReceiver(forceLogoutReceiver, intentFilter);
	}

	private void unregisterForceLogoutReceiver() {
		// The catch keeps onDestroy running if unregisterReceiver throws, for example when the
		// receiver was never registered.
		try {
			this.unregisterReceiver(forceLogoutReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerLoginStateReceiver() {
		// The listener is built only once and reused if registration happens again.
		if (loginStateReceiver == null) {
			loginStateReceiver = new LoginStateBroadcastReceiver(new LoginStateBroadcastReceiver.LoginStateListener() {
				@Override
				public void onReLogin() {
					// The re-login is skipped while either live-room activity is running. The
					// notice check and the attention-failed broadcast still happen in both cases.
					if (!MelritiaApplication.getInstance().isActivityRunning(LiveActivity.class.getName())
							&& !MelritiaApplication.getInstance().isActivityRunning(RandomLiveActivity.class.getName())) {
						reLogin();
					}
					scheduleNoticeCheck();
					sendAttentionStateBroadcast(false);
				}

				@Override
				public void onLoginSucceed() {
					sendAttentionBroadcast();
					sendUserInfoBroadcast();
					scheduleNoticeCheck();
				}

				@Override
				public void onRegistered() {
					Intent intent = new Intent(MainBaseActivity.this, RegisterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				}

				@Override
				public void onLogout() {
					onLoginLost();
					sendAttentionStateBroadcast(false);
					scheduleNoticeCheck();
				}
			});
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppInfoUtil.getLoginStateChangeAction(this));
		registerReceiver(loginStateReceiver, filter);
	}

	private void unregisterLoginStateReceiver() {
		try {
			this.unregisterReceiver(loginStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLoginManager() {
		// Every success callback (login, forgery login, socket read failure) reconnects the
		// socket. Only onSocketConnected decides whether the user counts as logged in. Failure and
		// logout callbacks go straight to refreshLoginState.
		loginManager = new LoginManager(MainBaseActivity.this, new LoginCallback() {

			@Override
			public void onSocketConnectFailed() {
				// The retry dialog appears only when the network is up and this activity is on
				// top. Confirming it starts the default forgery login again.
				if (NetworkUtil.isNetworkAvailable(MainBaseActivity.this)) {
					if (MelritiaApplication.getInstance().isTopActivity(MainBaseActivity.this)) {
						new ConnectFailDialog(MainBaseActivity.this, R.style.Theme_dialog, new ConnectFailDialog.ConnectFailCallback() {
							@Override
							public void onConfirm() {
								startLogin();
							}
						}).show();
					}
				}
			}

			public void onWaitReceviceFail() {
				Log.d("xiaoyu", "==onWaitReceviceFail===main");
			}

			@Override
			public void onForgeryLoginSuccess() {
				loginManager.connectSocket();
			}

			@Override
			public void onLoginSuccess() {
				loginManager.connectSocket();
			}

			@Override
			public void onSocketReadFailed() {
				loginManager.connectSocket();
			}

			@Override
			public void onLoginFailedWithStatus(int status, String flag) {
				Logger.i("mainActivity==第三方登录失效", status, flag);
				MemberPrefs.getInstance(MainBaseActivity.this).setIfUserLogin(false);
				refreshLoginState();
			}

			@Override
			public void onSocketConnected() {
				//第三方登录，判断是否是：
				//1、未登录（未自动游客登录）原本第三方登录的用户突然变成游客
				//2、在后台被登录变成游客
				try {
					String uidSp = UserInfoPrefs.getInstance(MainBaseActivity.this).getString("uid");
					String uidApplication = MelritiaApplication.getUserBaseInfo().getUserId();

					// Guest is detected only when both uids are non-empty and both contain
					// "pesudo". For example, "pesudo123" in both gives user login false, while
					// "pesudo123" and "88" gives true.
					if (StringUtils.isEmpty(uidSp) || StringUtils.isEmpty(uidApplication) || !uidSp.contains("pesudo") || !uidApplication.contains("pesudo")) {
						MemberPrefs.getInstance(MainBaseActivity.this).setIfUserLogin(true);
					} else {
						Logger.d("onVerificaUserSucceed==游客登录", "uidSp", uidSp, "uidApplication", uidApplication);
						MemberPrefs.getInstance(MainBaseActivity.this).setIfUserLogin(false);
					}
				} catch (Exception e) {
					Logger.i(e.getMessage());
				}
				refreshLoginState();
			}

			@Override
			public void onLoginFailed(String url) {
				refreshLoginState();
			}

			@Override
			public void onForgeryLoginFailed() {
				refreshLoginState();
			}

			@Override
			public void onLogout() {
				refreshLoginState();
			}
		});
	}

	private void tryAutoLogin() {
		// Without the isForceLogin extra, the login flag is reset, so the method always takes the
		// not-logged-in branch below.
		if (!getIntent().getExtras().containsKey("isForceLogin")) {
			MemberPrefs.getInstance(MainBaseActivity.this).setLogin(false);
			Logger.d("tryLoginIM==不是强制登录");
		}
		if (MemberPrefs.getInstance(MainBaseActivity.this).isLogin()) {
			Logger.d("tryLoginIM==已登录");
			refreshLoginState();
		} else {
			Logger.d("tryLoginIM==未登录");
			if (MemberPrefs.getInstance(MainBaseActivity.this).getIfUserLogin()) {
				loginBySavedType();
			} else {
				startLogin();
			}
		}
	}

	private void startLogin() {
		loginManager.forgeryLoginDefault();
	}

	private void loginBySavedType() {
		// Login types 1 and 2 log in with the saved account, and 0 uses the default forgery login.
		// Any other value, such as 3 or -1, falls back to autoLogin.
		int loginType = MemberPrefs.getInstance(MainBaseActivity.this).getLoginType();
		if (loginType == 1 || loginType == 2) {
			loginManager.loginSavedAccountDefault();
		} else if (loginType == 0) {
			loginManager.forgeryLoginDefault();
		} else {
			loginManager.autoLogin();
		}
	}

	/**
	 * The user counts as logged in only when both flags are set. In that case other screens are
	 * asked to reload attention and user info. Otherwise the cached profile fields are reset,
	 * subclasses are told through onLoginLost, and the attention-failed broadcast is sent.
	 */
	private void refreshLoginState() {
		boolean isLogin = MemberPrefs.getInstance(MainBaseActivity.this).isLogin();
		boolean isUserLogin = MemberPrefs.getInstance(MainBaseActivity.this).getIfUserLogin();

		if (isLogin && isUserLogin) {
			sendAttentionBroadcast();
			sendUserInfoBroadcast();
		} else {
			MemberPrefs.getInstance(MainBaseActivity.this).setIfUserLogin(false);
			UserInfoPrefs.getInstance(MainBaseActivity.this).putString("uid", "");
			UserInfoPrefs.getInstance(MainBaseActivity.this).putString("icon", "");
			UserInfoPrefs.getInstance(MainBaseActivity.this).putLong("newGold", 0L);
			UserInfoPrefs.getInstance(MainBaseActivity.this).putInt("level", 0);
			//表示用户登录失败，有的页面需要修改(如个人中心列表)
			onLoginLost();
			sendAttentionStateBroadcast(false);
		}
	}

	/**
	 * Holds the activity only weakly, so delayed messages don't keep a destroyed activity alive.
	 * Messages that arrive after it has been collected are dropped.
	 */
	private static class ActivityHandler extends Handler {
		WeakReference<MainBaseActivity> activityRef;

		public ActivityHandler(MainBaseActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainBaseActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Code 120000 runs the play-history upload, and code 1 runs the check-in request.
			// Other codes are ignored.
			switch (msg.what) {
				case 120000:
					activity.uploadPlayHistory();
					break;
				case 1:
					activity.showCheckInfoDialog();
					break;
			}
		}
	}

	private void uploadPlayHistory() {
		// The method reschedules itself first, so the upload repeats every 120000 ms even when no
		// user is logged in or the upload fails. Removing pending messages first keeps a single
		// chain, whether the call comes from onCreate or from the handler.
		handler.removeMessages(120000);
		handler.sendMessageDelayed(handler.obtainMessage(120000), 120000L);

		if (MemberPrefs.getInstance(MainBaseActivity.this).getIfUserLogin()) {
			final String uid = UserInfoPrefs.getInstance(MainBaseActivity.this).getString("uid");
			String sessionId = MemberPrefs.getInstance(MainBaseActivity.this).getSessionId();
			PlayHistoryDao dao = new PlayHistoryDao(MainBaseActivity.this);
			List<PlayHistoryBean> beanList = dao.queryHistory(uid,0);
			if (beanList.size() >= 1) {
				ApiClient.getInstance(MainBaseActivity.this).uploadPlayHistory(uid, sessionId, beanList, new ResponseCallback() {
					@Override
					public void onFailure() {
					}

					@Override
					public void onSuccess(Object... values) {
						Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
						// Local history for this uid is deleted only when the server replies with
						// status 0. On failure the rows stay and are sent again on the next cycle.
						if (result != null && result.status == 0) {
							PlayHistoryDao dao = new PlayHistoryDao(MainBaseActivity.this);
							dao.deleteHistory(uid);
						}
					}
				});
			}
		}
	}

	/**
	 * Created in onCreate before any method that posts to it runs.
	 */
	public ActivityHandler handler;
	//弹框
	private CheckInDialog checkInfoDialog;

	public abstract void initFragments();
	public abstract void initPresenter();



	/**
	 * Button order must match the fragments array, because selectTab uses one index for both.
	 */
	@Override
	protected void bindBackButton() {
		// tab按钮
		tabButtons = new Button[5];
		tabButtons[0] = (Button) this.findViewById(R.id.main_tab_dynamic);
		tabButtons[1] = (Button) this.findViewById(R.id.main_tab_discover);
		tabButtons[2] = (Button) this.findViewById(R.id.main_tab_home);
		tabButtons[3] = (Button) this.findViewById(R.id.main_tab_msg);
		tabButtons[4] = (Button) this.findViewById(R.id.main_tab_me);

		// 消息小红点
		msgRedPoint = (TextView) this.findViewById(R.id.main_msg_redPoint);
	}


	/**
	 * 发送关注状态的广播
	 */
	public void sendAttentionStateBroadcast(boolean state) {
		Logger.d("main===sendUpdateAttentionStateBReceiver", state);
		Intent intent = new Intent();
		intent.setAction(state ? AppInfoUtil.getUpdateAttentionSucceedAction(this) : AppInfoUtil.getUpdateAttentionFailAction(this));
		sendBroadcast(intent);
	}

	/**
	 * 切换选中的tab
	 */
	public void selectTab(int tabIndex) {
		selectedIndex = tabIndex;
		// Example: moving from tab 2 to tab 0 hides fragments[2], adds fragments[0] on first use,
		// shows it and calls onTabChanged. Choosing the current tab again skips the transaction
		// but still sets the button states and calls onTabSelected.
		if (currentTab != selectedIndex) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTab]);
			if (!fragments[selectedIndex].isAdded()) {
				trx.add(R.id.main_content, fragments[selectedIndex]);
			}
			// commitAllowingStateLoss lets the switch happen even after the state has been saved,
			// for example when onRestoreInstanceState calls selectTab.
			trx.show(fragments[selectedIndex]).commitAllowingStateLoss();

			onTabChanged();
		}

		tabButtons[currentTab].setSelected(false);
		tabButtons[selectedIndex].setSelected(true);

		currentTab = selectedIndex;
		onTabSelected();
	}

	public abstract void onTabChanged();

	public abstract void onTabSelected();

	public abstract void onLoginLost();

	// 是否有这项权限
	public boolean hasPermission(String sPermission) {
		String packageName = getPackageName();
		boolean allowed = false;// default not allow
		try {
			PackageManager pm = getPackageManager();
			// get declared system permissions
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			if ((pi.requestedPermissions == null) || (pi.requestedPermissions.length <= 0)) {
				// return false if app has no permission
				return false;
			}

			// request permission in app
			for (String sRPermission : pi.requestedPermissions) {
				if (sRPermission.equals(sPermission)) {
					if (getPackageManager().checkPermission(sPermission, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
						allowed = true;
					}
					return allowed;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return allowed;
	}

	public AppUpdater storageHelper;

	public void requestStoragePermission() {
		//申请存储权限
		boolean hasPermission = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Having the permission starts the update check at once. Otherwise the check waits for
		// onRequestPermissionsResult.
		if (hasPermission) {
			if (storageHelper == null) {
				storageHelper = new AppUpdater(this, progressView);
			}
			storageHelper.checkUpdate(false);
		} else {
			// 直接请求这个时候系统会弹出一个权限请求对话框
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Below API 23, nothing is requested when the permission is missing, so no update
				// check runs.
				requestPermissions(new String[]{Manifest.permission
						.READ_EXTERNAL_STORAGE}, permissionRequestCode);
			}
		}
	}

	public void refreshMsgRedPoint() {
		// Posted with a 200 ms delay on MainHandler. Any exception while querying or updating the
		// view is only logged.
		MainHandler.getInstance().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					int msgCount = 0;
					String uid = UserInfoPrefs.getInstance(MainBaseActivity.this).getString("uid");

					MessageDao dao = new MessageDao(MainBaseActivity.this);
					msgCount = dao.queryUnreadCount(uid);
					// 第一次启动应用的时候，消息数据库中还没有任何一条又疑问消息，需要出现消息小红点
					if (msgCount == 0) {
						if (MemberPrefs.getInstance(MainBaseActivity.this).isFirstLaunch()) {
							msgCount = 1;
						}
					}
					msgRedPoint.setVisibility(msgCount > 0 ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					Logger.i(e.getMessage());
				}
			}
		}, 200L);
	}

	/**
	 * 发送广播给用户中心获取用户信息的接收者
	 */
	public void sendUserInfoBroadcast() {
		Logger.d("main===sendBroadcast2GetUserInfo");
		Intent intent = new Intent();
		intent.setAction(AppInfoUtil.getUserInfoAction(this));//获取用户信息广播
		sendBroadcast(intent);
	}

	/**
	 * 发送广播给收到获取关注列表的广播接收者
	 */
	public void sendAttentionBroadcast() {
		Logger.d("main===sendGetAttentionBReceiver");
		Intent intent = new Intent();
		intent.setAction(AppInfoUtil.getAttentionAction(this));//获取用户所有主播列表广播
		intent.putExtra("isShowFailToast", false);
		sendBroadcast(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login reported back from a started activity is broadcast again on the
		// login-state action, which loginStateReceiver is registered for.
		if (data != null && data.getExtras() != null && data.getExtras().containsKey("isLogin")) {
			boolean isLogin = data.getExtras().getBoolean("isLogin");
			if (isLogin) {
				Intent intent = new Intent();
				intent.setAction(AppInfoUtil.getLoginStateChangeAction(this));
				intent.putExtra("loginSucceed", true);
				sendBroadcast(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before bindBackButton so that findViewById can find the tab
		// views. The handler and loginManager must exist before tryAutoLogin, uploadPlayHistory
		// and scheduleNoticeCheck use them.
		setContentView(R.layout.activity_main);
		initStatusBar();
		packageName = getPackageName();
		handler = new ActivityHandler(this);
		initFragments();
		bindBackButton();
		initLoginManager();
		initPresenter();
		registerLoginStateReceiver();
		registerForceLogoutReceiver();
		tryAutoLogin();
		uploadPlayHistory();
		requestStoragePermission();

		//检查信息
		scheduleNoticeCheck();
	}

	@Override
	protected void onDestroy() {
		unregisterLoginStateReceiver();
		unregisterForceLogoutReceiver();
		// Clearing the handler ends the repeating upload and check-in chains, so neither runs
		// after the activity is gone.
		if (handler != null) {
			handler.removeMessages(120000);
			handler.removeMessages(1);
			handler.removeCallbacksAndMessages(null);
		}
		if (storageHelper != null) {
			storageHelper.release();
		}
		// 设置当前未登录
		MemberPrefs.getInstance(MainBaseActivity.this).setLogin(false);

		// Drops the socket listeners registered under the "MainActivity" key.
		SocketManager.getInstance(getApplicationContext()).removeListeners("MainActivity");

		if (loginManager != null) {
			loginManager.clearPendingMessages();
		}

		if (checkInfoDialog != null) {
			checkInfoDialog.dismiss();
		}

		//最后退出
		exitApplication();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first back press shows the exit toast and consumes the event. A second press
			// within 2000 ms goes to the default handling.
			if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
				showToastByResId(R.string.toast_exit_app);
				lastBackPressTime = System.currentTimeMillis();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * A value of 0 makes the first back press always fall past the 2-second window.
	 */
	public long lastBackPressTime = 0;

	public void scheduleNoticeCheck() {
		//如果弹出框存在，先隐藏，再重新弹出
		if (checkInfoDialog != null) {
			checkInfoDialog.dismiss();
		}
		// Only for logged-in users: pending code-1 messages are replaced by a single one 2000 ms
		// later, so repeated calls collapse into one request.
		if (MemberPrefs.getInstance(this).getIfUserLogin()) {
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	}

	/**
	 * 请求服务器检查信息，失败时延时重试
	 */
	public void showCheckInfoDialog() {
		if (MemberPrefs.getInstance(this).getIfUserLogin()) {
			final String uid = UserInfoPrefs.getInstance(this).getString("uid");
			String sessionId = MemberPrefs.getInstance(this).getSessionId();
			ApiClient.getInstance(this).requestLogEvent(sessionId, uid, new ResponseCallback() {
				@Override
				public void onFailure() {
					handler.removeMessages(1);
					// A failed request retries after 40000 ms. This loop repeats until a reply
					// arrives or the handler is cleared.
					handler.sendEmptyMessageDelayed(1, 40000L);
				}

				@Override
				public void onSuccess(Object... values) {
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
					// If the reply has no "flag" field, flag stays empty and no dialog is shown.
					String flag = "";
					try {
						JSONObject jsonObject = new JSONObject((String) values[0]);
						flag = jsonObject.getString("flag");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (result != null && result.status == 0) {
						List<CheckInfoVo> list = JsonUtil.parseJSonList(CheckInfoVo.class, (String) values[0], "list");
						// The dialog appears only for status 0 with flag "n". It is stored in
						// checkInfoDialog so later checks and onDestroy can dismiss it.
						if (flag.equals("n")) {
							checkInfoDialog = new CheckInDialog(MainBaseActivity.this, R.style.Theme_dialog, list);
							checkInfoDialog.show();
						}
					}

				}
			});
		}
	}

	/*============系统回调===的重写 ==============*/

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the selected tab so onRestoreInstanceState can switch back to it.
		outState.putInt("position", currentTab);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		// A missing key gives 0. selectTab switches from the current tab to the saved one, so the
		// shown fragment, the button states and onTabSelected are all updated.
		selectTab(savedInstanceState.getInt("position"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	/***
	 * 申请权限的回调
	 *
	 * @param requestCode
	 *            请求code
	 * @param permissions
	 *            请求的权限
	 * @param grantResults
	 *            选择的结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
			grantResults) {

		switch (requestCode) {
			case permissionRequestCode: {
				try {
					// 用户同意申请权限
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (storageHelper == null) {
							storageHelper = new AppUpdater(this, progressView);
						}
						storageHelper.checkUpdate(false);
						Logger.i("MainActivity", "user granted the permission!");
					} else {
						// 用户拒绝申请权限
						Logger.i("MainActivity", "user denied the permission!");
					}
				} catch (Exception e) {
					Logger.i(e.getMessage());
				}
				return;
			}
			default:
				break;
		}
	}
}
