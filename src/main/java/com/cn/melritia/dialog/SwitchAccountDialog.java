/*
 * Centred confirm-or-cancel prompt before switching accounts. Each button closes the dialog and
 * then calls onConfirm or onCancel on the listener, if present. Because a touch outside or the
 * back key can also close it, a dismissal can happen with neither callback running.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.cn.display.DisplaySize;
import com.ymts.wwzb.R;

/**
 * description：切换账号提示框
 */
public class SwitchAccountDialog extends Dialog {
    private ConfirmListener listener;

    public interface ConfirmListener{
        void onConfirm();
        void onCancel();
    }

    public SwitchAccountDialog(Context context, int theme, ConfirmListener listener){
        super(context, theme);
        this.listener = listener;
        setContentView(R.layout.dialog_switch_account);
        //设置window属性
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams a = getWindow().getAttributes();
        a.width = (Integer) DisplaySize.getScreenSize(context).first - 100;
        getWindow().setAttributes(a);
        setCanceledOnTouchOutside(true);
        // Back-key and outside-touch dismissals bypass both button handlers, so onCancel only
        // means the cancel button was pressed.
        setCancelable(true);
        //绑定监听器
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(null != SwitchAccountDialog.this.listener) {
                    SwitchAccountDialog.this.listener.onConfirm();
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(null != SwitchAccountDialog.this.listener) SwitchAccountDialog.this.listener.onCancel();
            }
        });
    }
}
