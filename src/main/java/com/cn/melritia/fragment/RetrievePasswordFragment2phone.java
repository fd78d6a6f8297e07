/*
 * The second step of phone retrieval: the user enters the code sent to the number from the
 * arguments, and the fragment checks it with the server. submitCode rejects an empty field by
 * showing an error and moving focus to it. Otherwise it calls verifyCode with the account, the
 * code and the phone flag. Status 0 hands everything to the host LoginResultListener for the
 * new-password step. Any other status shows the server's message.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.callback.LoginResultListener;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.ymts.wwzb.R;

public class RetrievePasswordFragment2phone extends YFragmentV4 {

	private String username;
	private EditText codeInput;
	private LoginResultListener callback;
	
	public RetrievePasswordFragment2phone() {
	}

	/**
	 * The username is later shown in the prompt and sent with the code.
	 */
	public static RetrievePasswordFragment2phone newInstance(String userName) {
		RetrievePasswordFragment2phone fragment = new RetrievePasswordFragment2phone();
		Bundle args = new Bundle();
		args.putString( "username", userName);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * 提交
	 */
	public void submitCode() {
		codeInput.setError(null);
		String code = codeInput.getText().toString();
		// Only one check feeds this pattern, and focusView is set whenever cancel becomes true.
		boolean cancel = false;
		View focusView = null;
		if (TextUtils.isEmpty(code)) {
			codeInput.setError(getString(R.string.error_field_required));
			focusView = codeInput;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			verifyCode(code, true);
		}
	}

	/**
	 * isPhone is forwarded to both the request and onCodeVerified; the only caller here passes
	 * true. A reply that does not parse shows the check-code failure toast, and a non-zero status
	 * shows the server's decr text.
	 */
	public void verifyCode(final String code, final boolean isPhone) {
		showProgress(true);
		ApiClient.getInstance(getActivity()).requestCodeByAccount(username, code, isPhone, new ResponseCallback() {
					@Override
					public void onSuccess(Object... vals) {
						try {
						showProgress(false);
						Result result = null;
						String json = (String) vals[0];
						result = (Result) JsonUtil.parseJSonObject(Result.class, json);
						if (result == null) {
							showToast(R.string.toast_checkCode_fail);
						} else {
							if (result.status == 0) {
								if (callback != null) {
									callback.onCodeVerified(username, isPhone, code);
								}
							} else {
								showToast(result.decr);
							}
						}
						} catch (Exception e) {
							// Parsing or UI exceptions are only logged, so no toast appears in
							// that case.
							Logger.error(e.getMessage());
						}
					}
					@Override
					public void onFailure() {
						// A failed request only hides progress; no message is shown.
						showProgress(false);
					}
				});
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (LoginResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "未实现RetrievePasswordCallback接口");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = getArguments().getString( "username");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_retrieve_pw2_phone, container, false);

		

		Button submitButton = (Button) rootView.findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitCode();
			}
		});
		TextView phonePromptTv = (TextView) rootView.findViewById(R.id.retrievePW_phone_prompt);
		
		phonePromptTv.setText(String.format(getString(R.string.retrievePW_verificationCode_prompt), username));
		
		codeInput = (EditText) rootView.findViewById(R.id.retrievePW_input_phone_code);

		return rootView;
	}

	
}
