/*
 * Runs a login form whose user name and password are prefilled from UserInfoPrefs, checked
 * locally, then passed to LoginManager, which reports back through the LoginCallback methods
 * below. The login button is switched off on each click. It is switched back on by a validation
 * failure, by login success or failure, by a socket connect failure, a logout or a receive
 * timeout, by onResume and by a returning child screen. A successful login, whether made here or
 * reported by the register or retrieve-password screens through an "isLogin" result extra, goes
 * through navigateAfterLogin. That method opens MainActivity, starts TimerUpdateService and
 * finishes ForceLaunchActivity.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.melritia.MainActivity;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.manager.LoginManager;
import com.cn.melritia.manager.callback.LoginCallback;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

/**
 * 强制登录页
 *
 */
public class ForceLoginActivity extends YActivity implements LoginCallback {

    private EditText userNameInput;
    private EditText userPwInput;
    private Button loginButton;
    private LoginManager loginManager;
    /**
     * Starts true and is rewritten by checkAccount on each login attempt, then passed to
     * LoginManager.login.
     */
    private boolean accountValid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_login);
        registerActivity();
        // bindBackButton is overridden here to look up and wire every form view, so it has to run
        // after setContentView.
        bindBackButton();
        setTitleText(getString(R.string.label_login));
        initProgressView();
        // Built after the views are wired; it is first needed by attemptLogin when the button is
        // clicked.
        loginManager = new LoginManager(getApplicationContext(), this);
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();

        userNameInput = (EditText) findViewById(R.id.user_name_input);
        userPwInput = (EditText) findViewById(R.id.user_pw_input);
        // A stored user name or "pw2" value is copied into the fields only when non-empty, so an
        // empty preference leaves the hint showing.
        String userName = UserInfoPrefs.getInstance(this).getString("username");
        if (!StringUtils.isEmpty(userName)) {
            userNameInput.setText(userName);
        }
        String userPw = UserInfoPrefs.getInstance(this).getString("pw2");
        if (!StringUtils.isEmpty(userPw)) {
            userPwInput.setText(userPw);
        }
        loginButton = (Button) findViewById(R.id.loginBtn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validating so a second tap cannot start a parallel login;
                // attemptLogin or one of the callbacks re-enables it.
                setLoginEnabled(false);
                attemptLogin();
            }
        });

        ((TextView) findViewById(R.id.user_pw_retrievePW))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ForceLoginActivity.this, ForceRetrievePasswordActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        // Both child screens use request code 0; onActivityResult does not tell
                        // them apart and only reads the "isLogin" extra.
                        startActivityForResult(i, 0);
                    }
                });
        ((TextView) findViewById(R.id.user_register))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ForceLoginActivity.this, ForceRegisterActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivityForResult(i, 0);
                    }
                });

    }


    @Override
    public void onForgeryLoginSuccess() {

    }

    @Override
    public void onLoginSuccess() {
        showProgress(false);
        // Marks the member as logged in before leaving through the success branch of
        // navigateAfterLogin.
        MemberPrefs.getInstance(this).setIfUserLogin(true);
        setLoginEnabled(true);
        navigateAfterLogin(true);
    }

    @Override
    public void onLoginFailed(String xmlString) {
        showProgress(false);
        // The failure text from LoginManager is toasted only when non-empty; the button is
        // re-enabled either way.
        if (!StringUtils.isEmpty(xmlString)) {
            showToast(xmlString);
        }
        setLoginEnabled(true);
    }

    @Override
    public void onSocketConnected() {

    }

    /**
     * loginButton is null until bindBackButton has run, so callbacks and onResume can call this
     * safely at any point.
     */
    private void setLoginEnabled(boolean enabled) {
        if (loginButton != null) {
            loginButton.setEnabled(enabled);
        }
    }

    @Override
    public void onSocketConnectFailed() {
        showProgress(false);
        setLoginEnabled(true);
        showToastByResId(R.string.toast_disconnect_IM);
    }

    @Override
    public void onLogout() {
        showProgress(false);
        setLoginEnabled(true);
        showToastByResId(R.string.toast_login_fail);
        // Clears the logged-in flag that onLoginSuccess set.
        MemberPrefs.getInstance(this).setIfUserLogin(false);
    }

    @Override
    public void onSocketReadFailed() {
        // A read failure drops the current socket and asks LoginManager to connect again; progress
        // stays shown meanwhile.
        SocketManager.getInstance(getApplicationContext()).disconnect();
        loginManager.connectSocket();
    }


    public void onReceiveTimeout() {
        try {
            // The view updates run only while resources exist and the application still lists this
            // activity as alive; any exception is logged instead of thrown.
            if (getResources() != null
                    && MelritiaApplication.getInstance().isActivityAlive(this)) {
                showProgress(false);
                setLoginEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("mitao", "==onWaitReceviceFail===LoginActivity");
        }
    }

    @Override
    public void onLoginFailedWithStatus(int code, String reason) {

    }

    @Override
    public void onForgeryLoginFailed() {

    }

    /**
     * Runs on the UI thread from the button click.
     */
    public void attemptLogin() {
        userNameInput.setError(null);
        userPwInput.setError(null);

        String userName = userNameInput.getText().toString();
        String password = userPwInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Checks stop at the first failure, so only one field shows an error and gets focus: empty
        // name, then empty password, then account, then password length.
        if (TextUtils.isEmpty(userName)) {
            userNameInput.setError(getString(R.string.error_field_required));
            focusView = userNameInput;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            userPwInput.setError(getString(R.string.error_field_required));
            focusView = userPwInput;
            cancel = true;
        } else if (!checkAccount(userName)) {
            userNameInput.setError(getString(R.string.error_invalid_account));
            focusView = userNameInput;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            userPwInput.setError(getString(R.string.error_invalid_password));
            focusView = userPwInput;
            cancel = true;
        }

        // On failure the button is re-enabled here, since no callback will arrive; on success it
        // stays off until LoginManager reports back.
        if (cancel) {
            focusView.requestFocus();
            setLoginEnabled(true);
        } else {
            showProgress(true);
            // 15000 and the accountValid flag computed just above by checkAccount are passed along
            // with the credentials.
            loginManager.login(15000, userName, password, accountValid);
        }
    }

    // 仅记录账号格式，始终视为有效
    private boolean checkAccount(String userName) {
        // The result only sets accountValid; because this method returns true, the account check
        // in attemptLogin never blocks a login.
        if (StringUtils.isValidAccount(userName)) {
            accountValid = true;
        } else {
            accountValid = false;
        }
        return true;
    }

    private boolean isPasswordValid(String password) {
        // Requires at least six characters: "12345" fails, "123456" passes.
        return password.length() > 5;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-enabled whatever the child screen returns, because the click that opened it may have
        // left the button off.
        setLoginEnabled(true);

        // resultCode is not checked; the register and retrieve-password screens return
        // RESULT_CANCELED with isLogin true, and that still counts as a login.
        if (data != null && data.getExtras() != null
                && data.getExtras().containsKey("isLogin")) {
            boolean isLogin = data.getExtras().getBoolean("isLogin");
            if (isLogin) {
                navigateAfterLogin(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLoginEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Back from the title bar and the hardware back key take the same path: cancel the pending
        // request, then leave without opening MainActivity.
        if (v.getId() == R.id.back) {
            cancelRequest();
            navigateAfterLogin(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelRequest();
            navigateAfterLogin(false);
        }
        // super still runs after the cleanup, so the default back handling also happens.
        return super.onKeyDown(keyCode, event);
    }

    private void navigateAfterLogin(boolean result) {
        if (result) {
            Intent i = new Intent();
            // The class loader is set so the Anchorinfo parcelables expected in these extras can
            // be unmarshalled; the list itself is sent as null with page count 0.
            i.setExtrasClassLoader(Anchorinfo.class.getClassLoader());
            i.setClass(this, MainActivity.class);
            i.putExtra("allMaxPage", 0);
            i.putParcelableArrayListExtra("allAnchorList", null);
            i.putExtra("isForceLogin", true);
            startActivity(i);
            // The timer service is started only on success; the false branch just unregisters this
            // activity.
            startTimerService();
            unregisterActivity();
            // Closes the launch screen by its class name so it does not remain behind
            // MainActivity.
            MelritiaApplication.getInstance().finishActivity("com.cn.melritia.activity.ForceLaunchActivity");
        } else {
            unregisterActivity();
        }
    }

    private void startTimerService() {
        Intent t = new Intent(this, TimerUpdateService.class);
        // Same extras pattern as MainActivity: Anchorinfo class loader and a null "anchorInfo"
        // list.
        t.setExtrasClassLoader(Anchorinfo.class.getClassLoader());
        t.putParcelableArrayListExtra("anchorInfo", null);
        startService(t);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the socket listeners registered under "ForceLoginActivity" and drops messages
        // LoginManager still queues, so no callback reaches a destroyed activity.
        SocketManager.getInstance(getApplicationContext()).removeListeners("ForceLoginActivity");
        if (loginManager != null) {
            loginManager.clearPendingMessages();
        }
    }
}
