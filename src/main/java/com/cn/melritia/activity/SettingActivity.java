/*
 * Builds the settings screen, where each row opens a dialog, starts a child screen or asks for a
 * runtime permission. onCreate reads the login type and the password flag from MemberPrefs before
 * it calls bindBackButton, because the change-password row's visibility and label depend on those
 * two fields. Every child screen is started with request code 0, and onActivityResult acts only on
 * the extras that come back. An isLogin result broadcasts a user-info refresh, and an ifGo2Login
 * result is passed up through returnToLogin. Logout clears the stored user data, stops the
 * heartbeat and socket, broadcasts the change and then asks the caller to go to login.
 */
package com.cn.melritia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.custom.AppUpdater;
import com.cn.melritia.dialog.ContactUsDialog;
import com.cn.melritia.dialog.FeedbackDialog;
import com.cn.melritia.dialog.SwitchAccountDialog;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.HeartbeatScheduler;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

/**
 * 设置
 */
public class SettingActivity extends YActivity {
	
	// 用户类型
	private int accountType;
	// 是否有登录密码
	private boolean hasPassword;
	/**
	 * Created on the first update check, from either the click or the storage permission result,
	 * then reused and released in onDestroy; it stays null if no update check is ever made.
	 */
	private AppUpdater updater;
	/**
	 * Final fields with constant initializers, so they can serve as case labels in
	 * onRequestPermissionsResult.
	 */
	private final int storagePermissionRequestCode = 1000000;
	private final int callPermissionRequestCode = 999999;

	/**
	 * 返回登录界面
	 */
	private void returnToLogin() {
		Intent intent = new Intent();
		intent.putExtra("ifGo2Login", true);
		// RESULT_CANCELED with ifGo2Login set is the signal the caller reads to send the user to
		// login; onActivityResult here relays the same extra when a child screen returns it, so
		// the request climbs one screen at a time.
		setResult(Activity.RESULT_CANCELED, intent);
		unregisterActivity();
	}

