/*
 * Opens a Weibo share built from the "summary", "title" and "targetUrl" intent extras, which
 * WebviewActivity sends for share type 5. onCreate builds a ShareManager, hands it the launching
 * intent and saved state, then shares at once. onNewIntent passes later intents to the same
 * manager, and a(c) forwards its argument to onWeiboResponse and then unregisters the activity.
 * The bitmap, logo URL and extra text are fixed.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.dialog.WxInstallDialog;
import com.cn.garvelio.ShareManager;
import com.cn.garvelio.entity.ShareContent;
import com.sina.weibo.sdk.api.a.c;
import com.sina.weibo.sdk.api.a.e;
import com.ymts.wwzb.R;

public class WBShareActivity extends YActivity implements e.a_2 {

	private ShareManager shareHelper;

	private void initShareHelper() {
		shareHelper = new ShareManager(this, new ShareManager.ShareListener() {
			@Override
			public void shareSucceed() {
				Logger.d("分享成功");
			}

			@Override
			public void wxInstallApp() {
				WxInstallDialog dialog = new WxInstallDialog(WBShareActivity.this, R.style.Theme_dialog);
				dialog.show();
			}
		});
	}


	private void shareToWeibo() {
		ShareContent shareContent = new ShareContent();
		shareContent.extra = "蜜桃直播";
		shareContent.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
		shareContent.imageUrl = MelritiaApplication.getInstance().baseUrl + "/imgNew/logo.png";
		shareContent.description = getIntent().getStringExtra("summary");
		shareContent.title = getIntent().getStringExtra("title");
		shareContent.url = getIntent().getStringExtra("targetUrl");
		shareHelper.share(5, shareContent);
	}


	@Override
	public void a(c response) {
		shareHelper.onWeiboResponse(response);
		unregisterActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wb_share);
		registerActivity();

		initShareHelper();
		// The manager receives the launch intent and saved state before the share is sent.
		shareHelper.handleWeiboIntent(savedInstanceState, getIntent(), this);
		shareToWeibo();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shareHelper.handleWeiboIntent(intent, this);
	}
}
