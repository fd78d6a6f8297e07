/*
 * Centred, cancellable dialog with a fixed theme that shows a level message and a confirm button
 * that only dismisses it.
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
 * 等级提示
 */
public class LevelAskDialog extends Dialog {


	public LevelAskDialog(Context context, int level) {
		super(context, R.style.Theme_dialog);
		setupWindow(context);
		// setupWindow must run first so the confirm and text views exist for findViewById.
		bindButtons();
		TextView txtv = (TextView) findViewById(R.id.textView);
		// The level is converted to text and passed as the format argument of levelAsk_msg, so a
		// level of 5 is formatted in as "5".
		txtv.setText(String.format(getContext().getString(R.string.levelAsk_msg), String.valueOf(level)));
	}

	private void bindButtons() {
		((TextView) findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void setupWindow(Context context) {
		setContentView(R.layout.dialog_level_ask);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DisplaySize.getScreenSize(context).first - 100;

		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
}
