/*
 * Centred dialog for an invalid IM session that signs the user out locally on either button.
 * Confirm clears the stored login data, dismisses and calls the optional callback; cancel also
 * disconnects the socket and clears the login-user flag but calls no callback.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

/**
 * IM失效提示
 */
public class ImInvalidDialog extends Dialog {

	public interface ImInvalidCallback {
		public void onConfirm();
	}

	private ImInvalidCallback listener;

	public ImInvalidDialog(Context context, int theme, ImInvalidCallback listener) {
		super(context, theme);
		this.listener = listener;
		setupWindow(context);
		bindButtons();
	}

	private void bindButtons() {
		((TextView) findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login data is cleared before the callback runs, so the callback sees the
				// signed-out state.
				clearLoginData();
				dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		((TextView) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the cancel path disconnects the socket and sets the separate setIfUserLogin
				// flag to false.
				SocketManager.getInstance(getContext()).disconnect();
				clearLoginData();
				MemberPrefs.getInstance(getContext()).setIfUserLogin(false);
				dismiss();
			}
		});
	}

	private void setupWindow(Context context) {
		setContentView(R.layout.dialog_im_invalid);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DisplaySize.getScreenSize(context).first - 100;

		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	/**
	 * Sets the login flag to false, writes blank uid and icon strings, and stores zero for newGold
	 * and level.
	 */
	private void clearLoginData() {
		MemberPrefs.getInstance(getContext()).setLogin(false);
        UserInfoPrefs.getInstance(getContext()).putString("uid", "");
        UserInfoPrefs.getInstance(getContext()).putString("icon", "");
        UserInfoPrefs.getInstance(getContext()).putLong("newGold", 0l);
        UserInfoPrefs.getInstance(getContext()).putInt("level", 0);
	}
}
