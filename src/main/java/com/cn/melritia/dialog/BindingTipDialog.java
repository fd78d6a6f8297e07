/*
 * Prompts the user to bind a phone number or an email; isPhoneBinding picks which pair of title
 * and hint strings is shown. The phone and email buttons start BindingActivity with an integer
 * "bindingType" extra, and the next button does nothing extra. Every click closes the dialog,
 * because dismiss runs after the switch for all three buttons.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.melritia.activity.BindingActivity;
import com.ymts.wwzb.R;

/**
 * description：绑定提示框
 */
public class BindingTipDialog extends Dialog implements View.OnClickListener{

    private boolean isPhoneBinding;

    public BindingTipDialog(Context context, int theme, boolean isPhoneBinding){
        super(context, theme);
        this.isPhoneBinding = isPhoneBinding;
        setContentView(R.layout.dialog_sys_auto_login_binding_tip);
        //设置window属性
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams a = getWindow().getAttributes();
        // Width is the screen width minus 100 pixels, leaving a 50-pixel margin on each side when
        // centred. On a 1080-pixel-wide screen the dialog is 980 pixels wide.
        a.width = (Integer) DisplaySize.getScreenSize(context).first - 100;
        getWindow().setAttributes(a);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        //绑定监听器
        TextView phone = (TextView) findViewById(R.id.binding_sysAutoLogin_phone);
        TextView email = (TextView) findViewById(R.id.binding_sysAutoLogin_email);
        TextView next = (TextView) findViewById(R.id.binding_sysAutoLogin_next);

        TextView title = (TextView) findViewById(R.id.title);
        TextView content = (TextView) findViewById(R.id.textView);
        // true shows the first title and hint strings, and false shows the alternate set ending in
        // 2.
        title.setText(isPhoneBinding
                ? getContext().getString(R.string.binding_sysAutoLogin_title)
                : getContext().getString(R.string.binding_sysAutoLogin_title2));
        content.setText(isPhoneBinding
                ? getContext().getString(R.string.binding_sysAutoLogin_hint)
                : getContext().getString(R.string.binding_sysAutoLogin_hint2));

        phone.setOnClickListener(this);
        email.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Email and phone share one branch; the extra is set to 1 when the phone button was tapped
        // and 2 for email.
        switch (v.getId()){
            case R.id.binding_sysAutoLogin_email:
            case R.id.binding_sysAutoLogin_phone:
                Intent intent = new Intent(getContext(), BindingActivity.class);
                intent.putExtra("bindingType", v.getId() == R.id.binding_sysAutoLogin_phone ? 1 : 2);
                getContext().startActivity(intent);
                break;
            // Skipping just closes the dialog through the dismiss call below.
            case R.id.binding_sysAutoLogin_next:
                break;
        }
        dismiss();
    }
}
