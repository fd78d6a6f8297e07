/*
 * Modal confirm-or-cancel dialog for opening a chest. Touches outside and the back key are
 * ignored, so the only way out is one of the two buttons. Each button closes the dialog first and
 * then calls onConfirm or onCancel on the listener, if one was supplied.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.ymts.wwzb.R;

/**
 * description：开启宝箱弹出框
 *
 */
public class OpenChestDialog extends Dialog {
    private ChestListener listener;

    public interface ChestListener{
        void onConfirm();
        void onCancel();
    }

    public OpenChestDialog(Context context, int theme, ChestListener listener){
        super(context, theme);

        setContentView(R.layout.dialog_ask_open_chest);
        //设置window属性
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams a = getWindow().getAttributes();
        a.width = (Integer) DisplaySize.getScreenSize(context).first - 100;
        getWindow().setAttributes(a);
        setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
        // With both cancel settings false, a ChestListener that is set always hears exactly one of
        // onConfirm or onCancel.
        setCancelable(false);

        this.listener = listener;

        //绑定监听器
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(null != OpenChestDialog.this.listener) {
                    OpenChestDialog.this.listener.onConfirm();
                }
            }
        });

        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(null != OpenChestDialog.this.listener) OpenChestDialog.this.listener.onCancel();
            }
        });

        // setFlags replaces the paint's whole flag set with underline only, which drops
        // anti-aliasing; the next line turns it back on.
        cancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        cancel.getPaint().setAntiAlias(true);
    }
}
