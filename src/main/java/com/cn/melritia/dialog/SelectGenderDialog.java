/*
 * Shows a bottom sheet with two choices and a cancel, and reports the pick through PickListener.
 * It reuses the picture-choice layout and relabels its two option views with the man and woman
 * strings, so the view ids still carry picture names.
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

public class SelectGenderDialog extends Dialog {
    private PickListener listener;

    public SelectGenderDialog(Context context,int theme, PickListener listener) {
        super(context, theme);
        this.listener = listener;
        configureWindow(context);
        initViews();
    }

    private void initViews() {
        TextView takePic = (TextView) findViewById(R.id.edit_userinfo_take_pic);
        takePic.setText(getContext().getResources().getString(R.string.edit_userinfo_man));
        TextView picture = (TextView) findViewById(R.id.edit_userinfo_picture);
        picture.setText(getContext().getResources().getString(R.string.edit_userinfo_woman));
        TextView cancel = (TextView) findViewById(R.id.cancel);

        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // listener must be non-null, since it is called without a check, and before
               // dismiss.
               listener.onMaleChosen();
                SelectGenderDialog.this.dismiss();
            }
        });

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFemaleChosen();
                SelectGenderDialog.this.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectGenderDialog.this.dismiss();
            }
        });
    }

    private void configureWindow(Context context) {
        setContentView(R.layout.dialog_select_pic_new);
        // Pinned to the bottom and as wide as the screen-size first value, so it sits as a bottom
        // sheet.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Callback for the two choices; cancel, back and an outside tap call neither method.
     */
    public interface PickListener {
        void onMaleChosen();
        void onFemaleChosen();
    }
}
