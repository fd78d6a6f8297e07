/*
 * Shows the screen that follows a registration or a password retrieval, and lets the user sign in
 * with the account data passed in. newInstance packs that data into a Bundle. onCreate unpacks it
 * into fields and builds a LoginManager whose anonymous LoginCallback handles each login outcome.
 * The login button in onCreateView starts a login with those fields. On success the callback marks
 * the member as logged in, broadcasts a login-state change and then notifies the host activity
 * through OnLoginListener. onDestroy asks SocketManager to drop the listeners under this class's
 * key and clears the manager's pending messages.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cn.melritia.listener.OnLoginListener;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.manager.LoginManager;
import com.cn.melritia.manager.callback.LoginCallback;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

/**
 * use {@link ResultLoginFragment#newInstance} to init
 * 
 */
public class ResultLoginFragment extends YFragmentV4{
	private String userName;
	private String password;
	private String uid;
	private boolean isPhone;
	/**
	 * Chooses the prompt text in onCreateView: true gives the register prompt, false gives the
	 * retrieve prompt.
	 */
	private boolean registerResult = false;
	private OnLoginListener loginCallback;

	private LoginManager loginManager;
	
	public ResultLoginFragment() {
	}
	
	/**
	 * The keys written here must match the ones onCreate reads back.
	 */
	public static ResultLoginFragment newInstance(String userName,String pwd,String uid,boolean isPhone,boolean isRegisterResult) {
		ResultLoginFragment fragment = new ResultLoginFragment();
		Bundle args = new Bundle();
		args.putBoolean("isRegisterResult", isRegisterResult);
		args.putString( "username", userName);
		args.putString( "pwd", pwd);
		args.putString( "uid", uid);
		args.putBoolean( "isPhone", isPhone);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnLoginListener; otherwise attaching fails with a
			// ClassCastException that names the activity.
			loginCallback = (OnLoginListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "未实现ResultLoginCallback接口");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is used without a null check, so the fragment has to be built through
		// newInstance rather than the bare constructor.
		registerResult = getArguments().getBoolean("isRegisterResult");
		userName = getArguments().getString( "username");
		password = getArguments().getString( "pwd");
		uid = getArguments().getString( "uid");
		isPhone = getArguments().getBoolean( "isPhone");
		loginManager = new LoginManager(getActivity().getApplicationContext(), new LoginCallback() {
			@Override
			public void onLoginFailedWithStatus(int progress, String text) {
			}

			@Override
			public void onLoginSuccess() {
				// The steps run in order: hide the progress bar, save the logged-in flag,
				// broadcast the state change to receivers of the app's login action, and only then
				// hand control to the host.
				showProgress(false);
				MemberPrefs.getInstance(getActivity()).setIfUserLogin(true);
				Intent intent = new Intent();
				intent.setAction(AppInfoUtil.getLoginStateChangeAction(getActivity()));
				intent.putExtra("loginSucceed", true);
				getActivity().sendBroadcast(intent);
				loginCallback.onLoginSuccess();
			}

			@Override
			public void onSocketConnectFailed() {
				showProgress(false);
				showToast(R.string.toast_disconnect_IM);			}

			@Override
			public void onSocketReadFailed() {
				// A read failure is not reported to the user; the socket is disconnected and
				// reconnected through the login manager.
				SocketManager.getInstance(getActivity().getApplicationContext()).disconnect();
				loginManager.connectSocket();
			}

			@Override
			public void onSocketConnected() {
			}

			@Override
			public void onLoginFailed(String info) {
				showProgress(false);
				if (!StringUtils.isEmpty(info)) {
					showToast(info);
				}
			}

			@Override
			public void onLogout() {
				showProgress(false);
				MemberPrefs.getInstance(getActivity()).setIfUserLogin(false);
			}

			@Override
			public void onForgeryLoginSuccess() {
			}

			@Override
			public void onForgeryLoginFailed() {
			}

			// Before touching the UI it checks host, activity and resources; the catch also
			// absorbs the IllegalStateException that getResources() throws when the fragment is
			// detached.
			public void onWaitReceiveFail() {
				try {
					if(getHost()==null || getActivity()==null || getResources()==null){
						return;
					}
					showProgress(false);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("mitao", "==onWaitReceviceFail===ResultLoginFragment");
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_result_login, container, false);
		initProgressBar(rootView);
		TextView promptTv = (TextView) rootView.findViewById(R.id.resultLogin_hint_tv);
		if (registerResult) {
			promptTv.setText(getString(R.string.resultLogin_register_prompt));
		} else {
			promptTv.setText(getString(R.string.resultLogin_retrieve_prompt));
		}
		Button SignInButton = (Button) rootView.findViewById(R.id.loginBtn);
		SignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress bar stays visible until a callback hides it: success, login
				// failure, socket connect failure, logout or wait failure.
				showProgress(true);
				loginManager.login(15000, userName, password, isPhone);
			}
		});
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the application context, so it reaches the same SocketManager instance that the
		// login manager was built against.
		SocketManager.getInstance(getActivity().getApplicationContext()).removeListeners(
				"ResultLoginFragment");
		if (null != loginManager) {
			loginManager.clearPendingMessages();
		}
	}

}
