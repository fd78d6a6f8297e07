/*
 * Shows a full-width bottom dialog offering to take a photo or pick one from the gallery, and
 * passes the choice to an optional PickListener.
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

public class SelectPicDialog extends Dialog {
    private PickListener listener;

    public SelectPicDialog(Context context, int theme, PickListener listener) {
        super(context, theme);
        this.listener = listener;
        configureWindow(context);
        initViews();
    }

    private void initViews() {
        TextView takePic = (TextView) findViewById(R.id.edit_userinfo_take_pic);
        TextView picture = (TextView) findViewById(R.id.edit_userinfo_picture);

        // dismiss runs first, then the callback; with a null listener the tap only closes the
        // dialog.
        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectPicDialog.this.dismiss();
                if(null != listener) {
                    listener.takePhoto();
                }
            }
        });

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPicDialog.this.dismiss();
                if(null != listener) {
                    listener.selectFromGallery();
                }
            }
        });
    }

    private void configureWindow(Context context) {
        // This layout has no cancel view, unlike the one SelectPicNewDialog uses, so outside taps
        // and back are the only ways to close without choosing.
        setContentView(R.layout.dialog_select_pic);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Neither method is called on back or on an outside tap.
     */
    public interface PickListener {
        void takePhoto();
        void selectFromGallery();
    }
}
