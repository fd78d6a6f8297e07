/*
 * Screen that hosts one OffbeatThreeInformationFragment in R.id.relativeLayout under the
 * main_tab_msg title. refreshMsgState from OnMsgCallback does nothing here.
 */
package com.cn.melritia.activity;

import android.os.Bundle;

import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.listener.OnMsgCallback;
import com.cn.melritia.fragment.offbeat.OffbeatThreeInformationFragment;
import com.ymts.wwzb.R;

/**
 * @description 信息界面
 */
public class InformationActivity extends YFragmentActivity implements OnMsgCallback {

	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		// The check skips adding a second fragment when the activity is recreated and the fragment
		// manager has already restored the earlier one.
		if (getSupportFragmentManager().findFragmentById(R.id.relativeLayout) == null) {
			OffbeatThreeInformationFragment fragment = OffbeatThreeInformationFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.relativeLayout, fragment).show(fragment).commit();
		}
	}

	@Override
	public void refreshMsgState() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offbeat_three_activity_information);
		registerActivity();
		bindBackButton();
		setTitleText(getString(R.string.main_tab_msg));
	}
}
