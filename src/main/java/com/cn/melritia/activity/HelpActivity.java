/*
 * Help screen with three rows, each opening WebviewActivity on a help page under the application's
 * baseUrl, titled with that row's own string. The recharge row is hidden when
 * AppInfoUtil.isOffbeatPackage returns true. The layout must be set before bindBackButton looks up
 * the rows.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.util.AppInfoUtil;
import com.ymts.wwzb.R;

/**
 * @description 帮助界面
 */
public class HelpActivity extends YActivity {

	// 新开页打开网址
	private void openWebPage(String url, String title) {
		Intent intent = new Intent();
		intent.setClass(this, WebviewActivity.class);
		// The page address and title travel as the "url" and "title" extras.
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		RelativeLayout item1 = (RelativeLayout) findViewById(R.id.help_item_level_why);
		item1.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// baseUrl is read at click time, so the address follows its current value rather
				// than the value at screen creation.
				openWebPage(MelritiaApplication.getInstance().baseUrl + "/info/help_details1.jsp", getString(R.string.help_item_level_why));
			}
		});

		RelativeLayout item2 = (RelativeLayout) findViewById(R.id.help_item_recharge_why);
		item2.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				openWebPage(MelritiaApplication.getInstance().baseUrl + "/info/help_details2.jsp", getString(R.string.help_item_recharge_why));
			}
		});

		RelativeLayout item3 = (RelativeLayout) findViewById(R.id.help_item_gift_why);
		item3.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				openWebPage(MelritiaApplication.getInstance().baseUrl + "/info/help_details3.jsp", getString(R.string.help_item_gift_why));
			}
		});
		// The row is hidden after its listener is set; a hidden row takes no clicks, so the
		// listener stays inert.
		if (AppInfoUtil.isOffbeatPackage(HelpActivity.this)) {
			item2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		registerActivity();
		bindBackButton();
		setTitleText(getString(R.string.setting_help));
	}
}
