/*
 * Shows a prompt, anchored to the bottom and as wide as the screen, whose single text view reports
 * taps to a RemindListener. The dialog itself stays open after the tap.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.ymts.wwzb.R;

public class LoginRemindDialog extends Dialog {

	RemindListener listener;

	public LoginRemindDialog(Context context, int theme, RemindListener listener) {
		super(context, theme);
		this.listener = listener;
		setupWindow();
		setListeners();
	}

	public void setupWindow() {
		setContentView(R.layout.dialog_login_remind);
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Pair<Integer, Integer> wh = DisplaySize.getScreenSize(getContext());
		lp.width = wh.first;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	public void setListeners() {
		TextView remindLoginTv = (TextView) findViewById(R.id.tv_login_remind);
		remindLoginTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug("xxx","onclick");
				// The listener is called without a null check, so the constructor must receive a
				// non-null one.
				listener.onRemindClick();
			}
		});
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}

	public interface RemindListener {
		void onRemindClick();
	}
}
