/*
 * Shows a centred prompt with confirm and cancel actions. Confirm closes the dialog and then calls
 * the optional ConfirmListener; cancel only closes it.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.ymts.wwzb.R;

public class HitEggFailDialog extends Dialog {

	private ConfirmListener listener;
	
	public interface ConfirmListener{
		void onConfirm();
	}

	public HitEggFailDialog(final Context context, int theme,ConfirmListener listener) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.dialog_hitegg_fail);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Pair<Integer, Integer> size = DisplaySize.getScreenSize(context);// 获得分辨率
		// The dialog is 100 pixels narrower than the screen width.
		lp.width = size.first - 100;// 设置大小
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		bindButtons();
	}

	private void bindButtons() {
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// A null listener makes confirm behave like cancel.
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		TextView tvCancel = (TextView) findViewById(R.id.cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Underlines the cancel text and keeps anti-aliasing on.
		tvCancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvCancel.getPaint().setAntiAlias(true);
	}
	
}
