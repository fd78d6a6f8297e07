/*
 * Shows a yes-or-no prompt about moving to another anchor's room. The close icon dismisses the
 * dialog, and the text action hands the choice to the OtherAnchorListener given to the
 * constructor. The constructor sets up the window before it binds the buttons, because binding
 * looks up views in the content that initWindow sets.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.ymts.wwzb.R;

/**
 * 询问是否前往其他主播的提示框
 */
public class GoOtherAnchorDialog extends Dialog {

    /**
     * Receives the confirm tap. It is called without a null check, so it must be non-null or
     * tapping the go-to text throws.
     */
    OtherAnchorListener listener;

    public GoOtherAnchorDialog(Context context, int theme,OtherAnchorListener listener) {
        super(context, theme);
        this.listener=listener;
        initWindow();
        bindButtons();
    }

    public void initWindow(){
        this.setContentView(R.layout.dialog_gootheranchor);
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        // Uses the first value of the screen size minus 100 pixels, so with 1080 the dialog is 980
        // wide.
        layoutParams.width = (DisplaySize.getScreenSize(getContext()).first - 100);
        this.getWindow().setAttributes(layoutParams);

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    public void bindButtons(){
        ImageView cancel= (ImageView) findViewById(R.id.imv_delete_OtherAnchor);
        TextView tvGoToOtherAnchor= (TextView) findViewById(R.id.tv_goToOtherAncho);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvGoToOtherAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so closing it after the move is left to the
                // listener.
                listener.onGoToAnchor();
            }
        });
    }

    public interface OtherAnchorListener{
        public void onGoToAnchor();

    }
}
