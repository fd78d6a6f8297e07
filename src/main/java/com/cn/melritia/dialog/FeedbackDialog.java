/*
 * Collects free-text feedback in a centered dialog and passes it to onSubmit when send is tapped.
 * Send dismisses the dialog whether or not anything is submitted, so text that fails the emptiness
 * check is dropped rather than kept for editing.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

public class FeedbackDialog extends Dialog {

    private FeedbackListener listener;

    public FeedbackDialog(Context context, int theme, FeedbackListener listener) {
        super(context, theme);
        this.listener = listener;
        initWindow(context);
        bindViews();
    }

    private void bindViews() {

        final EditText feedbackInput = (EditText) findViewById(R.id.setting_feedback_input);
        TextView send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
                // The trimmed text is used only for the emptiness check. onSubmit receives the
                // untrimmed text, so input such as "  hi " arrives with its surrounding spaces.
                if (listener != null && !StringUtils.isEmpty(feedbackInput.getText().toString().trim())) {
                    listener.onSubmit(feedbackInput.getText().toString());
                }
            }
        });
        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    private void initWindow(Context context) {
        setContentView(R.layout.dialog_feedback);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The width is 100 pixels less than the first screen-size value, a smaller margin than the
        // delete dialog's 150.
        p.width = ((Integer) DisplaySize.getScreenSize(context).first) - 100;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public interface FeedbackListener {

        void onSubmit(String feedback);
    }
}
