/*
 * Prompts the user to recharge. Tapping the recharge view calls the listener's onBeforeRecharge,
 * opens RechargeActivity with the stored gold balance as the "gold" extra, then closes the dialog.
 * The listener is called without a null check, so callers must pass one.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

public class ChatPowerDialog extends Dialog {
	private ChatPowerDialog.RechargeListener listener;

	public ChatPowerDialog(Context context, int theme, ChatPowerDialog.RechargeListener listener) {
		super(context, theme);
		setContentView(R.layout.dialog_chat_power);
		this.listener = listener;
		initRechargeButton();
	}

	private void initRechargeButton() {
		TextView recharge = (TextView) findViewById(R.id.private_chat_recharge);
		recharge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				listener.onBeforeRecharge();
				Intent intent = new Intent(getContext(), RechargeActivity.class);
				intent.putExtra("gold", getGold());
				// If RechargeActivity is already in the task, CLEAR_TOP finishes the activities
				// above it so that it comes to the top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				getContext().startActivity(intent);
				dismiss();
			}
		});
	}


	public long getGold() {
		// Returns 0 when reading "newGold" from UserInfoPrefs throws.
		long redGold = 0;
		try {
			UserInfoPrefs userInfo = UserInfoPrefs.getInstance(getContext());
			redGold = userInfo.getLong("newGold");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return redGold;
	}

	public static abstract interface RechargeListener {
		public abstract void onBeforeRecharge();
	}
}
