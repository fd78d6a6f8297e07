/*
 * Lists the saved accounts from AccountDao with the current one first, and switches to another
 * account when its row is tapped. The screen finishes only once the socket connects after a
 * successful login. A tap blocks further taps through switchEnabled and shows progress; the
 * LoginManager callbacks (onLoginSuccess, then onSocketConnected or a failure callback) lift the
 * block and hide progress. Third-party failures with status 3, 4 or 5 restart that login through
 * SocialLoginHelper, whose result arrives in onActivityResult. An external login broadcast also
 * reconnects the socket. Edit mode reveals delete buttons, and deleting the current account logs
 * out.
 */
package com.cn.melritia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.codec.io.StreamUtil;
import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.AccountDao;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.SwitchAccountVo;
import com.cn.melritia.manager.LoginManager;
import com.cn.melritia.manager.callback.LoginCallback;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.socialmsg.SocialLoginHelper;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.HeartbeatScheduler;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.garvelio.broadcast.ExtLoginBroadcast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换帐号
 */
public class SwitchAccountListActivity extends YActivity implements LoginCallback {
	private BaseListAdapter<SwitchAccountVo> accountAdapter;
	/**
	 * Rebuilt by loadAccounts; item click positions index straight into it, and the adapter is
	 * reset with it after each delete.
	 */
	private List<SwitchAccountVo> accounts;
	private DisplayImageOptions imageOptions;
	private LoginManager loginManager;
	private SocialLoginHelper socialLoginHelper;

	// 是否可以切换
	private boolean switchEnabled = true;
	// 是否在编辑模式下
	private boolean editMode = false;


	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	ExtLoginBroadcast loginReceiver;

	/**
	 * 添加账号按钮
	 */
	private void addSwitchFooter(ListView listView) {
		View footer = LayoutInflater.from(this).inflate(R.layout.layout_footer_switch_account, null);
		((Button) footer.findViewById(R.id.add)).setOnClickListener(this);
		// Added with isSelectable false, so the footer never reaches onItemClick; its add button
		// is routed to onClick under R.id.add.
		listView.addFooterView(footer, null, false);
	}

	/**
	 * 设置是否点击
	 *
	 * @param enabled 是否允许切换
	 */
	private void setSwitchEnabled(boolean enabled) {
		try {
			switchEnabled = enabled;
		} catch (Exception e) {
			Logger.log(e.getMessage());
		}
	}

	private void finishWithResult(boolean isLogin) {
		Intent intent = new Intent();
		intent.putExtra("isLogin", isLogin);
		// The caller reads isLogin: SettingActivity treats true as an account change and leaves.
		setResult(Activity.RESULT_CANCELED, intent);
		unregisterActivity();

		// The login-success broadcast is sent only for a successful switch and only when
		// LiveActivity, checked by its class name, is not running.
		if (isLogin && !MelritiaApplication.getInstance().isActivityRunning("com.cn.melritia.activity.LiveActivity")) {
			Intent intent2 = new Intent();
			intent2.setAction(AppInfoUtil.getLoginStateChangeAction(this));
			intent2.putExtra("loginSucceed", true);
			sendBroadcast(intent2);
		}
	}

	/**
	 * 初始化图片显示效果
	 */
	private void initImageOptions() {
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user_default)
				.showImageForEmptyUri(R.drawable.icon_user_default).showImageOnFail(R.drawable.icon_user_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
	}

