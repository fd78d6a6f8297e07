/*
 * Bottom-anchored, screen-wide dialog that lets the user pick a date on three wheels (year, month,
 * day), driven by a WheelDatePicker seeded with the given initial date. The constructor inflates
 * the layout first and only then binds the wheels and buttons, because the view lookups need the
 * content view. Confirm dismisses and passes the picker's selected date string to the listener;
 * cancel, back and outside taps just close it.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.melritia.custom.picker.date.WheelDatePicker;
import com.cn.nineshowslibrary.custom.wheel.WheelView;
import com.ymts.wwzb.R;

public class BirthdayDialog extends Dialog {

	private BirthdaySelectListener selectListener;
	private String initialDate = "";

	public BirthdayDialog(Context context,String initialDate, int theme, BirthdaySelectListener selectListener) {
		super(context, theme);
		this.selectListener = selectListener;
		this.initialDate = initialDate;
		// initWindow must run before initWheels, since findViewById finds nothing until
		// setContentView has been called.
		initWindow(context);
		initWheels();
	}

	private void initWheels() {
		WheelView yearWheel = (WheelView)findViewById(R.id.year);
		WheelView monthWheel = (WheelView)findViewById(R.id.month);
		WheelView dayWheel = (WheelView)findViewById(R.id.day);
		final WheelDatePicker picker = new WheelDatePicker(getContext());
		picker.init(yearWheel, monthWheel, dayWheel, initialDate);
		
		TextView confirmText = (TextView)findViewById(R.id.confirm);
		confirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then reports; with a null listener the choice is simply
				// dropped.
				dismiss();
				if (selectListener != null) {
					selectListener.onBirthdaySelected(picker.getSelectedDate());
				}
			}
		});
		TextView cancelButton = (TextView)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initWindow(Context context) {
		setContentView(R.layout.dialog_birthday);
        getWindow().setGravity(Gravity.BOTTOM);
        
				// 对话框横向全屏
				WindowManager.LayoutParams attributes = getWindow().getAttributes();
				// The width is the first element of the screen-size pair, so the dialog spans the
				// full screen width.
				attributes.width = (Integer) DisplaySize.getScreenSize(context).first;
				getWindow().setAttributes(attributes);
				
				setCanceledOnTouchOutside(true);
				setCancelable(true);
	}

	public interface BirthdaySelectListener {

		public void onBirthdaySelected(String date);
	}
}
