/*
 * A nickname-change screen that shows the current nickname, or the uid when there is none, and
 * lets the user type a new one capped at 30 characters. Confirming with non-blank text checks that
 * a uid and session id are stored; if either is missing, a logout broadcast is sent. Otherwise the
 * name goes to ApiClient, and a status 0 reply shows success, broadcasts the user-info action and
 * closes. The back key is swallowed, so the screen closes only through cancel or a successful
 * change. onCreate records when it was shown, under a key chosen by the "form" extra.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.DateUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

public class ChangeNameSysAutoLoginActivity extends YActivity {


	private EditText nameInput;

	private ImageView clearButton;

	//限制输入长度
	private void limitTextLength(EditText editText,int defaultLimit){
		// Example: with a limit of 30, a 35-character entry with the cursor at 35 is cut to 30 and
		// the cursor is moved to 30. setText fires the TextWatcher again, but the length then
		// equals the limit, so it does not recurse.
		Editable editable = editText.getText();
		int len = editable.length();

		if(len > defaultLimit)
		{
			// Read before setText, which replaces the text and resets the selection.
			int selEndIndex = Selection.getSelectionEnd(editable);
			String str = editable.toString();
			//截取新字符串
			String newStr = str.substring(0,defaultLimit);
			editText.setText(newStr);
			// Re-read because setText installs a new Editable.
			editable = editText.getText();

			//新字符串的长度
			int newLen = editable.length();
			//旧光标位置超过字符串长度
			if(selEndIndex > newLen)
			{
				selEndIndex = editable.length();
			}
			//设置新光标所在的位置
			Selection.setSelection(editable, selEndIndex);

		}
	}

	private void submitNickname(String nickname){

		// Only the nickname is set on the posted object.
		Anchorinfo postInfo = new Anchorinfo();
		postInfo.setNickName(nickname);
		// Progress is shown before the check, so every exit path below hides it again.
		showProgress(true);

		String userId = UserInfoPrefs.getInstance(this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();

		// With either value empty, the user is told the login is invalid and an app-specific
		// logout broadcast is sent; no request is made.
		if (!AppInfoUtil.bothNotEmpty(userId, sessionId))
		{
			showProgress(false);
			showToastByResId(R.string.toast_login_invalid);
			Intent intent = new Intent();
			intent.setAction(AppInfoUtil.getLoginStateChangeAction(this));
			intent.putExtra("logout", true);
			sendBroadcast(intent);
			return;
		}

		ApiClient.getInstance(this).requestAnchorSession(
				userId,sessionId,postInfo,
				new ResponseCallback() {

					@Override
					public void onFailure() {
						showProgress(false);
					}

					@Override
					public void onSuccess(Object... data) {
						showProgress(false);
						// The first callback value is taken as the raw JSON reply; if it cannot be
						// parsed, a failure toast is shown.
						String response = (String) data[0];
						Result result = (Result) JsonUtil.parseJSonObject(Result.class, response);
						if (result == null) {
							showToastByResId(R.string.toast_edit_userInfo_fail);
							return;
						}

						// Status 0 counts as success; any other status shows the server's decr
						// text and leaves the screen open.
						if (result.status == 0) {
							showToastByResId(R.string.toast_edit_userInfo_succeed);
							MelritiaApplication.getInstance().lastUrl="";
							Intent intent = new Intent();
							intent.setAction(AppInfoUtil.getUserInfoAction(ChangeNameSysAutoLoginActivity.this));
							// Lets other screens reload user info before this one closes.
							ChangeNameSysAutoLoginActivity.this.sendBroadcast(intent);
							unregisterActivity();
						} else {
							showToast(result.decr);
						}
					}
						 
				 });
	}

	@Override
	protected void bindBackButton() { 
		
		String name = UserInfoPrefs.getInstance(this).getString("nickname");
		if(StringUtils.isEmpty(name)){
			name = UserInfoPrefs.getInstance(this).getString("uid");
		}
		TextView currName = (TextView) findViewById(R.id.personal_info_name);
		currName.setText(String.format(getString(R.string.personal_info_defaultNickname_hint), name));
		
		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmNickname();
			}
		});
		
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unregisterActivity();
			}
		});
		
		nameInput = (EditText) findViewById(R.id.user_name_input);
		clearButton = (ImageView) findViewById(R.id.mission_nickname_delete);
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is enabled only while there is text.
				if(s.length() > 0){
					clearButton.setImageResource(R.drawable.selector_delete);
					clearButton.setEnabled(true);
				}else{
					clearButton.setImageResource(R.drawable.ic_undelete);
					clearButton.setEnabled(false);
				}
				// Applied on every change, so typed and pasted text are both capped at 30
				// characters.
				limitTextLength(nameInput,30);
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the field fires onTextChanged, which disables this button again.
				nameInput.setText("");
			}
		});
		
	}
	
	public void confirmNickname() {

		// Clears any earlier error before validating.
		nameInput.setError(null);
		boolean cancel = false;
		View focusView = null;
		// Whitespace-only input counts as empty; otherwise the trimmed text is submitted.
		if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
			nameInput.setError(getString(R.string.error_field_required));
			focusView = nameInput;
			cancel = true;
		}
		if (cancel) {
			focusView.requestFocus();
		} else {
			submitNickname(nameInput.getText().toString().trim());
		}
	}

	@Override
	public void setSystemBar(int color){

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_change_nickname);
		registerActivity();
		bindBackButton();


		// The extra key is "form"; "formRoom" stores the time under "sysAuto2Room", and any other
		// value, or none, uses "sysAuto2Dynamic".
		String from = getIntent().getStringExtra("form");

		MemberPrefs memberPrefs = MemberPrefs.getInstance(this);
		if("formRoom".equals(from)) {
			memberPrefs.setSysAutoLoginLastShowTime("sysAuto2Room", DateUtil.getCurrentTime());
		}else {
			memberPrefs.setSysAutoLoginLastShowTime("sysAuto2Dynamic", DateUtil.getCurrentTime());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super keeps back from closing the screen.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
