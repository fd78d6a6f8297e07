/*
 * Shows a centred, cancellable message dialog whose text comes from the constructor; its single
 * confirm button only dismisses it.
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
 * 获得收获提示
 */
public class AccountDrawGainDialog extends Dialog {

	public AccountDrawGainDialog(Context context, int theme, String message) {
		super(context, theme);
		// The layout must be set by setupWindow before the views are looked up here and below,
		// since findViewById searches the content view.
		setupWindow(context);
		bindConfirmClick();
		((TextView) findViewById(R.id.textView)).setText(message);
	}
 
	private void bindConfirmClick() {
		((TextView) findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void setupWindow(Context context) {
		setContentView(R.layout.dialog_account_draw_gain);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width is the first value from DisplaySize.getScreenSize less 100 pixels, so 1080 gives a
		// 980-pixel-wide window.
		params.width = DisplaySize.getScreenSize(context).first - 100;

		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
}