	/**
	 * 提交反馈意见
	 * 
	 * @param content 反馈内容
	 */
	private void submitFeedback(String content) {
		// The feedback request is sent with the stored uid and session id, even if they are empty after
		// a logout.
		String uid = UserInfoPrefs.getInstance(this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();

		// Both callbacks hide the progress view again, so it never stays on after the request
		// ends.
		showProgress(true);
		ApiClient.getInstance(this).requestFeedback(uid, sessionId, content, new ResponseCallback() {
			@Override
			public void onSuccess(Object... params) {
				showProgress(false);

				// The first callback parameter is cast to String as the raw JSON body.
				String response = (String) params[0];
				Result result = (Result) JsonUtil.parseJSonObject(Result.class, response);
				// A null parse result shows a generic failure toast; status 0 shows the success
				// toast; any other status shows the server's decr text.
				if (result == null) {
					showToastByResId(R.string.toast_feedback_fail);
				} else {
					if (result.status == 0) {
						showToastByResId(R.string.toast_feedback_succeed);
					} else {
						showToast(result.decr);
					}
				}
			}

			@Override
			public void onFailure() {
				// A network failure only hides the progress view; the user gets no toast.
				showProgress(false);
			}
		});
	}

	@Override
	protected void bindBackButton() {
		// Beyond the back button set up by YActivity, this override wires every row, so it needs
		// setContentView done and accountType and hasPassword already read.
		super.bindBackButton();
		((RelativeLayout) findViewById(R.id.setting_feedback_rLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackDialog dialog = new FeedbackDialog(SettingActivity.this, R.style.Theme_dialog,
						new FeedbackDialog.FeedbackListener() {
							@Override
							public void onSubmit(String content) {
								submitFeedback(content);
							}
						});
				dialog.show();
			}
		});
		((RelativeLayout) findViewById(R.id.setting_update_rLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking for updates needs storage read access. Without it, a toast is shown
				// and, on API 23 and later, a runtime request is made whose grant is handled in
				// onRequestPermissionsResult. Below API 23 only the toast appears.
				if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					showToastByResId(R.string.permission_storage_fail);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestPermissions(new String[]
								{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequestCode);
					}
				} else {
					if (updater == null) {
						updater = new AppUpdater(SettingActivity.this, progressView);
					}
					updater.checkUpdate(true);
				}
			}
		});

		((RelativeLayout) findViewById(R.id.setting_about_rLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		((RelativeLayout) findViewById(R.id.setting_switch_account_rLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, SwitchAccountListActivity.class);
				// Request code 0 is shared by every child screen started here; onActivityResult
				// ignores the code and reads only the result extras.
				startActivityForResult(intent, 0);
			}
		});
		((RelativeLayout) findViewById(R.id.setting_mission_rLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, BindingActivity.class);
				// bindingType 1 here and 2 on the email row below are how BindingActivity tells
				// the two rows apart.
				intent.putExtra("bindingType", 1);
				startActivityForResult(intent, 0);
			}
		});
		((RelativeLayout) findViewById(R.id.setting_bindingEmail_rLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, BindingActivity.class);
				intent.putExtra("bindingType", 2);
				startActivityForResult(intent, 0);
			}
		});

		((RelativeLayout) findViewById(R.id.setting_contactUs_rLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactUsDialog dialog = new ContactUsDialog(SettingActivity.this, R.style.Theme_dialog, new ContactUsDialog.ContactUsListener() {
					@Override
					public void onPermissionDenied() {
						// The contact dialog reports a denied call permission, and the request is
						// retried here only on API 23 and later.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							requestPermissions(new String[]
									{Manifest.permission.CALL_PHONE}, callPermissionRequestCode);
						}
					}
				});
				dialog.show();
			}
		});

		((RelativeLayout) findViewById(R.id.setting_help_rLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});

		((RelativeLayout) findViewById(R.id.setting_networkDiagnose_rLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, NetworkDiagnosisActivity.class);
				startActivity(intent);
			}
		});

		((TextView) findViewById(R.id.setting_logout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SwitchAccountDialog dialog = new SwitchAccountDialog(SettingActivity.this, R.style.Theme_dialog,
						new SwitchAccountDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								// Resetting uid, icon, newGold and level plus the MemberPrefs
								// login flags and type makes later reads see a logged-out user;
								// the same steps are repeated when the current account is deleted
								// in SwitchAccountListActivity.
								UserInfoPrefs.getInstance(SettingActivity.this).putString("uid", "");
								UserInfoPrefs.getInstance(SettingActivity.this).putString("icon", "");
								UserInfoPrefs.getInstance(SettingActivity.this).putLong("newGold", 0l);

								MemberPrefs.getInstance(SettingActivity.this).setIfUserLogin(false);
								MemberPrefs.getInstance(SettingActivity.this).setLogin(false);
								MemberPrefs.getInstance(SettingActivity.this).setLoginType(0);
								UserInfoPrefs.getInstance(SettingActivity.this).putInt("level", 0);

								// The heartbeat and the socket are shut down together so no
								// background connection is left running for the cleared account.
								HeartbeatScheduler.getInstance(getApplicationContext()).stopHeartbeat();
								SocketManager.getInstance(getApplicationContext()).closeSocket();
								SocketManager.getInstance(getApplicationContext()).stopSelf();

								// The logout broadcast uses the app-specific action from
								// AppInfoUtil, so only receivers registered for that action react.
								Intent intent = new Intent();
								intent.setAction(AppInfoUtil.getLoginStateChangeAction(SettingActivity.this));
								intent.putExtra("logout", true);
								sendBroadcast(intent);

								returnToLogin();
							}

							@Override
							public void onCancel() {

							}

						});

				dialog.show();
			}
		});

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.setting_changePW_rLayout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login type 6 is the only one that branches on hasPassword: with a password it
				// opens ChangePwActivity, without one it opens RetrievePasswordActivity titled as
				// set-password. Every other type opens ChangePwActivity.
				if (accountType == 6) {
					if (hasPassword) {
						// 已设置密码时更改密码
						Intent intent = new Intent(SettingActivity.this, ChangePwActivity.class);
						startActivityForResult(intent, 0);
					} else {
						// 首次设置密码
						Intent intent = new Intent(SettingActivity.this, RetrievePasswordActivity.class);
						// CLEAR_TOP brings back an existing RetrievePasswordActivity in the task
						// and clears the screens above it instead of stacking a second copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						intent.putExtra("title", getString(R.string.setting_set_pw));
						startActivityForResult(intent, 0);
					}
				} else {
					// 用户更改密码
					Intent intent = new Intent(SettingActivity.this, ChangePwActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});
		// Only login types 1, 2 and 6 show the row. For example, type 6 with hasPassword false
		// shows the set-password label, type 1 shows change-password, and type 3 hides the row.
		TextView tv = (TextView) findViewById(R.id.setting_changePW_tv);
		// 仅指定的登录类型显示修改密码入口
		if ((accountType == 2) || (accountType == 1)
				|| (accountType == 6)) {
			layout.setVisibility(View.VISIBLE);
			if (accountType == 6) {
				tv.setText(hasPassword ? getString(R.string.setting_change_pw) : getString(R.string.setting_set_pw));
			} else {
				tv.setText(getString(R.string.setting_change_pw));
			}
		} else {
			layout.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// isLogin true means the account changed, so a user-info broadcast is sent and the screen
		// leaves; otherwise ifGo2Login true is relayed. isLogin is tested first, so an intent
		// carrying both takes that path, and results with no extras change nothing.
		if (data != null && data.getExtras() != null) {
			if (data.getExtras().containsKey("isLogin") && data.getExtras().getBoolean("isLogin")) {

				Intent intent = new Intent();
				intent.setAction(AppInfoUtil.getUserInfoAction(this));
				sendBroadcast(intent);
				unregisterActivity();
			} else if (data.getExtras().containsKey("ifGo2Login") && data.getExtras().getBoolean("ifGo2Login")) {
				returnToLogin();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Read once at creation, before bindBackButton uses them for the password row.
		accountType = MemberPrefs.getInstance(this).getLoginType();
		hasPassword = MemberPrefs.getInstance(this).isResetPwdFlag();

		registerActivity();
		bindBackButton();
		initProgressView();
		setTitleText(getString(R.string.title_activity_setting));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updater != null) {
			updater.release();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the storage code has a case; any other request code leaves the switch without
		// action.
		switch (requestCode) {
			case storagePermissionRequestCode:
				try {
					// An empty grantResults array is treated as a denial, and any exception thrown
					// by the update check is caught and logged.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (updater == null) {
							updater = new AppUpdater(SettingActivity.this, progressView);
						}
						updater.checkUpdate(true);
						Logger.log("SettingActivity", "user granted the permission!");
					} else {
						Logger.log("SettingActivity", "user denied the permission!");
					}
				} catch (Exception e) {
					Logger.log(e.getMessage());
				}
				break;
		}
	}

	/**
	 * 判断是否有某项权限
	 *
	 * @param permName 权限名称
	 * @return true 有权限;false 没有权限
	 */
	public boolean hasPermission(String permName) {
		boolean flag = false;
		String pkName = this.getPackageName();
		try {
			// A permission counts as held only if it is declared in requestedPermissions and
			// PackageManager reports it granted. An undeclared permission, an empty or null list,
			// or NameNotFoundException all leave the result false.
			PackageInfo info = this.getPackageManager().getPackageInfo(pkName, PackageManager.GET_PERMISSIONS);
			String[] have_perm = info.requestedPermissions;
			if (have_perm != null && have_perm.length > 0) {
				for (String temp : have_perm) {
					if (temp.equals(permName)) {
						if (this.getPackageManager().checkPermission(permName, this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
							flag = true;
						} else {
							flag = false;
						}
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return flag;
	}
}
