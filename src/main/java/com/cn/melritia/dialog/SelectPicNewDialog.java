/*
 * Shows a full-width bottom dialog with photo, gallery and cancel choices, and sends the first two
 * to an optional PickListener. It matches SelectPicDialog except for its layout, which adds the
 * cancel view.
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

public class SelectPicNewDialog extends Dialog {
    private PickListener listener;

    public SelectPicNewDialog(Context context, int theme, PickListener listener) {
        super(context, theme);
        this.listener = listener;
        configureWindow(context);
        initViews();
    }

    private void initViews() {
        TextView takePic = (TextView) findViewById(R.id.edit_userinfo_take_pic);
        TextView picture = (TextView) findViewById(R.id.edit_userinfo_picture);
        // The cancel view must exist in this layout, since its listener is set without a null
        // check.
        TextView cancel = (TextView) findViewById(R.id.cancel);

        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes before the callback, and with a null listener the tap only closes
                // the dialog.
                SelectPicNewDialog.this.dismiss();
                if(null != listener) {
                    listener.takePhoto();
                }
            }
        });

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPicNewDialog.this.dismiss();
                if(null != listener) {
                    listener.selectFromGallery();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports nothing to the listener.
                SelectPicNewDialog.this.dismiss();
            }
        });
    }

    private void configureWindow(Context context) {
        // Same layout that SelectGenderDialog uses, though that dialog relabels the two option
        // views.
        setContentView(R.layout.dialog_select_pic_new);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Declared separately from SelectPicDialog.PickListener with the same two methods, so a caller
     * must implement this one to use this dialog.
     */
    public interface PickListener {
        void takePhoto();
        void selectFromGallery();
    }
}
