/*
 * Runs Weibo single sign-on from an Activity and then calls a user API. The constructor builds
 * ssoHandler from SdkConfig values; startSsoLogin passes it an AuthListener, and the host Activity
 * must forward onActivityResult here. When the listener's check passes it saves the auth data with
 * AuthStore and calls onTokenReceived; login() later reloads that data, calls UserApi.show with
 * the stored uid and userListener, and hands a parsed LoginError to onUserLoaded. Subclasses
 * override the two empty hooks.
 */
package com.cn.garvelio.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.cn.display.Logger;
import com.cn.garvelio.R;
import com.cn.garvelio.SdkConfig;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * <p>
 * 微博 登录 实现类
 * <p>
 */
public class WeiboLogin {

    private Context context;
    
    private com.sina.weibo.sdk.auth.b authInfo;
    
    private UserApi userApi;

    private SsoHandler ssoHandler;
    private com.sina.weibo.sdk.auth.a_2 ssoAuth;

    /**
     * Callback for login(): a non-empty response is logged and parsed by LoginError.parse; a null
     * parse shows the raw response in a toast, and an empty response does nothing.
     */
    private com.sina.weibo.sdk.net.d userListener=new com.sina.weibo.sdk.net.d() {

        @Override
        public void a(String response) {
            if (!TextUtils.isEmpty(response)) {
                Logger.log(new Object[]{response});
                LoginError userInfo = LoginError.parse(response);
                if(null!=userInfo) {
                    onUserLoaded(userInfo);
                } else {
                    Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void a(WeiboException e) {
            Logger.log(new Object[]{e.getMessage()});

            // A null message makes ErrorInfo.parse return null, so String.valueOf shows "null"
            // instead of throwing.
            ErrorInfo error = ErrorInfo.parse(e.getMessage());
            Toast.makeText(context, error != null ? error.toString() : String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
        }
    };

    class AuthListener implements com.sina.weibo.sdk.auth.c {

        @Override
        public void a(Bundle values) {
            Logger.log(values);
            // Replaces the field with auth info built from the bundle. Only when authInfo.a() is
            // true do the save and onTokenReceived run, the save first, as login() reads it.
            authInfo = com.sina.weibo.sdk.auth.b.a(values);
            authInfo.f();
            if (authInfo.a()) {
                Logger.log(new Object[]{authInfo.c()});
                AuthStore.save(context,authInfo);
                onTokenReceived(authInfo.c(),authInfo.b());
            } else {
                // 授权无效时，附上返回的 code
                String code = values.getString("code");
                String message = context.getString(R.string.social_sdk_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
        
        @Override
        public void a(WeiboException e) {
            Toast.makeText(context, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void a() {
            Toast.makeText(context, R.string.social_sdk_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

    }

    public WeiboLogin(Context context) {
        this.context = context;
        initAuth();
    }

    private void initAuth() {
        ssoAuth = new com.sina.weibo.sdk.auth.a_2(context, SdkConfig.getWeiboAppKey(), SdkConfig.getWeiboRedirectUrl(), SdkConfig.getWeiboScope());
        // The constructor's Context must be an Activity, or this cast throws ClassCastException.
        ssoHandler = new SsoHandler((Activity) context, ssoAuth);
    }

    /**
     * @see android.app.Activity#onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }

    public void startSsoLogin() {
        // Each call uses a new AuthListener, whose success path replaces the authInfo field.
        ssoHandler.a(new AuthListener());
    }

    public void onTokenReceived(String token,String uid){}

    public void onUserLoaded(LoginError userInfo){}

    public void login(){
    	authInfo = AuthStore.load(context);
    	userApi = new UserApi(context, SdkConfig.getWeiboAppKey(), authInfo);
    	// Long.parseLong throws NumberFormatException when authInfo.b() is empty or not a decimal
    	// number; a null context makes load return null and this line throw NullPointerException.
    	long uid = Long.parseLong(authInfo.b());
        userApi.show(uid, userListener);
    }
}
