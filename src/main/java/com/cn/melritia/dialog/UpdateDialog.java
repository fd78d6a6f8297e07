/*
 * Shows the outcome of a version check. haveNewVer picks between a title with the new-version
 * message and a single no-update message. Confirm closes the dialog and calls onConfirm only when
 * an update exists and a listener is set. Its label changes when the title equals the update_error
 * string, and cancel just closes.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.ymts.wwzb.R;

/**
 * description：获取版本弹出框
 *
 */
public class UpdateDialog extends Dialog {

    private boolean haveNewVer ;
    private String title;
    private String message ;
    private UpdateListener listener;


    public interface UpdateListener{
        void onConfirm();
    }

    /**
     * v becomes the title and m the message; the title is shown only when haveNewVer is true, but
     * it is also compared in the update_error check.
     */
    public UpdateDialog(Context context, int theme, boolean haveNewVer, String v, String m, UpdateListener listener){
        super(context, theme);
        this.haveNewVer = haveNewVer;
        this.title = v;
        this.message = m;
        this.listener = listener;

        setContentView(R.layout.dialog_update);
        //设置window属性
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams a = getWindow().getAttributes();
        a.width = (Integer) DisplaySize.getScreenSize(context).first - 100;
        getWindow().setAttributes(a);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        //绑定监听器
        TextView no = (TextView) findViewById(R.id.setting_update_no_msg);
        TextView yes = (TextView) findViewById(R.id.setting_update_yes_msg);
        TextView titleTV = (TextView) findViewById(R.id.setting_update_title);

        // With a new version, the message goes into the yes view under the title; otherwise only
        // the no view shows, with the same message.
        if(haveNewVer) {
            titleTV.setVisibility(View.VISIBLE);
            yes.setVisibility(View.VISIBLE);
            no.setVisibility(View.GONE);

            titleTV.setText(title);
            yes.setText(message);
        } else {
            titleTV.setVisibility(View.GONE);
            yes.setVisibility(View.GONE);
            no.setVisibility(View.VISIBLE);

            no.setText(message);
        }

        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Without a new version the confirm button only closes the dialog, even if a
                // listener is set.
                if(null != UpdateDialog.this.listener && UpdateDialog.this.haveNewVer) {
                    UpdateDialog.this.listener.onConfirm();
                }
            }
        });

        // Matches the title against the update_error resource text by string equality, so the
        // button label changes only when the caller passed exactly that string.
        if(context.getString(R.string.update_error).equals(title)) {
            confirm.setText(context.getString(R.string.update_btn_text));
        }

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
