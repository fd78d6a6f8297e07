/*
 * Asks for confirmation of a delete in a centered dialog: cancel only dismisses, while confirm
 * dismisses and then calls onDelete if a listener was given. The constructor runs initWindow
 * before bindViews because the view lookups need the content view already set.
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

public class DynamicDeleteDialog extends Dialog {

    private DynamicDeleteListener listener;

    public DynamicDeleteDialog(Context context, int theme, DynamicDeleteListener listener) {
        super(context, theme);
        this.listener = listener;
        initWindow(context);
        bindViews();
    }

    public void bindViews() {
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView confirm = (TextView) findViewById(R.id.confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
                if (null != listener) {
                    listener.onDelete();
                }
            }
        });
    }


    public void initWindow(Context context) {
        setContentView(R.layout.dialog_dynamic_delete);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The width is 150 pixels less than the first screen-size value, which leaves a margin
        // around the centered window; for example, 1080 gives 930.
        p.width = ((Integer) DisplaySize.getScreenSize(context).first) - 150;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public interface DynamicDeleteListener {
        void onDelete();
    }

}
