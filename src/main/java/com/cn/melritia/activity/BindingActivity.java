/*
 * Drives binding a mobile number or email to the logged-in account, and replacing an existing
 * binding, by swapping step fragments in one container in response to server replies. onCreate
 * reads the binding type, and checkBinding asks the server whether something is already bound,
 * then shows either the reset fragment or the first step. The fragments call back through
 * BindingListener: code requests go through sendCodeForBinding or sendResetCode (mobile opens a
 * bind session first), a successful send moves to step 2 or restarts countdowns, and a successful
 * submit pops the back stack and runs checkBinding again. Requests read the uid and session id
 * from preferences and toggle the progress view around the call.
 */
package com.cn.melritia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cn.melritia.util.LogUtil;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.entity.Code;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.fragment.BindingFragmentReset;
import com.cn.melritia.fragment.BindingFragmentStep1;
import com.cn.melritia.fragment.BindingFragmentStep2;
import com.cn.melritia.listener.BindingListener;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

public class BindingActivity extends YFragmentActivity implements BindingListener {

	/**
	 * Retry link: shown when the account check fails and hidden after a reply; tapping it repeats
	 * checkBinding.
	 */
	private TextView statusText;

	private boolean isMobile;

	/**
	 * From the "bindingType" extra, default 1; 1 means mobile, any other value means email.
	 */
	private int bindingType;

