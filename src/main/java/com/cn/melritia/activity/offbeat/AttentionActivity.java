/*
 * Shows the followed-anchors list by placing a LiveAttentionFragment in the screen's container,
 * and passes a successful login on to the rest of the app as a broadcast. onCreate sets the
 * layout, then bindBackButton adds the fragment, and then the attention action is broadcast with
 * isShowFailToast true.
 */
package com.cn.melritia.activity.offbeat;

import android.content.Intent;
import android.os.Bundle;

import com.cn.melritia.activity.LoginActivity;
import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.listener.LoginCallback;
import com.cn.melritia.fragment.LiveAttentionFragment;
import com.cn.melritia.util.AppInfoUtil;
import com.ymts.wwzb.R;

public class AttentionActivity extends YFragmentActivity implements LoginCallback {
	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		LiveAttentionFragment fragment = LiveAttentionFragment.newInstance();
		// Needs setContentView to have run first, because the fragment goes into
		// R.id.relativeLayout from activity_attention.
		getSupportFragmentManager().beginTransaction().add(R.id.relativeLayout, fragment).show(fragment).commit();
	}

	@Override
	public void reLogin() {
		startActivityForResult(new Intent(this, LoginActivity.class), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any returning result whose extras hold isLogin true
		// sends the loginSucceed broadcast.
		if (data != null && data.getExtras() != null) {
			Bundle resultBundle = data.getExtras();
			if (resultBundle.containsKey("isLogin") && resultBundle.getBoolean("isLogin")) {
				Intent intent = new Intent();
				intent.setAction(AppInfoUtil.getLoginStateChangeAction(this));
				intent.putExtra("loginSucceed", true);
				sendBroadcast(intent);
			}
		}
	}

	private void sendShowFailToastBroadcast(final boolean isShowFailToast) {
		Intent intent = new Intent();
		intent.setAction(AppInfoUtil.getAttentionAction(this));
		intent.putExtra("isShowFailToast", isShowFailToast);
		sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		registerActivity();
		bindBackButton();
		setTitleText(getString(R.string.live_Attention));
		sendShowFailToastBroadcast(true);
	}
}
