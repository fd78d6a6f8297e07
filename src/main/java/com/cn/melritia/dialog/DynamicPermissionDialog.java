/*
 * Shows a cancelable, centered dialog with a message and two close controls, an icon and a text,
 * that both dismiss it. The constructor sets the layout and window size first, because setMessage
 * looks up views that exist only after setContentView.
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
import com.ymts.wwzb.R;

public class DynamicPermissionDialog extends Dialog implements View.OnClickListener{
    public DynamicPermissionDialog(Context context, int theme, String message) {
        super(context, theme);
        configureWindow(context);
        setMessage(message);
    }

    public void configureWindow(Context context) {
		setContentView(R.layout.dialog_dynamic_permission);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is the screen-size first value less 150 pixels, so on a 1080-wide screen the
        // dialog is 930 wide.
        lp.width = DisplaySize.getScreenSize(context).first - 150;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public void setMessage(String message) {
        TextView textView = (TextView)findViewById(R.id.textView);
        textView.setText(message);
        //set listeners
        ImageView dismiss_imv = (ImageView) findViewById(R.id.dynamic_dialog_close_imv);
        TextView dismiss = (TextView) findViewById(R.id.dynamic_dialog_close_tv);
        dismiss_imv.setOnClickListener(this);
        dismiss.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both close views share this listener; any other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.dynamic_dialog_close_imv:
            case R.id.dynamic_dialog_close_tv:
                dismiss();
                break;
        }
    }
}