	/**
	 * 加载账号列表
	 */
	private void loadAccounts() {
		// Two lists put the account whose id matches the stored uid at index 0 and keep the rest
		// in DAO order. For example, DAO order [A, B, C] with uid B gives [B, A, C]; with no
		// match, no entry is marked logged in.
		List<SwitchAccountVo> entries = new ArrayList<SwitchAccountVo>();
		List<SwitchAccountVo> entries2 = new ArrayList<SwitchAccountVo>();
		AccountDao accountDao = new AccountDao(this);
		List<SwitchAccountVo> rs = accountDao.loadAccounts();
		String uid = UserInfoPrefs.getInstance(this).getString("uid");
		for (int i = 0; i < rs.size(); i++) {
			SwitchAccountVo entry = rs.get(i);
			if (uid.equals(entry.getUserId())) {
				entry.setLogin(true);
				entries.add(entry);
			} else {
				entry.setLogin(false);
				entries2.add(entry);
			}
		}
		entries.addAll(entries2);
		accounts = entries;
	}



	/**
	 * 注册第三方登录回调
	 */
	private void registerLoginReceiver() {
		// An external login broadcast drops the current connection and reconnects, the same as
		// onLoginSuccess, so completion still arrives through onSocketConnected.
		loginReceiver = new ExtLoginBroadcast(new ExtLoginBroadcast.LoginListener() {
			@Override
			public void onLogin() {
				SocketManager.getInstance(SwitchAccountListActivity.this.getApplicationContext()).disconnect();

				loginManager.connectSocket();
			}
		});
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.cn.garvelio.extapi.login");
		registerReceiver(loginReceiver, localIntentFilter);
	}

