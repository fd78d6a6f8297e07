/*
 * Shows a car that is already in use. Confirm sends the select request for carId and, on status 0,
 * shows a success toast, closes the dialog and calls listener.onSuccess. When canCancelUse is
 * true, the cancel view is relabelled and cancel sends a session-check request, closing only on
 * status 0. When it is false, cancel closes directly through the base method.
 */
package com.cn.melritia.dialog;

import android.content.Context;
import android.widget.TextView;

import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.listener.DialogActionListener;
import com.ymts.wwzb.R;

public class CarUsedDialog extends BaseDialog2 {
	private int carId;
	private DialogActionListener listener;
	private boolean canCancelUse;

	public CarUsedDialog(Context context, int theme, int carId, String targetNickName, boolean canCancelUse, DialogActionListener listener) {
		super(context, theme, R.layout.dialog_car_result_used);
		setContent(getContext().getString(R.string.car_dialog_used));
		this.carId = carId;
		this.listener = listener;
		this.canCancelUse = canCancelUse;
		
		// The label and the dismissDialog branch both read canCancelUse, which is fixed at
		// construction, so they always agree.
		if (canCancelUse) {
			TextView tv = (TextView) findViewById(R.id.cancel);
			tv.setText(getContext().getString(R.string.car_cancelUsed));
		}
	}
	

	public void dismissDialog() {
		if (!canCancelUse) {
			super.dismissDialog();
			return;
		}
		
		showLoading(true);
		String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
		String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
		ApiClient.getInstance(getContext()).requestSessionCheck(uid, sessionId, new ResponseCallback() {
			public void onSuccess(Object... response) {
				showLoading(false);

				Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) response[0]);
				// A parse failure or a non-zero status keeps the dialog open with a toast. A
				// transport failure only hides the spinner.
				if (result == null) {
					showToast(R.string.car_cancelUsed_fail);
				} else if (result.status == 0) {
					showToast(R.string.car_cancelUsed_succeed);
					dismiss();
					if (listener != null) {
						listener.onSuccess();
					}
				} else {
					showToast(result.decr);
				}
			}

			public void onFailure() {
				showLoading(false);
			}
		});
	}

	public void onConfirm() {
		showLoading(true);

		String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
		String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
		ApiClient.getInstance(getContext()).requestCarSelect(uid, sessionId, carId, new ResponseCallback() {
			public void onSuccess(Object... response) {
				showLoading(false);

				Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) response[0]);
				// This handles results the same way as CarEnableDialog: only status 0 closes the
				// dialog.
				if (result == null) {
					showToast(R.string.car_used_fail);
				} else if (result.status == 0) {
					showToast(R.string.car_used_succeed);
					dismiss();
					if (listener != null) {
						listener.onSuccess();
					}
				} else {
					showToast(result.decr);
				}
			}

			public void onFailure() {
				showLoading(false);
			}
		});
	}
}
