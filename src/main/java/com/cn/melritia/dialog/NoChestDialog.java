/*
 * Centred notice dialog whose single line of text is the given content inserted into the
 * chest_open_hint3 format string. The confirm button, a touch outside or the back key closes it,
 * and no result is reported.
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
 * description：宝箱
 */
public class NoChestDialog extends Dialog {
    public NoChestDialog(Context context, int theme, String content){
        super(context, theme);

        setContentView(R.layout.dialog_ask_no_chest);
        //设置window属性
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams a = getWindow().getAttributes();
        // Screen width minus 100 pixels, the same sizing as the other centred dialogs in this
        // package.
        a.width = (Integer) DisplaySize.getScreenSize(context).first - 100;
        getWindow().setAttributes(a);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        //绑定监听器
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView subTitle = (TextView) findViewById(R.id.textView);
        // content fills the format placeholder in chest_open_hint3 via String.format.
        subTitle.setText(String.format(getContext().getString(R.string.chest_open_hint3), content));
    }
}