	/**
	 * 反注册登录回调
	 */
	private void unregisterLoginReceiver() {
		if (loginReceiver != null) {
			// unregisterReceiver throws if the receiver is not registered; the exception is caught
			// and printed.
			try {
				unregisterReceiver(loginReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化社交登录
	 */
	private void initSocialLogin() {
		// Created once; both its start and failure callbacks lift the tap block and hide progress,
		// because the third-party flow continues outside this screen.
		if (socialLoginHelper == null) {
			socialLoginHelper = new SocialLoginHelper(this);
			socialLoginHelper.setCallback(new SocialLoginHelper.LoginCallback() {
				@Override
				public void onLoginStart() {
					setSwitchEnabled(true);
					showProgress(false);
				}

				@Override
				public void onLoginFailed() {
					setSwitchEnabled(true);
					showProgress(false);
					Logger.debug("SwitchAccountListActivity---extLoginFail--");
				}
			});
		}
	}

	@Override
	public void onLoginFailedWithStatus(int code, String msg) {
		Logger.log("SwitchAccountListActivity==第三方登录失效", code, msg);
		showProgress(false);
		setSwitchEnabled(true);
		showToast(msg);

		// Codes 3, 4 and 5 match the fromType values of third-party accounts in onItemClick. For
		// those codes the stored string is dropped, and a fresh login with that provider is
		// started; other codes only show the message.
		switch (code) {
		case 3:
			socialLoginHelper.loginWithQq();
			break;
		case 4:
			socialLoginHelper.loginWithWechat();
			break;
		case 5:
			socialLoginHelper.loginWithWeibo();
			break;
		default:
			break;
		}
	}

	@Override
	protected void bindBackButton() {
		super.bindBackButton();

		ListView listView = (ListView) findViewById(R.id.listView);
		addSwitchFooter(listView);
		// bindBackButton runs after loadAccounts in onCreate, so the adapter starts with the
		// filled list.
		listView.setAdapter(accountAdapter = new BaseListAdapter<SwitchAccountVo>(this, accounts,
				R.layout.lv_item_switch_account) {
			@Override
			public void convert(ViewHolder helper, final SwitchAccountVo vo) {
				helper.displayImage(R.id.personal_info_avatar, vo.getAvatar(), imageOptions, ImageLoader.getInstance());

				helper.setText(R.id.personal_info_nickname, vo.getNickName());
				helper.setText(R.id.personal_info_explain, vo.getFromExplain());
				// The check mark and the mView marker appear only on the current account's row.
				if (vo.isLogin()) {
					helper.getView(R.id.iv_select).setVisibility(View.VISIBLE);
					helper.getView(R.id.mView).setVisibility(View.VISIBLE);
				} else {
					helper.getView(R.id.iv_select).setVisibility(View.GONE);
					helper.getView(R.id.mView).setVisibility(View.GONE);
				}

				// Delete buttons follow editMode; the edit button invalidates the adapter so every
				// row is redrawn.
				if (editMode) {
					helper.getView(R.id.delete).setVisibility(View.VISIBLE);
				} else {
					helper.getView(R.id.delete).setVisibility(View.GONE);
				}

				helper.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing by user id, reloading and resetting the adapter data keeps the
						// list and accounts in step with storage.
						AccountDao accountDao = new AccountDao(SwitchAccountListActivity.this) ;
						accountDao.removeAccount(vo.getUserId()) ;

						loadAccounts();
						accountAdapter.setData(accounts);

						// 删除的是当前登录的账号
						if (vo.isLogin()) {
							UserInfoPrefs.getInstance(SwitchAccountListActivity.this).putString("uid", "");
							UserInfoPrefs.getInstance(SwitchAccountListActivity.this).putString("icon", "");
							UserInfoPrefs.getInstance(SwitchAccountListActivity.this).putLong("newGold", 0l);
							MemberPrefs.getInstance(SwitchAccountListActivity.this).setIfUserLogin(false);
							MemberPrefs.getInstance(SwitchAccountListActivity.this).setLogin(false);
							MemberPrefs.getInstance(SwitchAccountListActivity.this).setLoginType(0);
							UserInfoPrefs.getInstance(SwitchAccountListActivity.this).putInt("level", 0);
							HeartbeatScheduler.getInstance(getApplicationContext()).stopHeartbeat();
							SocketManager.getInstance(getApplicationContext()).closeSocket();
							SocketManager.getInstance(getApplicationContext()).stopSelf();

							Intent intent = new Intent();
							intent.setAction(AppInfoUtil.getLoginStateChangeAction(SwitchAccountListActivity.this));
							intent.putExtra("logout", true);
							sendBroadcast(intent);

							// 返回登录界面
							Intent intent3 = new Intent();
							intent3.putExtra("ifGo2Login", true);
							setResult(Activity.RESULT_CANCELED, intent3);
							unregisterActivity();
						}
					}
				});
			}
		});
		

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				try {
					// 第一项为当前排在最前的账号，不做切换
					if (position != 0 && switchEnabled) {
						setSwitchEnabled(false);
						
						showProgress(true);

						SwitchAccountVo vo = accounts.get(position);
						// The stored random string is decrypted and used as the password only for
						// types 1 and 2. Types 3 to 5 pass the stored string unchanged to the
						// encrypted logins, and type 6 logs in by device.
						String password = vo.getRandomStr();
						password = StreamUtil.decrypt(password, "1") ;
						switch (vo.getFromType()) {
						case 1:
						case 2:
							loginManager.login(15000, vo.getUserId(), password, false);

							break;
						case 3:
							loginManager.loginByQQEncrypted(vo.getRandomStr());
							break;
						case 4:
							loginManager.loginByWechatEncrypted(vo.getRandomStr());
							break;
						case 5:
							loginManager.loginByWeiboEncrypted(vo.getRandomStr());
							break;
						case 6:
							loginManager.loginByDevice();
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					// Any exception while starting a login lifts the tap block and hides progress
					// so the list stays usable.
					setSwitchEnabled(true);
					showProgress(false);
					Logger.log(e.getMessage());
				}
			}
		});
		final TextView editButton = (TextView) findViewById(R.id.editBtn);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label shows what the next tap does: "complete" while editing, "edit"
				// otherwise.
				editButton.setText(!editMode ? getString(R.string.button_complete) : getString(R.string.button_edit));
				editMode = !editMode;
				accountAdapter.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public void onForgeryLoginSuccess() {

	}

	/**
	 * HTTP登录成功后连接IM，验证通过后在onSocketConnected中关闭
	 */
	@Override
	public void onLoginSuccess() {
		// After the HTTP login succeeds, the old socket connection is dropped and a new one made;
		// the screen closes only in onSocketConnected.
		SocketManager.getInstance(getApplicationContext()).disconnect();

		loginManager.connectSocket();
	}

	@Override
	public void onLoginFailed(String errorMsg) {
		showProgress(false);
		if (!StringUtils.isEmpty(errorMsg)) {
			showToast(errorMsg);
		}
		setSwitchEnabled(true);
	}

	@Override
	public void onForgeryLoginFailed() {

	}

	@Override
	public void onSocketReadFailed() {
		// A socket read failure is handled like a fresh login success: disconnect, then reconnect.
		SocketManager.getInstance(getApplicationContext()).disconnect();

		loginManager.connectSocket();
	}

	@Override
	public void onSocketConnectFailed() {
		showProgress(false);
		setSwitchEnabled(true);
		// The disconnect toast is suppressed when the screen was opened with an isRoom extra.
		if(getIntent().getExtras() == null || !getIntent().getExtras().containsKey("isRoom")){
			showToastByResId(R.string.toast_disconnect_IM);
		}
	}

	@Override
	public void onSocketConnected() {
		Logger.debug("SwitchAccountListActivity---onVerificaUserSucceed--");
		showProgress(false);

		// The user is marked logged in before finishWithResult(true) reports the switch to the
		// caller.
		MemberPrefs.getInstance(this).setIfUserLogin(true);
		setSwitchEnabled(true);
		finishWithResult(true);
	}

	@Override
	public void onLogout() {
		showProgress(false);
		setSwitchEnabled(true);
		showToastByResId(R.string.toast_login_fail);

		MemberPrefs.getInstance(this).setIfUserLogin(false);
	}

	public void onWaitReceiveFailed() {
		try {
			// Progress and the tap block are reset only while this activity is the top one.
			if(getResources() != null){
				if(MelritiaApplication.getInstance().isTopActivity(this)){
					showProgress(false);
					setSwitchEnabled(true);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.d("mitao", "==onWaitReceviceFail===SwitchAccountListActivity");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switching is re-enabled on every return. A result with isLogin true finishes with
		// success, and isLogin false keeps the list open. Results without that key, including a
		// null intent, go to socialLoginHelper.
		setSwitchEnabled(true);
		if (data != null && data.getExtras() != null && data.getExtras().containsKey("isLogin")) {
			if (data.getExtras().getBoolean("isLogin")) {
				finishWithResult(true);
			}
		} else {
			socialLoginHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:// 添加帐号
			Intent intent = new Intent(this, LoginActivity.class);
			// isSwitchAccountList tells LoginActivity it was opened from this list; its isLogin
			// result comes back to onActivityResult.
			intent.putExtra("isSwitchAccountList", true);
			startActivityForResult(intent, 0);
			break;
		case R.id.back:
			// Back cancels any pending request and reports no login to the caller.
			cancelRequest();
			finishWithResult(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_account_list);

		registerActivity();
		loadAccounts();
		initImageOptions();
		bindBackButton();
		setTitleText(getString(R.string.setting_switch_account));
		initProgressView();
		initSocialLogin();
		registerLoginReceiver();

		loginManager = new LoginManager(getApplicationContext(), this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners registered under this screen's tag, pending login messages, the social helper
		// and the receiver are all released here.
		SocketManager.getInstance(getApplicationContext()).removeListeners("SwitchAccountListActivity");
		if (loginManager != null) {
			loginManager.clearPendingMessages();
		}
		if (socialLoginHelper != null) {
			socialLoginHelper.release();
		}
		unregisterLoginReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key repeats the back button's steps and still passes the event to the
			// superclass.
			cancelRequest();
			finishWithResult(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen always lifts the tap block, whatever state a previous flow
		// left.
		setSwitchEnabled(true);
	}

}
