/*
 * Base class for the confirm/cancel dialogs in this package. The constructor inflates the given
 * layout, centres and sizes the window, wires the confirm and cancel views, then builds a spinner
 * ProgressDialog. Confirm always goes to the abstract onConfirm. Cancel goes to dismissDialog,
 * which a subclass may override to run a request instead of closing. Subclasses show the spinner
 * through showLoading around their network calls, and the dismiss override hides it whenever the
 * dialog closes.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.util.ToastUtil;
import com.ymts.wwzb.R;

public abstract class BaseDialog2 extends Dialog {
	private ProgressDialog progressDialog;
	public TextView content;
	
	public BaseDialog2(Context context, int theme, int contentViewRes) {
		super(context, theme);
		// The content view must be set before initViews, because findViewById finds nothing until
		// the layout is inflated. The layout must contain confirm and cancel views, or the
		// listener calls throw.
		initWindow(context, contentViewRes);
		
		initViews();
		initProgressDialog(context);
	}
	
	private void initProgressDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getString(R.string.car_progressDialog_msg));
		progressDialog.setCancelable(false);
	}
	
	private void initWindow(Context context, int contentViewRes) {
		setContentView(contentViewRes);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window width is the first value of DisplaySize.getScreenSize minus 100 pixels, e.g.
		// 1080 gives 980, which leaves a side margin.
		lp.width = (Integer) DisplaySize.getScreenSize(context).first - 100;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
	
	private void initViews() {
		content = ((TextView) findViewById(R.id.car_dialog_content));
		
		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onConfirm();
			}
		});
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismissDialog();
			}
		});
		cancel.getPaint().setAntiAlias(true);
	}
	
	public void dismissDialog() {
		dismiss();
	}

	protected void showToast(int resId) {
		try {
			ToastUtil.show(getContext(), getContext().getResources().getString(resId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showToast(String toast) {
		try {
			ToastUtil.show(getContext(), toast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public abstract void onConfirm();
	
	public void setContent(String contentStr) {
		content.setText(contentStr);
	}
	
	public void showLoading(boolean isShow) {
		if (progressDialog != null) {
			if (isShow) {
				progressDialog.show();
			} else {
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	public void dismiss() {
		// Every subclass path that closes the dialog passes through here, so a spinner still
		// showing is always removed with it.
		super.dismiss();
		showLoading(false);
	}
}
