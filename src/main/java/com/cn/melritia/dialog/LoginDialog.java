/*
 * Shows a login form, anchored to the bottom and as wide as the screen, that pre-fills the saved
 * user name and password, validates the input and hands the result to a LoginListener. Every
 * action (login, forgot password, register or auto login) dismisses the dialog before notifying
 * the listener, and each notification is skipped when the listener is null.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

public class LoginDialog extends Dialog {
    private EditText userNameInput;
    private EditText passwordInput;
    /**
     * Holds the result of the last account-format check and is passed to onLogin as isAccount.
     */
    private boolean accountValid = true;
    private LoginListener listener;

    public LoginDialog(Context context, int theme, LoginListener listener) {
        super(context, theme);
        this.listener = listener;
        setupWindow(context);
        initViews();
    }

    private void setupWindow(Context context) {
        setContentView(R.layout.dialog_login);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Pair<Integer, Integer> wh = DisplaySize.getScreenSize(context);
        lp.width = wh.first;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Records in accountValid whether userName matches the account format, then returns true for
     * any input. Login therefore continues either way, and the listener receives the flag.
     */
    private boolean checkAccount(String userName) {
        if (StringUtils.isAccount(userName)) {
            accountValid = true;
        } else {
            accountValid = false;
        }
        return true;
    }
    private void initViews() {
        TextView cancelTv = (TextView) findViewById(R.id.cancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        userNameInput = (EditText) findViewById(R.id.user_name_input);
        passwordInput = (EditText) findViewById(R.id.user_pw_input);

        // Saved credentials from the user preferences pre-fill the fields; empty values leave the
        // fields blank.
        String userName = UserInfoPrefs.getInstance(getContext()).getString("username");
        if (!StringUtils.isEmpty(userName)){
            userNameInput.setText(userName);
        }
        String password = UserInfoPrefs.getInstance(getContext()).getString("pw2");
        if (!StringUtils.isEmpty(password)){
            passwordInput.setText(password);
        }
        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        TextView resetPwTv = (TextView) findViewById(R.id.user_pw_retrievePW);
        resetPwTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onForgotPassword();
                }
            }
        });
        TextView registerTv = (TextView) findViewById(R.id.user_register);
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRegister();
                }
            }
        });
        TextView autoLoginBtn = (TextView) findViewById(R.id.autoLoginBtn);
        autoLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // From this dialog, the argument to onAutoLogin is always 6.
                    listener.onAutoLogin(6);
                }
            }
        });
    }

    /**
     * Accepts passwords of six or more characters: "12345" fails and "123456" passes.
     */
    private boolean checkPassword(String password) {
        return password.length() > 5;
    }


    /**
     * Runs its checks in order and stops at the first failure, which gets the error text and the
     * focus. Only when every check passes is the dialog dismissed and onLogin called.
     */
    public void attemptLogin() {
        // Reset errors.
        userNameInput.setError(null);
        passwordInput.setError(null);
        boolean cancel = false;
        View focusView = null;
        String userName = userNameInput.getText().toString();
        String passWord = passwordInput.getText().toString();

        // An empty name is reported before the password is examined, so at most one field shows an
        // error at a time.
        if (TextUtils.isEmpty(userName)) {
            userNameInput.setError(getContext().getString(R.string.error_field_required));
            focusView = userNameInput;
            cancel = true;
        } else if (TextUtils.isEmpty(passWord)) {
            passwordInput.setError(getContext().getString(R.string.error_field_required));
            focusView = passwordInput;
            cancel = true;
        } else if (!checkAccount(userName)) {
            userNameInput.setError(getContext().getString(R.string.error_invalid_account));
            focusView = userNameInput;
            cancel = true;
        } else if (!checkPassword(passWord)) {
            passwordInput.setError(getContext().getString(R.string.error_invalid_password));
            focusView = passwordInput;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            dismiss();
            if (listener != null) {
                listener.onLogin(userName, passWord, accountValid);
            }
        }
    }

    /**
     * Callbacks that fire after the dialog has already been dismissed.
     */
    public interface LoginListener {
        void onLogin(String userName, String userPassword, boolean isAccount);

        void onForgotPassword();

        void onRegister();

        void onAutoLogin(int to);
    }
}
