/*
 * Uses the same bottom-sheet layout as the comment menu, but the action button always carries the
 * report label, so this sheet only offers reporting or cancelling. Construction sets the layout in
 * initWindow, then bindViews labels and wires both buttons. Confirm dismisses and calls onReport
 * if a listener is present.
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

public class DynamicMoreDialog extends Dialog {

    private DynamicMoreListener listener;

    public DynamicMoreDialog(Context context, int theme, DynamicMoreListener listener) {
        super(context, theme);
        this.listener = listener;
        initWindow(context);
        bindViews();
    }

    private void bindViews() {
        TextView confirm = (TextView) findViewById(R.id.confirm);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        // Both dialogs that share this layout set the confirm button's text in code; here it is
        // always the report label, with no condition.
        confirm.setText(getContext().getString(R.string.live_more_report2Dynamic));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
                if (listener != null) {
                    listener.onReport();
                }
            }
        });
    }


    public void initWindow(Context context) {
        setContentView(R.layout.dialog_dynamic_more);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (Integer) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public interface DynamicMoreListener {

        void onReport();
    }

}
