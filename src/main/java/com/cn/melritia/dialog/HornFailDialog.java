/*
 * Centred dialog shown when a horn message fails to send; confirm dismisses and then calls the
 * optional callback, while cancel, drawn as underlined text, only dismisses.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.ymts.wwzb.R;

/**
 * 喇叭发送失败提示
 */
public class HornFailDialog extends Dialog {

	public static interface HornFailCallback {
		public void onConfirm();
	}

	private HornFailCallback listener;

	public HornFailDialog(Context context, int theme, HornFailCallback listener) {
		super(context, theme);
		this.listener = listener;
		setupWindow(context);
		bindButtons();
	}

	private void bindButtons() {
		((TextView) findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// With no callback, confirm only closes the dialog.
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		TextView cancelTextView = ((TextView)findViewById(R.id.cancel));
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// setFlags replaces all paint flags with underline alone, which clears anti-aliasing, so
		// the next line must turn it back on.
		cancelTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		cancelTextView.getPaint().setAntiAlias(true);// 抗锯齿

	}

	private void setupWindow(Context context) {
		setContentView(R.layout.dialog_horn_fail);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width is the first screen-size value less 100 pixels, e.g. 720 gives 620.
		params.width = DisplaySize.getScreenSize(context).first - 100;

		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
}
