/*
 * The first step of password retrieval: it takes a phone number or an email address, validates it,
 * and sends the request that matches the account type. Clicking next runs validateInput, which
 * through isValidAccount sets isPhoneAccount. That flag then picks sendVerification for phones or
 * sendEmailRetrieve for email. The inputs are disabled while a request is in flight, and both
 * callbacks of each request enable them again. A confirmed account is passed to the host
 * LoginResultListener so it can move on. The next button's background tracks whether the field
 * holds any text.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cn.display.Logger;
import com.cn.melritia.callback.LoginResultListener;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Code;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import org.json.JSONObject;

public class RetrievePasswordFragment1 extends YFragmentV4 {

	private LoginResultListener loginCallback;
	private EditText accountInput;
	private Button nextButton;
	/**
	 * This is a side effect of isValidAccount, so it is only meaningful after validateInput has
	 * run on the current text.
	 */
	private boolean isPhoneAccount = true;
	
	
	
	public RetrievePasswordFragment1() {
	}
	
	/**
	 * The reply JSON arrives as vals[0]. A parsed Result with status 0 passes the account on. Any
	 * other status shows the server's decr text. A reply that does not parse shows the generic
	 * get-code failure toast. face and ver are forwarded unchanged; the only caller here passes
	 * empty strings.
	 */
	private void sendVerification(String face, String ver) {
		showProgress(true);
		final String account = accountInput.getText().toString();
		ApiClient.getInstance(getActivity()).requestUuidCode(account, true, face, ver,
				new ResponseCallback() {
			@Override
			public void onSuccess(Object... vals) {
				try {
				showProgress(false);
				setInputsEnabled(true);
				
				Result result = null;
				String json = (String) vals[0];
				result = (Result) JsonUtil.parseJSonObject(Result.class, json);
				Code emailResult = (Code) JsonUtil.parseJSonObject(Code.class, json);
				
				if (result == null) {
					showToast(R.string.toast_getCode_fail);
				} else {
					if (result.status == 0) {
						if (loginCallback != null) {
							loginCallback.onPhoneAccountConfirmed(account);
						}
					} else {
						showToast(result.decr);
					}
				}
				
				} catch (Exception e) {
					// Any exception during parsing or the UI calls is only logged, so the user
					// then sees no message.
					Logger.error(e.getMessage());
				}
			}
			
			@Override
			public void onFailure() {
				showProgress(false);
				setInputsEnabled(true);
			}
		});
	}

	/**
	 * Exceptions from the views, for example when onCreateView has not yet set them, are logged
	 * and swallowed.
	 */
	private void setInputsEnabled(boolean state) {
		try {
		nextButton.setEnabled(state);
		accountInput.setEnabled(state);
		
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	private boolean validateInput() {
		// Clears the previous error first, so input that is now valid shows none.
		accountInput.setError(null);
	
		String account = accountInput.getText().toString();

		boolean valid = false;
		if (TextUtils.isEmpty(account)) {
			accountInput.setError(getString(R.string.error_field_required));
		} else if (!isValidAccount(account)) {
			accountInput.setError(getString(R.string.error_invalid_account));
		} else {
			valid = true;
		}
		return valid;
	}

	private boolean isValidAccount(String account) {
		boolean result = true;
		if (StringUtils.isPhoneNumber(account)) {
			isPhoneAccount = true;
		} else {
			isPhoneAccount = false;
			result = account.contains("@");
		}
		return result;
	}
	/**
	 * 邮箱找回密码
	 */
	private void sendEmailRetrieve() {
		// Success needs status 0 and a non-null content value, which is handed on as the URL for
		// the next step. With status 0 but no content, the only effect is that progress hides and
		// the inputs are enabled again. A null Result shows the generic retrieval-failed toast.
		showProgress(true);
		final String account = accountInput.getText().toString();
		ApiClient.getInstance(getActivity()).requestLoginByAccount(account, new ResponseCallback() {
					@Override
					public void onSuccess(Object... vals) {
						showProgress(false);
						setInputsEnabled(true);
						try {
						
							String json = (String) vals[0];
							Result result = (Result) JsonUtil.parseJSonObject(Result.class, json);
							Log.d("cdebug", "response -> " + json);
							
							// content is read from the raw JSON rather than from Result. isNull is
							// true both when the key is missing and when it holds JSON null.
							JSONObject jsonObj = new JSONObject(json);
							String	contentUrl = jsonObj.isNull("content") ? null : jsonObj.getString("content");

							if (result != null && result.status == 0) {
								if (loginCallback != null && contentUrl != null) {
									loginCallback.onEmailAccountConfirmed(account, contentUrl);
								}
							}else if (result != null && result.status != 0) {
								showToast(result.decr);
							}else{
								showToast(R.string.retrieveP_Fail);
							}
						
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					}
					
					@Override
					public void onFailure() {
						setInputsEnabled(true);
						showProgress(false);
	
					}
				});
	}
	
	/**
	 * This only changes the look. The button stays clickable, and emptiness is caught by
	 * validateInput on click.
	 */
	public void updateNextButton() {
		String inputStr = accountInput.getText().toString();
		if(inputStr.length()>0){
			nextButton.setBackgroundResource(R.drawable.selector_circularbead_orange_bg_r5);
		}else {
			nextButton.setBackgroundResource(R.drawable.sign_in_false);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			loginCallback = (LoginResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "未实现RetrievePasswordCallback接口");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_retrieve_pw1, container, false);
		accountInput = (EditText) rootView.findViewById(R.id.user_name_input);
		accountInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateNextButton();
				
			}
		});
		nextButton = (Button) rootView.findViewById(R.id.nextBtn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (validateInput()) {
					// Disabled before the request so repeated taps cannot start a second one. If
					// validation fails the inputs stay enabled.
					setInputsEnabled(false);
					if(isPhoneAccount){
						sendVerification("", "");
					}else {
						sendEmailRetrieve();
					}
				}
			}
		});
		
		initProgressBar(rootView);
		return rootView;
	}
	
	
	
}
