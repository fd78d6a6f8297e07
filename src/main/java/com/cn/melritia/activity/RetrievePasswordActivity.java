/*
 * Runs a password recovery flow in one frame layout, swapping in a new step fragment as each
 * callback fires. A confirmed phone or email account leads to its verification step, and a
 * verified code leads to the new-password step. A login result either restarts at the first step
 * or shows a login-result fragment. When the launching intent carries a "title" extra, the server
 * is first asked for the account type. The first step is shown only if that account is bound;
 * otherwise a hint appears. On login success the activity sets a result with "isLogin" true and
 * unregisters itself.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.fragment.ResultLoginFragment;
import com.cn.melritia.fragment.RetrievePasswordFragment1;
import com.cn.melritia.fragment.RetrievePasswordFragment2email;
import com.cn.melritia.fragment.RetrievePasswordFragment2phone;
import com.cn.melritia.fragment.RetrievePasswordFragment3NewPW;
import com.cn.melritia.callback.LoginResultListener;
import com.cn.melritia.listener.OnLoginListener;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.MemberPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

public class RetrievePasswordActivity extends YFragmentActivity implements LoginResultListener, OnLoginListener {
    /**
     * Set in onCreate when the intent carries a "title" extra. It makes onCreate call checkBinding
     * instead of adding the first step directly.
     */
    private boolean autoRetrieve = false;
    /**
     * Tapping it reruns checkBinding. It is hidden while that request runs and shown again when
     * the request fails or returns a non-zero status.
     */
    private TextView retrieveView;
    /**
     * Made visible when the account-type response has status 0 but reports no binding.
     */
    private TextView hintView;

    /**
     * Every step change follows the same pattern. Replace whatever is in frameLayout, push the
     * change on the back stack so Back returns to the previous step, and commit allowing state
     * loss. That lets the swap go through even after the activity state was saved, at the price of
     * the change not surviving a restore.
     */
    private void showPhoneFragment(String userName) {
        RetrievePasswordFragment2phone fragment = RetrievePasswordFragment2phone.newInstance(userName);
        FragmentTransaction trian = getSupportFragmentManager().beginTransaction();
        trian.replace(R.id.frameLayout, fragment);
        trian.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);    //新的fragment其实就是伴随着动画效果,出现在上面的
        trian.addToBackStack(null);
        trian.commitAllowingStateLoss();
    }

    private void showEmailFragment(String userName, String userEmail) {
        RetrievePasswordFragment2email fragment = RetrievePasswordFragment2email.newInstance(userName, userEmail);
        FragmentTransaction trian = getSupportFragmentManager().beginTransaction();
        trian.replace(R.id.frameLayout, fragment);
        trian.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);    //新的fragment其实就是伴随着动画效果,出现在上面的
        trian.addToBackStack(null);
        trian.commitAllowingStateLoss();
    }

    private void showNewPasswordFragment(String userName, boolean isPhone, String remindCode) {
        RetrievePasswordFragment3NewPW fragment = RetrievePasswordFragment3NewPW.newInstance(userName, isPhone, remindCode);
        FragmentTransaction trian = getSupportFragmentManager().beginTransaction();
        trian.replace(R.id.frameLayout, fragment);
        trian.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);    //新的fragment其实就是伴随着动画效果,出现在上面的
        trian.addToBackStack(null);
        trian.commitAllowingStateLoss();
    }

    /**
     * Callbacks that advance the flow: a phone account goes to the phone step, an email account to
     * the email step, and a verified code to the new-password step.
     */
    @Override
    public void onPhoneAccountConfirmed(String userName) {
        showPhoneFragment(userName);
    }

    @Override
    public void onEmailAccountConfirmed(String userName, String userEmail) {
        showEmailFragment(userName, userEmail);
    }

    @Override
    public void onCodeVerified(String userName, boolean isPhone, String remindCode) {
        showNewPasswordFragment(userName, isPhone, remindCode);
    }

    @Override
    public void showLoginResult(Object... abj) {
        // Expects the user name at index 0 and the password at index 1, both Strings. A shorter
        // array or other types throw here.
        String userName = (String) abj[0];
        String password = (String) abj[1];
        Logger.debug("relogin : usernamne : ", userName);

        // If either credential is empty the flow restarts at the first step. Otherwise a
        // login-result fragment is pushed with both credentials.
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            RetrievePasswordFragment1 fragment = new RetrievePasswordFragment1();
            FragmentTransaction trian = getSupportFragmentManager().beginTransaction();
            trian.replace(R.id.frameLayout, fragment);
            trian.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);    //新的fragment其实就是伴随着动画效果,出现在上面的
            trian.addToBackStack(null);
            trian.commitAllowingStateLoss();

        } else {

            ResultLoginFragment fragment = ResultLoginFragment.newInstance(userName, password, "", true, false);
            FragmentTransaction trian = getSupportFragmentManager().beginTransaction();
            trian.replace(R.id.frameLayout, fragment);
            trian.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);    //新的fragment其实就是伴随着动画效果,出现在上面的
            trian.addToBackStack(null);
            trian.commitAllowingStateLoss();
        }


    }

    @Override
    public void onLoginSuccess() {
        // Returns result code 0 with "isLogin" true to the caller, then calls unregisterActivity.
        Intent intent = new Intent();
        intent.putExtra("isLogin", true);
        setResult(0, intent);
        unregisterActivity();
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();
        retrieveView = (TextView) findViewById(R.id.textView);
        hintView = (TextView) findViewById(R.id.changePW_setPW_hint);
        retrieveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBinding();
            }
        });
    }

    /**
     * Reads the stored uid, the member session id and the application session token. It then shows
     * progress, hides the retry view and requests the account type. The outcome is handled only in
     * the callback below.
     */
    public void checkBinding() {
        String userId = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionID = MemberPrefs.getInstance(this).getSessionId();
        showProgress(true);
        retrieveView.setVisibility(View.GONE);
        ApiClient.getInstance(this).requestAccountType(userId, sessionID, MelritiaApplication.getSession().getToken(), true, true,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object... data) {
                        try {
                            showProgress(false);
                            // The same response string is parsed twice: as Result for status and
                            // message, and as UserBaseInfo for the binding flag.
                            Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) data[0]);
                            UserBaseInfo user = (UserBaseInfo) JsonUtil.parseJSonObject(UserBaseInfo.class, (String) data[0]);
                            if (null != result) {
                                if (result.status == 0) {
                                    // Status 0 with a bound user pushes the first step. Status 0
                                    // with no parsed user or no binding only reveals the hint.
                                    if (user != null && user.isBinding()) {
                                        RetrievePasswordFragment1 fragment = new RetrievePasswordFragment1();
                                        FragmentTransaction trian = getSupportFragmentManager().beginTransaction();
                                        trian.replace(R.id.frameLayout, fragment);
                                        trian.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);    //新的fragment其实就是伴随着动画效果,出现在上面的
                                        trian.addToBackStack(null);
                                        trian.commitAllowingStateLoss();
                                    } else {
                                        hintView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A non-zero status shows the server's decr text.
                                    showToast(result.decr);
                                }
                            }
                            // After a response with status 0 the retry view stays hidden. An error
                            // status or an unparsable response brings it back, as does onFailure.
                            retrieveView.setVisibility(null != result && result.status == 0 ? View.GONE : View.VISIBLE);
                        } catch (Exception e) {
                            // Any exception, such as data[0] not being a String, is only logged.
                            // The retry view's visibility is then left as it was.
                            Logger.error(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed request stops the progress and brings the retry view back, so
                        // the user can try again.
                        try {
                            showProgress(false);
                            retrieveView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before bindBackButton and initProgressView, which both depend on it.
        setContentView(R.layout.activity_retrieve_pw);
        registerActivity();
        bindBackButton();
        initProgressView();
        String title = getResources().getString(R.string.title_activity_retrievePW);
        // A "title" extra replaces the default title and switches on the auto check.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) {
            title = getIntent().getExtras().getString("title");
            autoRetrieve = true;
        }
        setTitleText(title);

        // Auto mode waits for checkBinding before showing any step. Otherwise the first step is
        // added only on a fresh start, because after recreation the fragment manager restores the
        // fragment it already had. It is added without the back stack, so it stays as the base
        // step.
        if (autoRetrieve) {
            checkBinding();
        } else if (savedInstanceState == null) {
            RetrievePasswordFragment1 fragment = new RetrievePasswordFragment1();
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment).commit();
        }
    }


}
