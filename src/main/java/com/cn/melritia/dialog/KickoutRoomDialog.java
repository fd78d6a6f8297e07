/*
 * Dialog telling the user they were removed from a room; it cannot be closed by the back key or by
 * touching outside, so only its buttons dismiss it. Confirm dismisses and then calls the optional
 * callback, cancel only dismisses.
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
 * 被踢出房间提示
 */
public class KickoutRoomDialog extends Dialog {

	public interface KickoutCallback {
		public void onConfirm();
	}

	private KickoutCallback listener;

	public KickoutRoomDialog(Context context, int theme, KickoutCallback listener) {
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
				// With a null callback, confirm acts like cancel.
				if(listener!=null){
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
		setContentView(R.layout.dialog_kickout_room);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DisplaySize.getScreenSize(context).first - 100;

		getWindow().setAttributes(params);
		// Unlike the other dialogs here, outside touches and the back key are ignored.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

}
