/*
 * The final retrieval step: the user types a new password, which is sent with the username, the
 * verification code and an account type. The click handler trims the text, rejects empty or
 * wrongly sized input, disables the form and calls submitNewPassword. Its callbacks enable the
 * form again and report to the host through OnLoginListener.showLoginResult. They pass the
 * username and new password on status 0, and empty strings on any other status or on failure.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cn.display.Logger;
import com.cn.melritia.listener.OnLoginListener;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

public class RetrievePasswordFragment3NewPW extends YFragmentV4{
	
	private String username;
	private boolean isPhone;
	private String code;
	private EditText passwordInput;
	private OnLoginListener callback;
	private Button submitButton;
	
	public RetrievePasswordFragment3NewPW() {
	}

	/**
	 * code is the value verified in the previous step, and isPhone selects the request type.
	 */
	public static RetrievePasswordFragment3NewPW newInstance(String username,boolean isPhone,String code) {
		RetrievePasswordFragment3NewPW fragment = new RetrievePasswordFragment3NewPW();
		Bundle args = new Bundle();
		args.putString( "username", username);
		args.putBoolean("isPhone", isPhone);
		args.putString("code", code);
		fragment.setArguments(args);
		return fragment;
	}

	
	/**
	 * Accepts 6 to 18 characters: "abcde" (5) is rejected, "abcdef" (6) passes, and 19 characters
	 * are rejected.
	 */
	private boolean isValidPasswordLength(String password) {
		return password.length() > 5 && password.length() < 19;
	}
	/**
	 * 提交 新密码
	 */
	public void submitNewPassword(final String newPW) {
		// Type 2 is sent for phone accounts and 1 otherwise.
		int type=1;
		if (isPhone) {
			type=2;
		}else {
			type=1;
		}
		ApiClient.getInstance(getActivity() ).requestSetNewPassword(username, newPW, code, type, new ResponseCallback() {
					@Override
					public void onSuccess(Object... vals) {
						try {
							// The form is enabled again before the reply is examined, so it is
							// usable again whatever the outcome.
							passwordInput.setEnabled(true);
							submitButton.setEnabled(true);
							String json = (String) vals[0];
							Log.d("cdebug", json);
							Result result = (Result) JsonUtil.parseJSonObject(Result.class, json);
							if (result != null && result.status == 0) {
								// The host receives the credentials only on status 0. A null
								// Result or a non-zero status falls to the empty-credential
								// branch.
								callback.showLoginResult(username, newPW);
								showToast(R.string.retrieveP_Success);
							}else{
								callback.showLoginResult("", "");
								showToast(R.string.retrieveP_Fail);
							}
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					}

					@Override
					public void onFailure() {
						try {
							Log.d("cdebug", "call onFail");
							passwordInput.setEnabled(true);
							submitButton.setEnabled(true);
							
							// On a network failure the host is told with empty credentials, but
							// unlike a rejected reply no toast is shown.
							callback.showLoginResult("", "");
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
						
					}
				});
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (OnLoginListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "未实现ResultLoginCallback接口");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		username = getArguments().getString( "username");
		isPhone = getArguments().getBoolean( "isPhone");
		code = getArguments().getString("code");
	}
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_retrieve_pw3_newpw, container, false);
		
		passwordInput = (EditText) rootView.findViewById(R.id.setinput);
		submitButton = (Button) rootView.findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed, so surrounding spaces are neither counted in the length
				// check nor sent.
				String newPW = passwordInput.getText().toString().trim();
				if(StringUtils.isEmpty(newPW)){
					showToast(R.string.retrievePW_set_newPW_erro);
				}else if(isValidPasswordLength(newPW)){
					passwordInput.setEnabled(false);
					// v is the submit button. Disabling it together with the input blocks a second
					// submit until a callback enables them again.
					v.setEnabled(false);
					submitNewPassword(newPW);
				}else{
					showToast(R.string.error_invalid_password_len);
				}
				
			}
		});
		
		return rootView;
	}
	
}
