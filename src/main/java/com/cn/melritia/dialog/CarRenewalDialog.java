/*
 * Offers renewal of a car at a given price. Confirm sends a purchase request for carId with no
 * target, and the result is handled like a self-purchase: status 0 is success, 3006 is a refusal,
 * and anything else shows the server text. A price of zero or below turns the dialog into a notice
 * that relabels confirm and makes it just close. Cancel is overridden to send a session-check
 * request, and the dialog closes only when that returns status 0.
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

public class CarRenewalDialog extends BaseDialog2 {
	private int carId;
	private DialogActionListener listener;
	private double price;

	public CarRenewalDialog(Context context, int theme, int carId, double price, DialogActionListener listener) {
		super(context, theme, R.layout.dialog_car_result_renewal);
		setContent(getContext().getString(R.string.activity_car_manager_title));
		this.carId = carId;
		this.listener = listener;
		this.price = price;
		
		// onConfirm repeats this same price test, so the label and the click behaviour stay in
		// step.
		if (price <= 0) {
			TextView tv = (TextView) findViewById(R.id.confirm);
			tv.setText(getContext().getString(R.string.car_cannot_renewal));
		}
	}
	
	public void dismissDialog() {
		showLoading(true);
		String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
		String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
		ApiClient.getInstance(getContext()).requestSessionCheck(uid, sessionId, new ResponseCallback() {
			public void onSuccess(Object... response) {
				showLoading(false);

				Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) response[0]);
				// A null result or a transport failure leaves the dialog open. Only status 0
				// closes it and calls listener.onSuccess.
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
		if (price <= 0) {
			dismiss();
			return;
		}
		
		showLoading(true);

		String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
		String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
		String token = MemberPrefs.getInstance(getContext()).getToken();

		// A null target uid makes this the same request CarBuyDialog sends for a purchase for
		// oneself.
		ApiClient.getInstance(getContext()).requestCarPurchase(uid, sessionId, token, carId, null, new ResponseCallback() {
			public void onSuccess(Object... response) {
				showLoading(false);

				Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) response[0]);
				if (result == null) {
					showToast(R.string.car_renewal_fail);
				} else {
					int status = result.status;
					if (status == 0) {
						dismiss();
						showToast(R.string.car_renewal_succeed);
						if (listener != null) {
							listener.onSuccess();
						}
					} else if (status == 3006) {
						dismiss();
						if (listener != null) {
							listener.onBuyRefused();
						}
					} else {
						showToast(result.decr);
					}
				}
			}

			public void onFailure() {
				showLoading(false);
			}
		});
	}
}
