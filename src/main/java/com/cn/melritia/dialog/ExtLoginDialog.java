/*
 * Offers sign-in choices in a full-width bottom sheet: register, normal login, three third-party
 * icons and an auto-login button. Each of these dismisses the sheet and then notifies the
 * listener. Register and login have their own callbacks, while every other button goes through
 * onExtLogin with a fixed integer, so the listener tells them apart only by that number. The three
 * icons start hidden, and each one is shown only when its own AppInfoUtil check returns true.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.melritia.util.AppInfoUtil;
import com.ymts.wwzb.R;

public class ExtLoginDialog extends Dialog {

    /**
     * May be null; every click handler checks it before calling, so without a listener a tap just
     * closes the dialog.
     */
    private ExtLoginListener listener;

    public ExtLoginDialog(Context context, int theme, ExtLoginListener listener) {
        super(context, theme);
        this.listener = listener;
        initWindow(context);
        bindViews();
    }

    private void bindViews() {
        TextView register = (TextView) findViewById(R.id.register);
        TextView login = (TextView) findViewById(R.id.loginBtn);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
                if (listener != null) {
                    listener.onRegister();

                }
            }
        });
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
                if (listener != null) {
                    listener.onLogin();
                }
            }
        });
        ImageView wechatUrl = (ImageView) findViewById(R.id.extLogin_wechat);

        wechatUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
                if (listener != null) {
                    // The wechatUrl icon sends 4, the qq icon 3, the weibo icon 5 and the
                    // auto-login button 6; that number is the only argument onExtLogin receives.
                    listener.onExtLogin(4);
                }
            }
        });
        ImageView qq = (ImageView) findViewById(R.id.extLogin_qq);
        ImageView weibo = (ImageView) findViewById(R.id.extLogin_weibo);
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
                if (listener != null) {
                    listener.onExtLogin(3);
                }
            }
        });
        weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
                if (listener != null) {
                    listener.onExtLogin(5);
                }
            }
        });
        // All three icons are hidden first, so each stays gone unless its own check below turns it
        // back on. The checks are independent, so any mix of the three can appear.
        wechatUrl.setVisibility(View.GONE);
        qq.setVisibility(View.GONE);
        weibo.setVisibility(View.GONE);
        if (AppInfoUtil.isWxPackage(getContext())) {
            wechatUrl.setVisibility(View.VISIBLE);
        }
        if (AppInfoUtil.isQqPackage(getContext())) {
            qq.setVisibility(View.VISIBLE);
        }
        if (AppInfoUtil.isWeiboPackage(getContext())) {
            weibo.setVisibility(View.VISIBLE);
        }

        // Unlike the icons, the auto-login button keeps whatever visibility the layout gives it.
        TextView login_auto = (TextView)findViewById(R.id.autoLoginBtn);
        login_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener!=null){
                    listener.onExtLogin(6);
                }
            }
        });

    }

    private void initWindow(Context context) {
        setContentView(R.layout.dialog_ext_login);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (Integer) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public interface ExtLoginListener {
        void onRegister();

        void onExtLogin(int type);

        void onLogin();
    }

}
