/*
 * Centred dialog for a failed IM connection with confirm and cancel buttons; confirm dismisses and
 * then notifies the optional callback, cancel only dismisses. The window is set up before the
 * buttons are bound, because the button lookups need the inflated layout.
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
 * IM连接失败提示
 */
public class ConnectFailDialog extends Dialog {

	/**
	 * Implemented by the caller to react when the user picks confirm.
	 */
	public interface ConnectFailCallback {
		public void onConfirm();
	}

	private ConnectFailCallback listener;

	public ConnectFailDialog(Context context, int theme, ConnectFailCallback listener) {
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
				// The callback may be null, in which case confirm behaves like cancel.
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		((TextView) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	private void setupWindow(Context context) {
		setContentView(R.layout.dialog_connect_fail_im);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DisplaySize.getScreenSize(context).first - 100;

		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
}
