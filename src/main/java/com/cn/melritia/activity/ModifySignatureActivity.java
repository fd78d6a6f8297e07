/*
 * Lets the user edit a signature, shows a live character count, and saves the text as the remark
 * of an Anchorinfo through ApiClient. onCreate reads the Anchorinfo from the intent, and
 * bindBackButton uses it to prefill the editor, so it must be read first. A successful save, the
 * back view and the back key all call returnResult, which hands isUpdate and the trimmed text back
 * to the caller.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

/**
 * 修改签名
 */
public class ModifySignatureActivity extends YActivity {
	
	private EditText signatureEdit;
	/**
	 * Becomes true only after the server accepts a save.
	 */
	private boolean isUpdated = false;
	/**
	 * May be null when the intent has none; saveSignature then sends a fresh object holding only
	 * the remark.
	 */
	private Anchorinfo anchorInfo;
	
	/**
	 * The result code is RESULT_CANCELED in every case, so the caller must read the isUpdate extra
	 * to know whether anything was saved.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("isUpdate", isUpdated);
		intent.putExtra("signature", signatureEdit.getText().toString().trim());
		setResult(RESULT_CANCELED, intent);
		unregisterActivity();
	}
	
	public void saveSignature(String signature) {
		showProgress(true);
		if (anchorInfo == null) {
			anchorInfo = new Anchorinfo();
		} 
		// Leading and trailing spaces are removed before sending.
		anchorInfo.setRemark(signature.trim());
	
		String uid = UserInfoPrefs.getInstance(this).getString("uid");
		final String sessionId = MemberPrefs.getInstance(this).getSessionId();
		ApiClient restClient = ApiClient.getInstance(this);
		restClient.requestAnchorSession(uid, sessionId, anchorInfo,
				new ResponseCallback() {
					
					@Override
					public void onSuccess(Object... objects) {
						try {
							showProgress(false);
							String data = (String) objects[0];
							Result result = (Result) JsonUtil.parseJSonObject(Result.class, data);
							if(result == null) {
								showToastByResId(R.string.toast_edit_userInfo_fail);
							} else {
								// Status 0 means saved; any other status shows the server message
								// and keeps the screen open.
								if (result.status == 0) {
									showToastByResId(R.string.toast_edit_userInfo_succeed);
									isUpdated = true;
									returnResult();
								} else {
									showToast(result.decr);
								}
							}
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					}
					
					@Override
					public void onFailure() {
						showProgress(false);
					}
				});
	}
	
	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		signatureEdit = (EditText) findViewById(R.id.modify_et_signature);
		final TextView textView1 = (TextView) findViewById(R.id.modify_signature_limit);
		TextView textView = (TextView) findViewById(R.id.save);
		String remark = "";
		// Prefills from the passed-in remark; a null or empty remark gives an empty editor and a
		// count of 0.
		if(anchorInfo != null) {
			remark = anchorInfo.getRemark();
		}
		if(StringUtils.isEmpty(remark)) {
			remark = "";
		}
		textView1.setText(String.format(getResources().getString(R.string.modify_signature_limit), String.valueOf(remark.length())));
		signatureEdit.setText(remark);
		signatureEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Counts raw characters, spaces included, after each change.
				textView1.setText(String.format(getResources().getString(R.string.modify_signature_limit), String.valueOf(signatureEdit.getText().length())));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitSignature();
			}
		});
	}
	
	public void submitSignature() {
		String signature = signatureEdit.getText().toString();
		// Whitespace-only text passes this check and is then trimmed to an empty remark by
		// saveSignature.
		if (StringUtils.isEmpty(signature)) {
			showToastByResId(R.string.error_field_required);// 当前文本框不能为空
		} else {
			saveSignature(signature);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			returnResult();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_signature);
		registerActivity();
		// A missing or unreadable extra leaves anchorInfo null.
		try {
			anchorInfo = getIntent().getParcelableExtra("anchorinfo");
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		
		// Must follow reading anchorInfo, since it prefills the editor from it.
		bindBackButton();
		initProgressView();
		setTitleText(getString(R.string.modify_signature_title));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result before the default handling of the back key continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
