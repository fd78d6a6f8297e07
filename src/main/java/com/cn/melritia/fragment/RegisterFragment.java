/*
 * Drives a sign-up form with account, verification code and password fields. The get-code button
 * validates the account and asks the server for a code by phone or e-mail. On success it starts a
 * countdown: a Timer posts a message each second to MyHandler, which updates the button on the UI
 * thread and re-enables it once count runs out. submit validates all fields, then sends phone
 * accounts through verifyCode before register and e-mail accounts straight to register.
 * isValidAccount records in isPhoneAccount whether the account is a phone number, and both
 * requestCode and submit read that flag right after calling it.
 */
package com.cn.melritia.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.entity.Code;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.widget.MyEditText;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragment extends RegisterBaseFragment {

    // 是否是手机号
    private boolean isPhoneAccount = true;
    /**
     * False means the password is masked; togglePasswordVisibility flips it on each tap of the
     * field's right drawable.
     */
    boolean passwordVisible;

    private Timer timer;
    private TimerTask task;
    /**
     * Copy of the button text with a grey span, built in startTimer and edited in place by
     * MyHandler on each tick.
     */
    private SpannableStringBuilder countStyle;
    private EditText accountInput;
    private MyEditText codeInput;
    private TextView getCodeButton;
    private MyEditText passwordInput;
    private Button submitButton;
    /**
     * Seconds left in the countdown; MyHandler lowers it once per tick and sets it back to 60
     * after it reaches 0.
     */
    private int count = 60;

    private int width;

    private MyHandler mHandler;

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * fragment alive; once the fragment is collected, messages do nothing.
     */
    private static class MyHandler extends Handler {

        WeakReference<RegisterFragment> fragmentWeakReference;

        public MyHandler(RegisterFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 1:
                        // Example: starting at 60, the first tick sets 59 and the button shows the
                        // prefix plus "(59)". After 60 ticks it shows "(0)", and the 61st tick
                        // takes the else branch and restores the button.
                        if (fragment.count > 0) {
                            fragment.count--;
                            // Keeps the first four characters of countStyle and swaps everything
                            // after them for the count in parentheses, so countStyle must hold at
                            // least four characters.
                            fragment.countStyle.replace(4, fragment.countStyle.length(), String.format("(%1$s)", fragment.count));
                            fragment.getCodeButton.setText(fragment.countStyle);
                        } else {
                            // Reset before the timer is stopped so the next startTimer begins
                            // again from a full count.
                            fragment.count = 60;
                            fragment.stopTimer();
                            fragment.getCodeButton.setText(fragment.getString(R.string.register_get_code));
                            fragment.getCodeButton.setTextColor(Color.parseColor("#FE3E62"));
                            fragment.getCodeButton.setEnabled(true);
                        }
                        break;

                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * 根据用户名获取验证码
     *
     */
    private void requestPhoneCode(String userName, String verifyCode, String uuid) {
        // The phone flag is true here, and requestCode passes empty verifyCode and uuid.
        // requestCode shows the progress view, and both callbacks hide it.
        ApiClient.getInstance(getActivity()).requestUuidCode(userName, true, verifyCode, uuid, new ResponseCallback() {
            @Override
            public void onFailure() {
                showProgress(false);
            }

            @Override
            public void onSuccess(Object... args) {
                try {
                    showProgress(false);
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class,(String) args[0]);
                    Code userphone = (Code) JsonUtil.parseJSonObject(Code.class,(String) args[0]);
                    if (result == null) {
                        showToast(R.string.toast_getCode_fail);
                    } else {
                        // 响应成功
                        if (result.status == 0) {

                            showToast(R.string.toast_getCode_succeed);
                            // The countdown starts only after the server accepts the request with
                            // status 0.
                            startTimer();
                        } else {
                            showToast( result.decr);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    /**
     * 根据邮箱获取验证码
     */
    private void requestEmailCode(String email, String verifyCode, String uuid) {
        // Same flow as requestPhoneCode, but with the phone flag false and an e-mail specific
        // success toast.
        ApiClient.getInstance(getActivity()).requestUuidCode(email, false, verifyCode, uuid, new ResponseCallback() {
            @Override
            public void onFailure() {
                showProgress(false);
            }

            @Override
            public void onSuccess(Object... args) {
                showProgress(false);
                try {
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class,(String) args[0]);
                    if (result == null) {
                        showToast(R.string.toast_getCode_fail);
                    } else {
                        // 响应成功
                        if (result.status == 0) {

                            showToast( R.string.toast_getCode_succeed2_email);
                            startTimer();
                        } else {
                            showToast( result.decr);
                        }
                    }
                } catch (Exception e) {

                    Logger.error(e.getMessage());
                }
            }
        });
    }

    /**
     * Phone numbers pass as decided by StringUtils.isPhoneNumber. Anything else counts as e-mail
     * and passes if it contains "@", so "a@b" passes. This sets isPhoneAccount as a side effect,
     * so callers must run it before branching on that flag.
     */
    private boolean isValidAccount(String str) {
        if (StringUtils.isPhoneNumber(str)) {
            isPhoneAccount = true;
            return true;
        } else {
            isPhoneAccount = false;
            return str.contains("@");
        }
    }

    private boolean isValidPassword(String str) {
        // Accepts 6 to 18 characters: length 5 fails, 6 passes, 18 passes, 19 fails.
        return str.length() > 5 && str.length() < 19;
    }

    private void loadScreenWidth() {
        width = (Integer) DisplaySize.getScreenSize(getActivity()).first;
    }

    /**
     * Validates only the account field, so a code can be requested before the code or password is
     * typed.
     */
    private void requestCode() {
        // Reset errors.
        accountInput.setError(null);
        codeInput.setError(null);
        passwordInput.setError(null);

        String userName = accountInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid account.
        if (TextUtils.isEmpty(userName)) {
            accountInput.setError(getString(R.string.error_field_required));
            focusView = accountInput;
            cancel = true;
        } else if (!isValidAccount(userName)) {
            accountInput.setError(getString(R.string.error_invalid_account));
            focusView = accountInput;
            cancel = true;
        }

        // Every path that sets cancel also sets focusView, so focusView is non-null here.
        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and request the verification code.
            if (isPhoneAccount) {
                // The progress view stays shown until the request's callback hides it.
                showProgress(true);
                requestPhoneCode(userName, "", "");
            } else {
                showProgress(true);
                requestEmailCode(userName, "", "");
            }
        }
    }

    private void startTimer() {
        // The formatted countdown text is set first because applyCountdownStyle copies whatever
        // the button currently shows.
        getCodeButton.setText(String.format(getString(R.string.register_reGet_code), String.valueOf(count)));
        getCodeButton.setEnabled(false);
        applyCountdownStyle();
        getCodeButton.setText(countStyle);
        getCodeButton.setMovementMethod(LinkMovementMethod.getInstance());

        // Cancels any running countdown first, so a repeated successful request replaces it
        // instead of adding a second timer.
        stopTimer();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so it only posts a message.
                // MyHandler, created in onCreate on the main thread, is the one that touches the
                // views.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };
        // The first tick comes after one second, then one per second.
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Either field is null before the first countdown; cancelling an already cancelled timer or
     * task has no further effect.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }

        if (task != null) {
            task.cancel();
        }
    }

    private void applyCountdownStyle() {
        countStyle = new SpannableStringBuilder(getCodeButton.getText());
        // The whole text gets a grey foreground while the button is disabled; MyHandler sets a new
        // colour when the countdown ends.
        countStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")), 0, countStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (width > 700) {
        }
        if (width > 800) {
        }
        countStyle.setSpan(null, 0, countStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void submit() {
        // Reset errors.
        accountInput.setError(null);
        codeInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the register attempt.
        String userName = accountInput.getText().toString();
        String verifyCode = codeInput.getText().toString();
        String password = passwordInput.getText().toString();

        // The checks below stop at the first failure, so only one field gets an error, in this
        // order: empty account, empty code, empty password, invalid account, then password length.
        boolean cancel = false;
        View focusView = null;

        // Agreement is checked before any field, so an unticked box blocks submission without
        // marking any field.
        if(!agreed) {
            showToast(R.string.error_first_please_agree);
            return;
        }

        // Check for a valid account.
        if (TextUtils.isEmpty(userName)) {
            accountInput.setError(getString(R.string.error_field_required));
            focusView = accountInput;
            cancel = true;
        } else if (TextUtils.isEmpty(verifyCode)) {
            codeInput.setError(getString(R.string.error_field_required));
            focusView = codeInput;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.error_field_required));
            focusView = passwordInput;
            cancel = true;
        } else if (!isValidAccount(userName)) {
            accountInput.setError(getString(R.string.error_invalid_account));
            focusView = accountInput;
            cancel = true;
        } else if (!isValidPassword(password)) {
            passwordInput.setError(getString(R.string.error_invalid_password_len));
            focusView = passwordInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Phone accounts verify the code first; e-mail accounts register directly.

            if (isPhoneAccount) {
                verifyCode(userName, password, verifyCode , true);
            } else {
                register(userName, password, verifyCode, false);
            }

        }
    }



    /**
     * 切换密码的明文/密文显示
     */
    public void togglePasswordVisibility( ) {
        try {
            // The icon and the transformation are swapped together, so the eye icon matches
            // whether the text is masked.
            if (!passwordVisible) {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.register_open_eye);
                // setBounds is needed because setCompoundDrawables draws with whatever bounds the
                // drawable already has.
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                passwordInput.setCompoundDrawables(null, null, leftDrawable, null);
                // HideReturnsTransformationMethod shows the password as plain text;
                // PasswordTransformationMethod masks it again.
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordVisible = !passwordVisible;
            } else {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.register_close_eye);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                passwordInput.setCompoundDrawables(null, null, leftDrawable, null);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordVisible = !passwordVisible;
            }

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Only changes the background to signal that all three fields have text; the button stays
     * clickable, and submit still validates.
     */
    public void updateSubmitButton() {
        String userName = accountInput.getText().toString();
        String verifyCode = codeInput.getText().toString();
        String password = passwordInput.getText().toString();

        if(userName.length() > 0 && verifyCode.length() > 0 && password.length() > 0){
            submitButton.setBackgroundResource(R.drawable.selector_circularbead_orange_bg_r5);
        } else {
            submitButton.setBackgroundResource(R.drawable.sign_in_false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so its messages are handled there; onDestroy
        // clears its queue.
        mHandler = new MyHandler(this);
        loadScreenWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_new_register_phone, container, false);
        initProgressBar(view);
        accountInput = (EditText) view.findViewById(R.id.user_name_input);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
            }
        });

        passwordInput = (MyEditText) view.findViewById(R.id.user_pw_input);
        codeInput = (MyEditText) view.findViewById(R.id.register_code_input);
        passwordInput.setDrawableRightListener(new MyEditText.OnDrawableRightClickListener() {
            @Override
            public void onDrawableRightClick(View view) {
                togglePasswordVisibility();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
            }
        });


        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    updateSubmitButton();

                    // A delete icon sits at the right of the code field only while the field has
                    // text. Tapping it clears the text, which fires this watcher again and removes
                    // the icon.
                    if (codeInput.getText().toString().length() > 0) {
                        Drawable leftDrawable = getResources().getDrawable(R.drawable.register_left_delete);
                        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());

                        codeInput.setCompoundDrawables(null, null, leftDrawable, null);
                    } else {
                        codeInput.setCompoundDrawables(null, null, null, null);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });

        codeInput.setDrawableRightListener(new MyEditText.OnDrawableRightClickListener() {
            @Override
            public void onDrawableRightClick(View view) {
                codeInput.getText().clear();
            }
        });

        getCodeButton = (TextView) view.findViewById(R.id.register_get_phoneCode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });

        submitButton = (Button) view.findViewById(R.id.confirm);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        TextView agreePrompt = (TextView) view.findViewById(R.id.register_agree_prompt);
        // The base class builds the agreement prompt; tapping it toggles agreed, which submit
        // checks first.
        setAgreementText(agreePrompt);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer and clearing the handler's queue keeps ticks from reaching views
        // after the fragment is destroyed.
        stopTimer();

        mHandler.removeCallbacksAndMessages(null);
    }

}
