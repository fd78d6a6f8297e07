/*
 * Shows a centered, full-width notice whose only button dismisses it; tapping outside or pressing
 * back also closes it. initWindow sets the layout before bindViews looks up that button.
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

public class CustomerServiceDialog extends Dialog {

    public CustomerServiceDialog(Context context, int theme) {
        super(context, theme);
        initWindow(context);
        bindViews();
    }

    private void bindViews() {
        TextView getKnown = (TextView) findViewById(R.id.tv_dialog_customer_know);
        getKnown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

    }

    private void initWindow(Context context) {
        setContentView(R.layout.dialog_customer_serverce);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The first value of the screen-size pair becomes the width, so the window spans the
        // screen edge to edge even though its gravity is centered.
        p.width = (Integer) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

}
