/*
 * Screen shown for a banned account. The confirm button and the back key both call
 * exitApplication, so the user cannot go back to another screen from it.
 */
package com.cn.melritia.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cn.melritia.custom.YActivity;
import com.ymts.wwzb.R;

/**
 * 账号被封禁的提示页，确定或返回都退出程序
 */
public class ForbidActivity extends YActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forbid);
		registerActivity();
		bindBackButton();
	}

	@Override
	protected void bindBackButton() {
		// This override does not call super, so only the confirm button is bound, not the back
		// view.
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			exitApplication();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApplication();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
