/*
 * Runs the login screen, which offers account and password login, one-tap device login that needs
 * READ_PHONE_STATE, third-party logins through SocialLoginHelper, and links to the register and
 * password-retrieval screens. onCreate binds the views, creates the social helper, registers a
 * broadcast receiver and creates a LoginManager with this activity as its LoginCallback. A login
 * runs in two steps: after the HTTP step succeeds, onLoginSuccess drops any existing socket and
 * calls connectSocket, and only onSocketConnected marks the user logged in through MemberPrefs and
 * ends the screen through finishWithResult. Buttons are disabled while an attempt runs and are
 * re-enabled by the failure callbacks, onResume and onActivityResult. An external login broadcast
 * and a logged-in result from the register or retrieval screens feed into the same socket step.
 */
package com.cn.melritia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.manager.callback.LoginCallback;
import com.cn.melritia.manager.LoginManager;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.socialmsg.SocialLoginHelper;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.garvelio.broadcast.ExtLoginBroadcast;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

public class LoginActivity extends YActivity implements LoginCallback {

	/**
	 * Listens for the "com.cn.garvelio.extapi.login" action; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	ExtLoginBroadcast extLoginReceiver;
	/**
	 * 是否记住密码
	 */
	private boolean rememberPassword = true;

	private EditText userNameEdit;
	private EditText passwordEdit;

	private Button loginButton;
	private ImageView qqLoginView;
	private ImageView weiboLoginView;
	private ImageView wechatLoginView;
	private TextView autoLoginView;

	/**
	 * Created at the end of onCreate with the application context and this activity as callback;
	 * its outcomes arrive through the LoginCallback methods below.
	 */
	private LoginManager loginManager;

	private SocialLoginHelper socialLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		registerActivity();

		bindBackButton();

		// 启动登录的提示信息框
		initProgressView();

		// 初始化第三方登录
		initSocialLogin();

		// 监听第三方登录广播
		registerLoginReceiver();

