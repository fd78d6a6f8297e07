/*
 * Shows a centered, cancelable notice that a confirm control closes; the window is the screen-size
 * first value less 100 wide.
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
 * Red rain countdown dialog
 */
public class RedRainCountdownDialog extends Dialog {

	public RedRainCountdownDialog(Context context, int theme) {
		super(context, theme);
		// The layout must be set first, because initListeners looks up the confirm view in it.
		configureWindow(context);
		initListeners();
	}

	private void initListeners() {
		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RedRainCountdownDialog.this.dismiss();
			}
		});

	}

	private void configureWindow(Context context) {
		setContentView(R.layout.dialog_red_rain_countdown);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// On a 720-wide screen this gives 620.
		lp.width = DisplaySize.getScreenSize(context).first - 100;

		getWindow().setAttributes(lp);

		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

}
