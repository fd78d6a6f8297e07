/*
 * Shows a centred dialog built from the dialog_wx_install layout; its confirm view closes it.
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
 * 未安装微信提示
 */
public class WxInstallDialog extends Dialog {

	public WxInstallDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_wx_install);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The width is the first value from DisplaySize.getScreenSize minus 100, applied through
		// the window's layout params.
		params.width = DisplaySize.getScreenSize(context).first - 100;
		getWindow().setAttributes(params);
		((TextView) findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
