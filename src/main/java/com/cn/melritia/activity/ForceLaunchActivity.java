/*
 * Forces the user to log in before reaching the main screen. The list shows WeChat, QQ and Weibo
 * only when those apps are installed, plus account login and device login, and each item's type
 * picks the path in the click handler. Device login runs through LoginManager and social logins
 * through SocialLoginHelper. A broadcast from the external login action drops the socket and
 * reconnects it. LoginManager callbacks end in onLoginSuccess, which marks the member logged in
 * and opens MainActivity with the timer service. onDestroy removes socket listeners, pending
 * messages, the social helper and the receiver.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.display.Logger;
import com.cn.melritia.MainActivity;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.manager.callback.LoginCallback;
import com.cn.melritia.manager.LoginManager;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.melritia.socialmsg.SocialLoginHelper;
import com.cn.garvelio.broadcast.ExtLoginBroadcast;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class ForceLaunchActivity extends YActivity implements LoginCallback {
	/**
	 * Created last in onCreate, with the application context and this activity as its
	 * LoginCallback.
	 */
	private LoginManager loginManager;
	private SocialLoginHelper socialLoginManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	ExtLoginBroadcast loginReceiver;
	/**
	 * Used for the READ_PHONE_STATE request and matched by case 11 in onRequestPermissionsResult.
	 */
	private final int requestCode=11;

	/**设置列表是否可以点击
	 * @param flag
     */
	private void setListEnabled(boolean flag){
		// Called with true after each login outcome and in onResume, so the list becomes clickable
		// again.
		launchList.setEnabled(flag);
	}

	/**处理登录状态
	 * @param isLogin
     */
	private void handleLoginState(boolean isLogin) {
		// True opens MainActivity in force-login mode. False only calls unregisterActivity.
		if (isLogin) {
			openMainActivity(true);
		} else {
			unregisterActivity();
		}
	}

	/** 打开首页界面
	 * @param isForceAllLogin
     */
	private void openMainActivity(boolean isForceAllLogin){
		// MainActivity gets an empty start: page 0, a null anchor list and the force-login flag.
		// The timer service starts and this screen is unregistered after the launch.
		Intent intent=new Intent();
		intent.setExtrasClassLoader(Anchorinfo.class.getClassLoader());
		intent.setClass(ForceLaunchActivity.this,MainActivity.class);
		intent.putExtra("allMaxPage", 0);
		intent.putParcelableArrayListExtra("allAnchorList",null);
		intent.putExtra("isForceLogin", isForceAllLogin);
		startActivity(intent);
		//执行定时器
		startTimerService();
		unregisterActivity();
	}

	/**
	 * Kept as a field so that a click position maps back to its type. The adapter is built on this
	 * same list, so positions line up.
	 */
	private List<LaunchItem> items;
	private List<LaunchItem> buildLaunchItems(){
		// For example, with WeChat and QQ installed but not Weibo, the order is WeChat (4), QQ
		// (3), account (1), device (0), at positions 0 to 3.
		items=new ArrayList<LaunchItem>();
		if(AppInfoUtil.isWxPackage(this)){
			items.add(new LaunchItem(getString(R.string.forceLogin_item_wx), R.drawable.logo_wechat,4));
		}
		if(AppInfoUtil.isQqPackage(this)){
			items.add(new LaunchItem(getString(R.string.forceLogin_item_qq), R.drawable.logo_qq, 3));
		}
		if(AppInfoUtil.isWeiboPackage(this)){
			items.add(new LaunchItem(getString(R.string.forceLogin_item_wb), R.drawable.logo_weibo, 5));
		}
		items.add(new LaunchItem(getString(R.string.forceLogin_item_user), R.drawable.home_user_icon, 1));
		items.add(new LaunchItem(getString(R.string.forceLogin_item_other), R.drawable.transparent_bg, 0));
			return items;
	}

	/*注册第三方登录成功广播*/
	private void registerLoginReceiver(){
		// On the external login broadcast, the current socket is dropped and LoginManager
		// reconnects it. The socket callbacks then finish the login.
		loginReceiver=new ExtLoginBroadcast(new ExtLoginBroadcast.LoginListener() {
			@Override
			public void onLogin() {
				// 断开Socket连接
				SocketManager.getInstance(getApplicationContext()).disconnect();
				loginManager.connectSocket();
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cn.garvelio.extapi.login");
		registerReceiver(loginReceiver, filter);
	}

	/*反注册第三方登录成功广播*/
	private void unregisterLoginReceiver() {
		if (loginReceiver != null) {
			try {
				// Exceptions from unregistering are printed and ignored.
				unregisterReceiver(loginReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initSocialLogin(){
		// Created only once. Its start and failure callbacks make the list clickable again, and
		// failure also hides progress.
		if(socialLoginManager == null){
			socialLoginManager = new SocialLoginHelper(this);
			socialLoginManager.setCallback(new SocialLoginHelper.LoginCallback() {
				@Override
				public void onLoginStart() {
					setListEnabled(true);
				}

				@Override
				public void onLoginFailed() {
					setListEnabled(true);
					showProgress(false);
				}
			});
		}
	}

	@Override
	public void onLoginFailedWithStatus(int type, String info) {

	}

	/*启动定时器*/
	private void startTimerService(){
		// Starts TimerUpdateService with a null anchor list.
		Intent service = new Intent(ForceLaunchActivity.this, TimerUpdateService.class);
		service.setExtrasClassLoader(Anchorinfo.class.getClassLoader());
		service.putParcelableArrayListExtra("anchorInfo", null);
		startService(service);
	}

	// 判断是否有相应权限
	public boolean hasPermission(String permission) {
		// Same rule as above: the permission must be declared in the manifest and granted. A
		// missing package prints its trace and gives false.
		PackageInfo pi = null;
		String packageName = getPackageName();
		try {
			pi = getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_PERMISSIONS);
			String pers[] = pi.requestedPermissions;
			if (pers != null && pers.length > 0) {
				for (int i = 0; i < pers.length; i++) {
					if (pers[i].equals(permission)) {
						return getPackageManager()
								.checkPermission(permission, getPackageName()) == PackageManager.PERMISSION_GRANTED;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private ListView launchList;
	@Override
	protected void bindBackButton() {
		// Sets the background bitmap, fills the list from buildLaunchItems and handles clicks. It
		// is called once from onCreate.
		ImageView launchBg=(ImageView)findViewById(R.id.force_launch_bg);
		Bitmap bitmap=getResBitmap(R.drawable.launch_force_bg);
		launchBg.setImageBitmap(bitmap);
		launchList=(ListView)findViewById(R.id.listView);
		BaseListAdapter<LaunchItem> adapter=new BaseListAdapter<LaunchItem>(this,buildLaunchItems(),R.layout.lv_item_force_launch) {
			@Override
			public void convert(ViewHolder holder, LaunchItem item) {
				holder.setText(R.id.textView, item.title);
				holder.setImageResource(R.id.imageView, item.iconRes);
				// The "other" item is found by its title text and shown in yellow; every other
				// item is white.
				if(item.title.equals(ForceLaunchActivity.this.getString(R.string.forceLogin_item_other))){
					holder.setTextColor(R.id.textView, "#FFE403");
				}else{
					holder.setTextColor(R.id.textView, "#FFFFFF");
				}
			}
		};
		launchList.setAdapter(adapter);
		launchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Type 0 (device login) needs READ_PHONE_STATE. Without it, a toast shows and
					// on API 23+ the permission is requested, and onRequestPermissionsResult later
					// starts the device login. Types 1 and 2 open ForceLoginActivity. Types 3 to 5
					// start QQ, WeChat or Weibo login with progress shown. Exceptions are logged.
					switch (items.get(position).type) {
						case 0:
							if(!hasPermission("android.permission.READ_PHONE_STATE")){
								showToastByResId(R.string.permission_readPhone_fail);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									String[] permissions = {"android.permission.READ_PHONE_STATE"};
									requestPermissions(permissions, requestCode);
								}
							}else{
								MobclickAgent.onEvent(ForceLaunchActivity.this,"ForceLaunchActivity_sysAutoLogin");
								showProgress(true);
								loginManager.loginByDevice();
							}

							break;
						case 1:
						case 2:
							MobclickAgent.onEvent(ForceLaunchActivity.this, "ForceLaunchActivity_mtLogin");

							Intent intent=new Intent(ForceLaunchActivity.this,ForceLoginActivity.class);
							startActivity(intent);
							break;
						case 3:
							MobclickAgent.onEvent(ForceLaunchActivity.this, "ForceLaunchActivity_qqLogin");
							showProgress(true);
							socialLoginManager.loginWithQq();
							break;
						case 4:
							MobclickAgent.onEvent(ForceLaunchActivity.this, "ForceLaunchActivity_wxLogin");
							showProgress(true);
							socialLoginManager.loginWithWechat();
							break;
						case 5:
							MobclickAgent.onEvent(ForceLaunchActivity.this,"ForceLaunchActivity_wbLogin");
							showProgress(true);
							socialLoginManager.loginWithWeibo();
							break;
						default:
							break;
					}
				}catch (Exception e){
					Logger.error(e.getMessage());
				}
			}
		});
	}

	@Override
	public void onForgeryLoginSuccess() {

	}

	@Override
	public void onLoginFailed(String info) {
		// Shows info only when it is non-empty.
		showProgress(false);
		if(!StringUtils.isEmpty(info)){
			showToast(info);
		}
		setListEnabled(true);
	}

	/**
	 * IM验证成功（第三方登录后连接socket）
	 */
	@Override
	public void onSocketConnected() {
		// A connected socket after a third-party login counts as a full login success.
		onLoginSuccess();
	}

	@Override
	public void onSocketReadFailed() {
		// A read failure is retried by dropping the socket and reconnecting it.
		SocketManager.getInstance(getApplicationContext()).disconnect();
		loginManager.connectSocket();
	}

	@Override
	public void onSocketConnectFailed() {
		// A socket connect failure hides progress, makes the list clickable and shows a disconnect
		// toast, but does not reset the stored login flag.
		showProgress(false);
		setListEnabled(true);
		showToastByResId(R.string.toast_disconnect_IM);
	}

	@Override
	public void onLoginSuccess() {
		showProgress(false);
		// Stores the logged-in flag before MainActivity opens.
		MemberPrefs.getInstance(this).setIfUserLogin(true);
		setListEnabled(true);
		handleLoginState(true);
	}

	@Override
	public void onForgeryLoginFailed() {
		showProgress(false);
		setListEnabled(true);
		showToastByResId(R.string.toast_login_fail);
		MemberPrefs.getInstance(this).setIfUserLogin(false);
	}

	@Override
	public void onLogout() {
		try {
			// Touches the views only while the application still lists this activity as alive.
			// Exceptions are printed and logged.
			if (getResources() != null && MelritiaApplication.getInstance().isActivityAlive(this)) {
				showProgress(false);
				setListEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("halden", "==onWaitReceviceFail===LoginActivity");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with an "isLogin" extra open MainActivity only when it is true; false does
		// nothing. Any result without that extra is passed to the social helper.
		super.onActivityResult(requestCode, resultCode, data);
		setListEnabled(true);
		if(data ==null || data.getExtras() ==null || !data.getExtras().containsKey("isLogin")){
			socialLoginManager.onActivityResult(requestCode, resultCode, data);
		}else{
			if(data.getExtras().getBoolean("isLogin")){
				handleLoginState(true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order is: register the activity, bind the list, set up the progress view, create the
		// social helper, register the receiver, then create LoginManager.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_force_launch);
		registerActivity();
		bindBackButton();
		initProgressView();
		initSocialLogin();
		registerLoginReceiver();
		loginManager = new LoginManager(getApplicationContext(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears this activity's socket listeners and LoginManager's pending messages so that
		// nothing calls back into a destroyed screen.
		SocketManager.getInstance(getApplicationContext()).removeListeners("ForceLaunchActivity");
		if (loginManager != null) {
			loginManager.clearPendingMessages();
		}
		if(socialLoginManager!=null){
			socialLoginManager.release();
		}
		unregisterLoginReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Back drops the socket and exits the app instead of returning to an earlier
				// screen.
				SocketManager.getInstance(getApplicationContext()).disconnect();
				exitApplication();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 权限回调
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 11:
				try {
					// Granted: the device login starts, as in list case 0. Denied: a warning toast
					// shows and nothing starts. Other request codes are ignored.
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						MobclickAgent.onEvent(this,"ForceLaunchActivity_sysAutoLogin");
						showProgress(true);
						loginManager.loginByDevice();
						Logger.errorWithTag("ForceLaunchActivity", "user granted the permission!");
					} else {
						showToastByResId(R.string.permission_readPhone_warning);
						Logger.errorWithTag("ForceLaunchActivity", "user denied the permission!");
						return;
					}
				}catch (Exception e){
					Logger.error(e.getMessage());
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the list and progress when returning from another screen, such as
		// ForceLoginActivity or a social login app.
		setListEnabled(true);
		showProgress(false);
	}

	/**
	 * 启动项
	 *
	 */
	public static class LaunchItem{

		public String title;
		public int iconRes;
		/*0，设备号登录，1、2，账号登录，3，qq登录，4，微信登录，5，微博登录**/
		public int type;
		
		public LaunchItem(String title, int iconRes, int type){
			this.title=title;
			this.iconRes=iconRes;
			this.type=type;
		}
		
	}

}
