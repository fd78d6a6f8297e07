/*
 * Shows a centered message built from a count and a room name, with a confirm text that closes the
 * dialog.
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

public class MitaoPlanMatureResultDialog extends Dialog {

    public MitaoPlanMatureResultDialog(Context context, int theme, String roomName, int peaNum) {
        super(context, theme);
        initWindow(context);
        bindConfirm();

        TextView msgView = ((TextView)findViewById(R.id.mitao_plan_mature_result_msg));
        // The count comes first and the room name second, so they must match the order of the
        // placeholders in mitao_plan_mature_result_msg.
        msgView.setText(String.format(getContext().getString(R.string.mitao_plan_mature_result_msg)
                , String.valueOf(peaNum), roomName));
    }

    private void bindConfirm() {
        TextView cancelView = (TextView) findViewById(R.id.confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initWindow(Context context) {
        this.setContentView(R.layout.dialog_mature_mitao_result);

        this.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        // The width is the first screen-size value minus 100 pixels.
        layoutParams.width = (DisplaySize.getScreenSize(context).first - 100);
        this.getWindow().setAttributes(layoutParams);

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }
}
