/*
 * Asks the user to put a car into use. onConfirm sends the select request for carId with the
 * user's uid and session id. On status 0 it shows a success toast, closes the dialog and calls
 * listener.onSuccess. A null parse result or any other status keeps the dialog open with a failure
 * or server message, and cancel keeps the base behaviour of closing directly.
 */
package com.cn.melritia.dialog;

import android.content.Context;

import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.listener.DialogActionListener;
import com.ymts.wwzb.R;

public class CarEnableDialog extends BaseDialog2 {
	private int carId;
	private DialogActionListener listener;

	public CarEnableDialog(Context context, int theme, int carId, String targetName, DialogActionListener listener) {
		super(context, theme, R.layout.dialog_car_result_enable);
		// The base constructor has already bound content, so the text can be set before the fields
		// are assigned.
		setContent(getContext().getString(R.string.activity_car_manager_title));
		this.carId = carId;
		this.listener = listener;
	}

	public void onConfirm() {
		showLoading(true);

		String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
		String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
		ApiClient.getInstance(getContext()).requestCarSelect(uid, sessionId, carId, new ResponseCallback() {
			public void onSuccess(Object... response) {
				showLoading(false);

				Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) response[0]);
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