		// 初始化登录管理者
		loginManager = new LoginManager(getApplicationContext(), this);
	}

	@Override
	protected void bindBackButton() {
		super.bindBackButton();

		userNameEdit = (EditText) findViewById(R.id.user_name_input);
		passwordEdit = (EditText) findViewById(R.id.user_pw_input);

		// 上次保存的用户名
		String account = UserInfoPrefs.getInstance(this).getString("username");
		// Pre-fills the form from the saved "username" and "pw2" values, but only when they are
		// non-empty, so the layout's defaults stay otherwise.
		if (!StringUtils.isEmpty(account)) {
			userNameEdit.setText(account);
		}
		// 登录密码
		String password = UserInfoPrefs.getInstance(this).getString("pw2");
		if (!StringUtils.isEmpty(password))
			passwordEdit.setText(password);

		loginButton = (Button) findViewById(R.id.loginBtn);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Buttons are disabled first so a second tap cannot start another attempt;
				// attemptLogin re-enables them on a form error, and the failure callbacks do so
				// otherwise.
				setButtonsEnabled(false);
				attemptLogin();
			}
		});

		TextView userRetrievePasswordView = (TextView) findViewById(R.id.user_pw_retrievePW);
		userRetrievePasswordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,
						RetrievePasswordActivity.class);
				// Started for a result so that onActivityResult can read the "isLogin" extra this
				// screen returns.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivityForResult(intent, 0);
			}
		});

		TextView userRegisterView = (TextView) findViewById(R.id.user_register);
		userRegisterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivityForResult(intent, 0);
			}
		});

		qqLoginView = (ImageView) findViewById(R.id.extLogin_qq);
		qqLoginView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				socialLogin.loginWithQq();
			}
		});

		weiboLoginView = (ImageView) findViewById(R.id.extLogin_weibo);
		weiboLoginView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Re-enabling is left to the SocialLoginHelper callback, which turns the buttons
				// back on at login start or on failure.
				setButtonsEnabled(false);
				socialLogin.loginWithWeibo();
			}
		});

		wechatLoginView = (ImageView) findViewById(R.id.extLogin_wechat);
		wechatLoginView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setButtonsEnabled(false);
				socialLogin.loginWithWechat();
			}
		});

		// 自动登录按钮
		autoLoginView = ((TextView) findViewById(R.id.autoLoginBtn));

		/**
		 * 自动登录
		 */
		autoLoginView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Without the permission a toast is shown, and on API 23 and later the permission
				// is requested with readPhoneRequestCode so that device login continues in
				// onRequestPermissionsResult; below API 23 only the toast appears.
				if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
					showToastByResId(R.string.permission_readPhone_fail);
					// 提示用户申请权限
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestPermissions(
								new String[] { Manifest.permission.READ_PHONE_STATE },
								readPhoneRequestCode);
					}
				} else {
					MobclickAgent.onEvent(LoginActivity.this,
							"LoginActivity_sysAutoLogin");
					// 显示登录弹出窗口
					showProgress(true);
					/**
					 * 设备自动登录
					 */
					loginManager.loginByDevice();
				}
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.extLogin_layout);
		// The third-party row shows only when isAllPackage holds; each icon is hidden first and
		// then shown on its own package check, so any mix of the three can appear.
		if (AppInfoUtil.isAllPackage(this)) {
			layout.setVisibility(View.VISIBLE);
			wechatLoginView.setVisibility(View.GONE);
			qqLoginView.setVisibility(View.GONE);
			weiboLoginView.setVisibility(View.GONE);
			if (AppInfoUtil.isWxPackage(this))
				wechatLoginView.setVisibility(View.VISIBLE);
			if (AppInfoUtil.isQqPackage(this))
				qqLoginView.setVisibility(View.VISIBLE);
			if (AppInfoUtil.isWeiboPackage(this))
				weiboLoginView.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
		// 处理背景图
		((ImageView) findViewById(R.id.login_view_bg))
				.setImageBitmap(getResBitmap(R.drawable.login_bg));
	}

	private void setButtonsEnabled(boolean enable) {
		// The loginButton null check covers all five views, which are bound together in
		// bindBackButton, so calls made before binding do nothing.
		if (loginButton != null) {
			loginButton.setEnabled(enable);
			qqLoginView.setEnabled(enable);
			weiboLoginView.setEnabled(enable);
			wechatLoginView.setEnabled(enable);
			autoLoginView.setEnabled(enable);
		}
	}

	private void finishWithResult(boolean isLogin) {
		// Callers can tell success from failure only by the "isLogin" extra, because the result
		// code is the same in both cases.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("isLogin", isLogin);
		setResult(RESULT_CANCELED, returnIntent);
		unregisterActivity();
	}

	/**
	 * 根据用户名设置登录标志，始终返回true
	 */
	private boolean updateRememberPassword(String userName) {
		// Sets rememberPassword from StringUtils.isPhoneNumber on the name, and the flag is then
		// passed to LoginManager.login; a phone-number name gives true and any other name gives
		// false.
		if (StringUtils.isPhoneNumber(userName)) {
			rememberPassword = true;
		} else {
			rememberPassword = false;
		}
		return true;
	}

	/**
	 * 校验密码
	 */
	private boolean isPasswordValid(String password) {
		// The password must have at least 6 characters: "12345" fails and "123456" passes.
		return password.length() > 5;
	}

	private void registerLoginReceiver() {
		// An external login broadcast leads to the same disconnect-then-connect socket step as
		// onLoginSuccess.
		extLoginReceiver = new ExtLoginBroadcast(new ExtLoginBroadcast.LoginListener() {
			@Override
			public void onLogin() {
				// 请求连接
				SocketManager.getInstance(getApplicationContext())
						.disconnect();
				loginManager.connectSocket();
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cn.garvelio.extapi.login");
		registerReceiver(extLoginReceiver, filter);
	}

	private void unregisterLoginReceiver() {
		if (extLoginReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the call is wrapped to keep onDestroy from failing.
			try {
				unregisterReceiver(extLoginReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initSocialLogin() {
		// Created only once, so repeated calls keep the existing helper and its callback.
		if (socialLogin == null) {
			socialLogin = new SocialLoginHelper(this);
			socialLogin.setCallback(new SocialLoginHelper.LoginCallback() {

				@Override
				public void onLoginStart() {
					setButtonsEnabled(true);
				}

				@Override
				public void onLoginFailed() {
					setButtonsEnabled(true);
				}
			});
		}
	}

	/**
	 * Returns true only when the permission is both listed in the app's requested permissions and
	 * currently granted; an undeclared permission or a failed package lookup returns false.
	 */
	public boolean hasPermission(String permission) {
		String packageName = getPackageName();
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);

			String[] permissions = info.requestedPermissions;
			if (permissions != null && permissions.length > 0) {
				for (String p : permissions) {
					if (p.equals(permission)) {
						return getPackageManager().checkPermission(permission,
								getPackageName()) == PackageManager.PERMISSION_GRANTED;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Attempts to sign in with the account specified by the login form.
	 * If there are form errors, the errors are presented and no actual
	 * login attempt is made.
	 */
	public void attemptLogin() {

		// Reset errors.
		userNameEdit.setError(null);
		passwordEdit.setError(null);

		// Store values at the time of the login attempt.
		String userName = userNameEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		// The checks run in order and only the first failure is reported; e.g. with both fields
		// empty, only the username error is shown.
		boolean cancel = false;
		View focusView = null;

		// 检查用户名
		if (TextUtils.isEmpty(userName)) {
			userNameEdit.setError(getString(R.string.error_field_required));
			focusView = userNameEdit;
			cancel = true;
		} else if (TextUtils.isEmpty(password)) {
			passwordEdit.setError(getString(R.string.error_field_required));
			focusView = passwordEdit;
			cancel = true;
		} else if (!updateRememberPassword(userName)) {
			// 检查用户名是否有效
			userNameEdit.setError(getString(R.string.error_invalid_account));
			focusView = userNameEdit;
			cancel = true;
		} else if (!isPasswordValid(password)) {
			// 检查密码
			passwordEdit.setError(getString(R.string.error_invalid_password));
			focusView = passwordEdit;
			cancel = true;
		}

		if (cancel) {
			// 存在错误，重新获取焦点
			focusView.requestFocus();
			setButtonsEnabled(true);
		} else {
			// No errors
			showProgress(true);
			// With the form valid, the progress dialog stays up until onLoginFailed, onLogout or
			// onSocketConnected closes it.
			loginManager.login(15000, userName, password, rememberPassword);
		}
	}

	/**
	 * Being final with a constant value makes this usable as a case label in
	 * onRequestPermissionsResult.
	 */
	private final int readPhoneRequestCode = 11;

	/**
	 * 登录成功
	 */
	@Override
	public void onLoginSuccess() {
		// HTTP登录成功后连接IM，验证通过后在onSocketConnected中关闭
		SocketManager.getInstance(getApplicationContext()).disconnect();
		loginManager.connectSocket();
	}

	/**
	 * IM验证成功
	 */
	@Override
	public void onSocketConnected() {
		// 关闭登录进度框
		showProgress(false);
		// 记录已登录状态
		MemberPrefs.getInstance(this).setIfUserLogin(true);

		// The buttons are re-enabled before leaving so they are usable if this screen is shown
		// again.
		setButtonsEnabled(true);

		finishWithResult(true);
	}

	/**
	 * 显示登录提示信息
	 */
	@Override
	public void onLoginFailed(String msg) {
		showProgress(false);
		// An empty message skips the toast, while the progress dialog is still closed and the
		// buttons re-enabled.
		if (!StringUtils.isEmpty(msg)) {
			showToast(msg);
		}

		setButtonsEnabled(true);
	}

	/**
	 * 登录失败通知处理
	 */
	@Override
	public void onLogout() {
		// 关闭进度框
		showProgress(false);
		setButtonsEnabled(true);
		showToastByResId(R.string.toast_login_fail);
		MemberPrefs.getInstance(this).setIfUserLogin(false);
	}

	@Override
	public void onLoginFailedWithStatus(int code, String msg) {
	}

	public void onRequestEnd() {
	}

	/**
	 * 等待接收消息失败
	 */
	public void onWaitReceiveFail() {
		try {
			// Acts only while this activity is on top, so a failure reported to a screen in the
			// background leaves its state alone; any exception is logged and swallowed.
			if (getResources() != null) {
				if (MelritiaApplication.getInstance()
						.isTopActivity(LoginActivity.this)) {
					// 关闭进度框
					showProgress(false);
					setButtonsEnabled(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("mitao", "==onWaitReceviceFail===LoginActivity");
		}
	}

	/**
	 * 重新连接Socket
	 */
	@Override
	public void onSocketReadFailed() {
		// A failed socket read is handled by dropping the connection and connecting again from
		// scratch.
		SocketManager.getInstance(getApplicationContext()).disconnect();
		loginManager.connectSocket();
	}

	/**
	 * IM连接断开
	 */
	@Override
	public void onSocketConnectFailed() {
		// The disconnect toast is skipped when the screen was started with an
		// "isSwitchAccountList" extra.
		showProgress(false);
		setButtonsEnabled(true);
		// 非切换账户时提示IM断开
		if(getIntent().getExtras()==null || !getIntent().getExtras().containsKey("isSwitchAccountList"))
			showToastByResId(R.string.toast_disconnect_IM);
	}

	public void onRequestStart() {
	}

	@Override
	public void onForgeryLoginSuccess() {
	}

	@Override
	public void onForgeryLoginFailed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 移除收到的监听
		SocketManager.getInstance(getApplicationContext()).removeListeners(
				"LoginActivity");
		if (loginManager != null) {
			loginManager.clearPendingMessages();
		}
		if (socialLogin != null) {
			socialLogin.release();
		}
		unregisterLoginReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		setButtonsEnabled(true);
		// A true "isLogin" joins the socket step and a false one does nothing; a result without
		// that extra is passed to the social helper, which handles third-party login results.
		if (null != intent && null != intent.getExtras()
				&& intent.getExtras().containsKey("isLogin")) {
			if (intent.getExtras().getBoolean("isLogin")) {
				// 注册/找回密码后已登录，连接IM后关闭
				onLoginSuccess();
			}
		} else {
			socialLogin.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onClick(View v) {
		// The back view and the back key both cancel any running request and return "isLogin"
		// false.
		if (v.getId() == R.id.back) {
			cancelRequest();
			finishWithResult(false);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case readPhoneRequestCode:
			try {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					MobclickAgent.onEvent(LoginActivity.this,
							"LoginActivity_sysAutoLogin");
					// 显示登录弹出窗口
					showProgress(true);
					loginManager.loginByDevice();
					Logger.debug("LoginActivity", "user granted the permission!");
				} else {
					showToastByResId(R.string.permission_readPhone_warning);
					Logger.debug("LoginActivity", "user denied the permission!");
				}
			} catch (Exception e) {
				Logger.debugMessage(e.getMessage());
			}
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setButtonsEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key event is still passed to super, so default back handling also runs after the
		// result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelRequest();
			finishWithResult(false);
		}

		return super.onKeyDown(keyCode, event);
	}
}
