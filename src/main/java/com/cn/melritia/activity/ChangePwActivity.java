/*
 * Lets the signed-in user change their password. onCreate inflates the layout and calls
 * bindBackButton, which wires the three fields to this TextWatcher, along with the confirm button,
 * the eye toggle and the retrieve-password link. Each edit restyles the confirm button. A tap on
 * it runs submit, which validates the input and calls changePassword only when every check passes.
 * changePassword sends uid, session id, old and new password through ApiClient. On status 0 it
 * stores the new password under "pw2" if the same uid is still in UserInfoPrefs, updates
 * AccountDao and unregisters the activity. isPWDisplay is shared by the eye toggle and the three
 * fields.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.display.Logger;
import com.codec.io.StreamUtil;
import com.cn.melritia.account.AccountDao;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.widget.MyEditText;
import com.ymts.wwzb.R;

public class ChangePwActivity extends YActivity implements TextWatcher
{
    private MyEditText oldPassword;
    private MyEditText newPassword;
    private MyEditText confirmPassword;
    private Button confirmButton;
    /**
     * Tracks whether the fields currently show plain text; togglePasswordVisibility flips it and
     * the eye button is set to match it.
     */
    private boolean isPWDisplay = false;

    /**
     * Accepts lengths 6 to 18 inclusive: "abcde" (5) fails, "abcdef" (6) passes, and 19 characters
     * fail. submit rejects empty input before calling this.
     */
    private boolean isValidPassword(String password)
    {
        return password.length() > 5 && password.length() < 19;
    }

    /**
     * onCreate calls this after setContentView, so every findViewById here resolves against
     * activity_change_pw.
     */
    @Override
    protected void bindBackButton() {
    	super.bindBackButton();
        oldPassword = (MyEditText) findViewById(R.id.changePW_oldPW);
        newPassword = (MyEditText) findViewById(R.id.changePW_newPW);
        confirmPassword = (MyEditText) findViewById(R.id.changePW_confirmPW);
        // All three fields share this activity as watcher, so an edit in any of them reaches
        // afterTextChanged and then updateConfirmButton.
        oldPassword.addTextChangedListener(this);
        newPassword.addTextChangedListener(this);
        confirmPassword.addTextChangedListener(this);

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        final RadioButton passwordVisible = (RadioButton)findViewById(R.id.changePW_eye);
        passwordVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The toggle runs first, then the radio is forced to isPWDisplay, so a second tap
            	// unchecks it, which a RadioButton would not do by itself.
            	togglePasswordVisibility();
                ((RadioButton) view).setChecked(isPWDisplay);
            }
        });
        ((TextView) findViewById(R.id.changePW_retrievePW))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChangePwActivity.this,
                                RetrievePasswordActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivityForResult(intent, 0);
                    }
                });
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    	
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateConfirmButton();
    }
    
    /**
     * Only the background changes here, and the button stays clickable either way, so submit must
     * repeat the emptiness checks itself.
     */
    public void updateConfirmButton() {
    	String oldPassword_ = oldPassword.getText().toString();
        String newPassword_ = newPassword.getText().toString();
        String confirmPassword_ = confirmPassword.getText().toString();
        
        
        if (oldPassword_.length() > 0 && newPassword_.length() > 0
                && confirmPassword_.length() > 0) {
        	confirmButton.setBackgroundResource(R.drawable.selector_circularbead_orange_bg_r5);
        }else {
        	confirmButton.setBackgroundResource(R.drawable.sign_in_false);
        }
    	
    }

    public void submit() {
        // Clears errors from the previous attempt so that only the current first failure is shown.
        oldPassword.setError(null);
        newPassword.setError(null);
        confirmPassword.setError(null);

        String oldPassword_ = oldPassword.getText().toString();
        String newPassword_ = newPassword.getText().toString();
        String confirmPassword_ = confirmPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Because this is an else-if chain, only the first failing check is reported, in this
        // order: old empty, new empty, confirm empty, mismatch, length. Example: new "abc" with
        // confirm "abd" reports the mismatch on the confirm field, not the length on the new
        // field.
        if (TextUtils.isEmpty(oldPassword_)) {
            oldPassword.setError(getString(R.string.error_field_required));
            focusView = oldPassword;
            cancel = true;
        }else if (TextUtils.isEmpty(newPassword_)) {
            newPassword.setError(getString(R.string.error_field_required));
            focusView = newPassword;
            cancel = true;
        }else if (TextUtils.isEmpty(confirmPassword_)) {
                confirmPassword.setError(getString(R.string.error_field_required));
                focusView = confirmPassword;
                cancel = true;
        }else if (!newPassword_.equals(confirmPassword_)) {
            confirmPassword.setError(getString(R.string.error_invalid_password_confirm));
            focusView = confirmPassword;
            cancel = true;
        }else if (!isValidPassword(newPassword_)) {
            newPassword.setError(getString(R.string.error_invalid_password_len));
            focusView = newPassword;
            cancel = true;
        }
        

        // Every branch that sets cancel also sets focusView, so it is non-null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
        	changePassword();
        }

    }

   
    /**
     * HideReturnsTransformationMethod shows the text plainly and PasswordTransformationMethod
     * masks it. The flag flips only after all three fields are set, so if a call throws, the flag
     * stays put and the next tap tries the same direction again.
     */
    public void togglePasswordVisibility() {
        try {
            if (!isPWDisplay) {
            	oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            	newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            	confirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
            	oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            	newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            	confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            isPWDisplay = !isPWDisplay;
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }
    
    public void changePassword() {
        // Kept final so the callback can compare it with the uid stored when the response arrives.
        final String uid = UserInfoPrefs.getInstance(this)
                .getString("uid");
        String sessionid = MemberPrefs.getInstance(this).getSessionId();
        final String oldPw = oldPassword.getText().toString();
        final String newPw = newPassword.getText().toString();
        
        // Both onSuccess and onFailure hide the progress again.
        showProgress(true);
		ApiClient.getInstance(this).requestChangePassword(uid, sessionid,oldPw,newPw,
				new ResponseCallback() {

                    @Override
                    public void onSuccess(Object... values) {
                        try {
                        	showProgress(false);
                            // values[0] is taken as the JSON response text. A failed cast or parse
                            // lands in the catch below and shows the failure toast.
                            String json = (String) values[0];
                            Result result = (Result) JsonUtil.parseJSonObject(
                                    Result.class, json);
                            if (result == null) {
                                showToastByResId(R.string.changePW_fail);
                                return;
                            }
                            // Status 0 means success; any other status shows the server text in
                            // result.decr and leaves the form open.
                            if (result.status == 0) {
                            	showToastByResId(R.string.changePW_succeed);
                            	String _uid=UserInfoPrefs.getInstance(ChangePwActivity.this).getString("uid");
                            	// only remember the new password if the same user is still logged in
                            	if(uid.equals(_uid)){
                            		UserInfoPrefs.getInstance(ChangePwActivity.this).putString("pw2", newPw);
                        		}
                            	// Unlike "pw2", this update runs for the captured uid whether or
                            	// not that user is still the one stored in prefs.
                            	AccountDao accountDao = new AccountDao(ChangePwActivity.this);
                                    accountDao.updateRandomStr(uid, StreamUtil
                                    		.encode(newPw,"1"));
                            	
                            	unregisterActivity();
                            } else {
                            	showToast(result.decr);
                            }
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                            showToastByResId(R.string.changePW_fail);
                        }
                    }

                    @Override
                    public void onFailure() {
                    	showProgress(false);
                    }
                });
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pw);
        registerActivity();
	    // Must follow setContentView so the view lookups in bindBackButton find their views.
	    bindBackButton();
	    initProgressView();
	    setTitleText(getString(R.string.activity_changePW_title));
    }
}
