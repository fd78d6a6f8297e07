/*
 * Confirms buying a car for the current user or giving it to another user. An empty targetUid
 * means a purchase for oneself, and a non-empty one means a gift. The constructor fills the base
 * content view with one of three formatted, highlighted messages. onConfirm sends the purchase
 * request with the user's uid, session id and token, then maps the parsed Result status to toasts,
 * dismissal and DialogActionListener calls.
 */
package com.cn.melritia.dialog;

import android.content.Context;

import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.SpannableUtil;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.listener.DialogActionListener;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.text.DecimalFormat;

public class CarBuyDialog extends BaseDialog2 {
	private int carId;
	private DialogActionListener listener;
	private String targetUid;

	public CarBuyDialog(Context context, int theme, int carId, double gold, String targetName, int yearCnt, int type,
			String targetUid, String targetNickName, DialogActionListener listener) {
		super(context, theme, R.layout.dialog_car_result_buy);
		// The "#" pattern prints gold with no decimals, rounding half-even, e.g. 1299.6 becomes
		// "1300".
		DecimalFormat df = new DecimalFormat("#");
		this.carId = carId;
		this.listener = listener;
		this.targetUid = targetUid;

		if (StringUtils.isEmpty(targetUid)) {
			// With no target, type 2 or 3 picks the buy template and any other type picks the
			// renewal template. A target always picks the gift template.
			if (2 == type || 3 == type) {
				content.setText(SpannableUtil.applyPinkCostText(String.format(
						getContext().getString(R.string.car_dialog_buy), df.format(gold), targetName,
						new StringBuilder(String.valueOf(yearCnt)).toString())));
			} else {
				content.setText(SpannableUtil.applyPinkCostText(String.format(
						getContext().getString(R.string.car_dialog_buy_renewal), df.format(gold), targetName,
						new StringBuilder(String.valueOf(yearCnt)).toString())));
			}
		} else {
			content.setText(SpannableUtil.applyPinkCostAndSend(String.format(
					getContext().getString(R.string.car_dialog_buy_give), df.format(gold), targetName,
					new StringBuilder(String.valueOf(yearCnt)).toString(), targetNickName)));
		}
	}

	public void onConfirm() {
		showLoading(true);

		String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
		String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
		String token = MemberPrefs.getInstance(getContext()).getToken();
		ApiClient.getInstance(getContext()).requestCarPurchase(uid, sessionId, token, carId, targetUid, new ResponseCallback() {
			public void onSuccess(Object... response) {
				showLoading(false);

				// response[0] must be the JSON string. A parse failure yields null, and the dialog
				// stays open with a failure toast that matches buy or gift.
				Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) response[0]);
				if (result == null) {
					if (StringUtils.isEmpty(targetUid)) {
						showToast(R.string.car_buy_fail);
					} else {
						showToast(R.string.car_give_fail);
					}
				} else {
					int status = result.status;
					if (status == 0) {
						dismiss();
						if (StringUtils.isEmpty(targetUid)) {
							showToast(R.string.car_buy_succeed);
							if (listener != null) {
								listener.onSuccess();
							}
						} else {
							showToast(R.string.car_give_succeed);
							if (listener != null) {
								listener.onGiveSuccess();
							}
						}
					} else if (status == 3006) {
						// Status 3006 closes the dialog and hands off to onBuyRefused without a
						// toast of its own.
						dismiss();
						if (listener != null) {
							listener.onBuyRefused();
						}
					} else {
						// Any other status shows the server's decr text and leaves the dialog open
						// for another try.
						showToast(result.decr);
					}
				}
			}

			// A transport failure only hides the spinner, with no toast, and the dialog stays
			// open.
			public void onFailure() {
				showLoading(false);
			}
		});
	}
}
