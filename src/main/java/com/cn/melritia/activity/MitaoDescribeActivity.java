/*
 * Shows a static description page: it inflates its layout, registers with the base activity, wires
 * the back button and sets the title.
 */
package com.cn.melritia.activity;

import android.os.Bundle;

import com.cn.melritia.custom.YActivity;
import com.ymts.wwzb.R;

public class MitaoDescribeActivity extends YActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mitao_describe);
		registerActivity();
		bindBackButton();
		setTitleText(getString(R.string.mitao_describe_title));
	}
}