	/**
	 * Replaces the container with the reset fragment for the currently bound address and pushes it
	 * on the back stack so finishBinding(true) can pop it.
	 */
	private void showResetFragment(String source) {
		BindingFragmentReset fragment = BindingFragmentReset.newInstance(
				bindingType, source);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frameLayout, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		// commitAllowingStateLoss lets a commit made from a network callback after
		// onSaveInstanceState go through instead of throwing IllegalStateException, accepting that
		// the change may be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	private void finishBinding(boolean isBindingSucceed) {
		if (isBindingSucceed) {
			// Pops every back-stack entry so none of the step fragments pushed during this flow
			// remain, then re-queries the account so the screen reflects the new binding.
			getSupportFragmentManager().popBackStackImmediate(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			checkBinding(isMobile);
		} else {
			// Cancel path: the caller gets RESULT_CANCELED with isBindingSucceed=false, and
			// outstanding requests are cancelled before the activity unregisters.
			Intent intent = new Intent();
			intent.putExtra("isBindingSucceed", isBindingSucceed);
			setResult(Activity.RESULT_CANCELED, intent);
			cancelRequest();
			unregisterActivity();
		}
	}

	private void showStep1Fragment(boolean isReset, String oldSource,
			String oldCode) {
		if (isReset) {
			BindingFragmentStep1 fragment = BindingFragmentStep1.newResetInstance(
					bindingType, oldSource, oldCode);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.frameLayout, fragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		} else {
			// The first step of a fresh binding is added with no back-stack entry as the base
			// screen; the reset variant replaces the current fragment and is pushed like the later
			// steps.
			BindingFragmentStep1 fragment = BindingFragmentStep1.newInstance(bindingType);
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Step 2 receives the address the code was sent to; in reset mode it also carries the old
	 * address and old code that submitResetBinding requires.
	 */
	public void showStep2Fragment(String source, boolean isReset,
			String oldSource, String oldCode) {
		BindingFragmentStep2 fragment = null;
		if (isReset) {
			fragment = BindingFragmentStep2.newResetInstance(source,
					bindingType, oldSource, oldCode);
		} else {
			fragment = BindingFragmentStep2.newInstance(source,
					bindingType);
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frameLayout, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	private void refreshFragments() {
		// Restarts the resend countdown on any fragment that is step 2 or reset: each entry is
		// cast to both types, and a cast that does not match, or a null entry, throws and is only
		// logged.
		for (int i = 0, len = getSupportFragmentManager().getFragments().size(); i < len; i++) {
			try {
				((BindingFragmentStep2) getSupportFragmentManager()
						.getFragments().get(i)).startCountdown();
			} catch (Exception e) {
				LogUtil.logInfo("BindingActivity", e.getMessage());
			}
			try {
				((BindingFragmentReset) getSupportFragmentManager()
						.getFragments().get(i)).startCountdown();
			} catch (Exception e) {
				LogUtil.logInfo("BindingActivity", e.getMessage());
			}
		}
	}

	/*
	 * BindingListener
	 */
	@Override
	public void requestBindingCode(String source, boolean goStep2, boolean isMobileBinding) {
		// Mobile first opens a bind session through verifyAndBind and sends the code only after it
		// succeeds; email goes straight to sendCodeForBinding, with empty uuid and code in both
		// paths.
		if (isMobileBinding) {
			verifyAndBind(source, goStep2, isMobileBinding);
		} else {
			sendCodeForBinding(source, goStep2, isMobileBinding, "", "");
		}
	}

	@Override
	public void requestResetBindingCode(final String source, final String oldSource,
			final String oldCode, final boolean goStep2,
			final boolean isMobileBinding) {
		// Mirrors requestBindingCode for replacing a binding: email sends the code directly, while
		// mobile opens a bind session first and sends only if its status is 0.
		if (!isMobileBinding) {
			sendResetCode(source, oldSource, oldCode, goStep2,
					isMobileBinding, "", "");
		} else {
			String uid = UserInfoPrefs.getInstance(this).getString("uid");
			String sessionId = MemberPrefs.getInstance(this).getSessionId();
			showProgress(true);
			ApiClient.getInstance(this).requestBindSession(
					uid, sessionId, source, isMobileBinding,
					new ResponseCallback() {
						@Override
						public void onFailure() {
							showProgress(false);
						}

						@Override
						public void onSuccess(Object... args) {
							try {
								// Progress is hidden before parsing so it goes away even if
								// parsing throws.
								showProgress(false);
								Result result = (Result) JsonUtil.parseJSonObject(
										Result.class, (String) args[0]);
								// A status other than 0 shows the server's decr text; a body that
								// does not parse shows a generic data-error toast.
								if (result != null) {
									if (result.status == 0) {
										try {
											sendResetCode(source, oldSource,
													oldCode, goStep2,
													isMobileBinding, "", "");
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									} else {
										showToast(result.decr);
									}
								} else {
									showToast("数据异常");
								}
							} catch (Exception e) {
								LogUtil.logInfo("BindingActivity", e.getMessage());
								showToast("数据异常");
							}
						}
					});
		}
	}

	@Override
	public void submitResetBinding(String source, String code, String oldSource,
			String oldCode, boolean isMobileBinding) {
		showProgress(true);
		String uid = UserInfoPrefs.getInstance(this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();
		// Unlike submitBinding, this request carries the old address, the old code and the session
		// token, because it replaces an existing binding.
		String token = MelritiaApplication.getSession().getToken();
		ApiClient.getInstance(this).requestChangeBinding(uid, sessionId, token,
				source, code, oldSource, oldCode, isMobileBinding,
				new ResponseCallback() {
					@Override
					public void onFailure() {
						showProgress(false);
					}

					@Override
					public void onSuccess(Object... args) {
						try {
							showProgress(false);
							Result result = (Result) JsonUtil.parseJSonObject(
									Result.class, (String) args[0]);
							if (result == null) {
								showToastByResId(R.string.binding_fail);
							} else {
								if (result.status == 0) {
									showToastByResId(R.string.binding_succeed);
									finishBinding(true);
								} else {
									showToast(result.decr);
								}
							}
						} catch (Exception e) {
							LogUtil.logInfo("BindingActivity", e.getMessage());
						}
					}
				});
	}

	@Override
	public void submitBinding(String source, String code, boolean isMobileBinding) {
		showProgress(true);
		String uid = UserInfoPrefs.getInstance(this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();
		// A blank uid or session id stops before any request: the user is told the login is
		// invalid and the login-state change action goes out with "logout", the same signal
		// AbnormalExitActivity sends from its log-out button.
		if (!AppInfoUtil.bothNotEmpty(uid, sessionId)) {
			showProgress(false);
			showToastByResId(R.string.toast_login_invalid);
			Intent intent = new Intent();
			intent.setAction(AppInfoUtil
					.getLoginStateChangeAction(this));
			intent.putExtra("logout", true);
			sendBroadcast(intent);
		} else {
			ApiClient.getInstance(this).requestBindWithCode(uid, sessionId, source,
					code, isMobileBinding, new ResponseCallback() {
						@Override
						public void onFailure() {
							showProgress(false);
						}

						@Override
						public void onSuccess(Object... args) {
							try {
								showProgress(false);
								Result result = (Result) JsonUtil.parseJSonObject(
										Result.class, (String) args[0]);
								if (result == null) {
									showToastByResId(R.string.binding_fail);
								} else {
									if (result.status == 0) {
										showToastByResId(R.string.binding_succeed);
										finishBinding(true);
									} else {
										showToast(result.decr);
									}
								}
							} catch (Exception e) {
								LogUtil.logInfo("BindingActivity", e.getMessage());
							}
						}
					});
		}
	}

	@Override
	public void verifyResetCode(final String oldSource, final String oldCode,
			boolean isReset, boolean isMobileBinding) {
		showProgress(true);
		// Checks the code sent to the currently bound address; only on status 0 does the flow move
		// to step 1 in reset mode, carrying that address and code forward.
		ApiClient.getInstance(this).requestCodeByAccount(oldSource, oldCode,
				isMobileBinding, new ResponseCallback() {
					@Override
					public void onFailure() {
						showProgress(false);
					}

					@Override
					public void onSuccess(Object... args) {
						try {
							showProgress(false);
							Result result = (Result) JsonUtil.parseJSonObject(
									Result.class, (String) args[0]);
							if (result != null) {
								if (result.status == 0) {
									showStep1Fragment(true, oldSource, oldCode);
								} else {
									showToast(result.decr);
								}
							} else {
								showToast("数据异常");
							}
						} catch (Exception e) {
							LogUtil.logInfo("BindingActivity", e.getMessage());
							showToast("数据异常");
						}
					}
				});
	}

	@Override
	public void requestVerifyCode(String source, final boolean isMobileBinding) {
		showProgress(true);
		ApiClient.getInstance(this).requestUuidCode(source, isMobileBinding,
				"", "", new ResponseCallback() {
					@Override
					public void onFailure() {
						showProgress(false);
					}

					@Override
					public void onSuccess(Object... args) {
						try {
							showProgress(false);
							Result result = (Result) JsonUtil.parseJSonObject(
									Result.class, (String) args[0]);

							Code code = (Code) JsonUtil.parseJSonObject(
									Code.class, (String) args[0]);

							if (result == null) {
								showToastByResId(R.string.toast_getCode_fail);
							} else {
								if (result.status == 0) {
									showToastByResId(isMobileBinding ? R.string.toast_getCode_succeed
											: R.string.toast_getCode_succeed2_email);
									refreshFragments();
								} else {
									showToast(result.decr);
								}
							}
						} catch (Exception e) {
							LogUtil.logInfo("BindingActivity", e.getMessage());
						}
					}
				});
	}
	
	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		statusText = (TextView) findViewById(R.id.textView);
		statusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBinding(isMobile);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finishBinding(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		registerActivity();
		bindBackButton();
		initProgressView();
		bindingType = getIntent().getIntExtra("bindingType", 1);
		isMobile = bindingType == 1;
		setTitleText(isMobile ? getString(R.string.binding_activity_title)
				: getString(R.string.binding_activity_title2Email));
		// No step fragment is added until the server replies to this check.
		checkBinding(isMobile);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the flow as cancelled and still passes the key on to super.onKeyDown.
			finishBinding(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void checkBinding(final boolean isMobileBinding) {
		final String uid = UserInfoPrefs.getInstance(this).getString(
				"uid");
		final String sessionId = MemberPrefs.getInstance(this).getSessionId();
		showProgress(true);
		statusText.setVisibility(View.GONE);
		ApiClient.getInstance(this).requestAccountType(uid,
				sessionId, MelritiaApplication.getSession().getToken(),isMobileBinding,false,
				new ResponseCallback() {
					@Override
					public void onFailure() {
						// On a network failure the progress is hidden and the retry link shown.
						try {
							showProgress(false);
							statusText.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							LogUtil.logInfo("BindingActivity", e.getMessage());
						}
					}

					@Override
					public void onSuccess(Object... args) {
						try {
							showProgress(false);
							Result result = (Result) JsonUtil.parseJSonObject(
									Result.class, (String) args[0]);
							UserBaseInfo userBaseInfo = (UserBaseInfo) JsonUtil
									.parseJSonObject(UserBaseInfo.class,
											(String) args[0]);
							if (result != null) {
								if (result.status == 0) {
									
									// Already bound: show the reset fragment with the current
									// mobile or email, matching the binding type; otherwise start
									// a fresh binding at step 1. A non-zero status shows the
									// server text and adds no fragment.
									if (userBaseInfo != null && userBaseInfo.isBinding()) {
										showResetFragment(isMobileBinding ? userBaseInfo.getBindMobile() : userBaseInfo.getBindEmail());
									} else {
										showStep1Fragment(false, "", "");
									}
								} else {
									showToast(result.decr);
								}
							}
							// Reached even when the body did not parse, so the retry link is
							// hidden after any reply that does not throw.
							statusText.setVisibility(View.GONE);
						} catch (Exception e) {
							LogUtil.logInfo("BindingActivity", e.getMessage());
						}
					}
				});
	}

	/**
	 * Asks the server to send a code to source; uuid and code are forwarded as given, and every
	 * caller here passes empty strings.
	 */
	private void sendCodeForBinding(final String source, final boolean goStep2,
			final boolean isMobileBinding, String uuid, String code) {
		showProgress(true);
		ApiClient.getInstance(this).requestUuidCode(source,
				isMobileBinding, uuid, code,
				new ResponseCallback() {
					@Override
					public void onFailure() {
						showProgress(false);
					}

					@Override
					public void onSuccess(Object... args) {
						try {
							showProgress(false);
							Result result = (Result) JsonUtil.parseJSonObject(
									Result.class, (String) args[0]);
							
							Code code = (Code) JsonUtil.parseJSonObject(
									Code.class, (String) args[0]);

							if (result == null) {
								showToastByResId(R.string.toast_getCode_fail);
							} else {
								if (result.status == 0) {
									showToastByResId(isMobileBinding ? R.string.toast_getCode_succeed
											: R.string.toast_getCode_succeed2_email);
									// With goStep2 the flow advances to step 2 for this address;
									// without it the current screen stays and its countdowns
									// restart.
									if (goStep2) {
										showStep2Fragment(source, false, "", "");
									} else {
										refreshFragments();
									}
								} else {
									showToast(result.decr);
								}
							}
						} catch (Exception e) {
							LogUtil.logInfo("BindingActivity", e.getMessage());
						}
					}
				});
	}

	/**
	 * Opens a bind session for the address before any code is sent; a status of 0 is the only path
	 * on to sendCodeForBinding.
	 */
	public void verifyAndBind(final String source,
			final boolean goStep2, final boolean isMobileBinding) {
		final String uid = UserInfoPrefs.getInstance(this).getString(
				"uid");
		final String sessionId = MemberPrefs.getInstance(this).getSessionId();
		showProgress(true);
		ApiClient.getInstance(this).requestBindSession(
				uid, sessionId, source, isMobileBinding,
				new ResponseCallback() {
					@Override
					public void onFailure() {
						showProgress(false);
					}

					@Override
					public void onSuccess(Object... args) {
						try {
							showProgress(false);
							Result result = (Result) JsonUtil.parseJSonObject(
									Result.class, (String) args[0]);
							if (result != null) {
								if (result.status == 0) {
									try {
										sendCodeForBinding(source, goStep2,
												isMobileBinding, "", "");
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								} else {
									showToast(result.decr);
								}
							} else {
								showToast("数据异常");
							}
						} catch (Exception e) {
							LogUtil.logInfo("BindingActivity", e.getMessage());
							showToast("数据异常");
						}
					}
				});
	}

	/**
	 * Works like sendCodeForBinding, except that step 2 is created in reset mode with the old
	 * address and code so the final submit replaces the existing binding.
	 */
	private void sendResetCode(final String source, final String oldSource,
			final String oldCode, final boolean goStep2,
			final boolean isMobileBinding, String uuid, String code) {
		showProgress(true);
		ApiClient.getInstance(this).requestUuidCode(source,
				isMobileBinding, uuid, code,
				new ResponseCallback() {
					@Override
					public void onFailure() {
						showProgress(false);
					}

					@Override
					public void onSuccess(Object... args) {
						try {
							showProgress(false);
							Result result = (Result) JsonUtil.parseJSonObject(
									Result.class, (String) args[0]);
							
							Code code = (Code) JsonUtil.parseJSonObject(
									Code.class, (String) args[0]);

							if (result == null) {
								showToastByResId(R.string.toast_getCode_fail);
							} else {
								if (result.status == 0) {
									showToastByResId(isMobileBinding ? R.string.toast_getCode_succeed
											: R.string.toast_getCode_succeed2_email);
									if (goStep2) {
										showStep2Fragment(source, true, oldSource, oldCode);
									} else {
										refreshFragments();
									}
								} else {
									showToast(result.decr);
								}
							}
						} catch (Exception e) {
							LogUtil.logInfo("BindingActivity", e.getMessage());
						}
					}
				});
	}
}
