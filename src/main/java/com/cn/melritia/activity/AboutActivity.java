package com.cn.melritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.melritia.custom.YActivity;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.DeviceUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;

/**
 * 关于
 * 
 */
public class AboutActivity extends YActivity {

	private int iconTapCount = 0;
	private int copyrightTapCount = 0;
	private int versionTapCount = 0;

	private AboutHandler handler;

	/**
	 * 3秒内无后续点击时重置对应的点击计数
	 */
	private static class AboutHandler extends Handler {

		/**
		 * Held weakly so a reset message still queued does not keep a finished activity from being
		 * collected; once the reference is cleared the message does nothing.
		 */
		WeakReference<AboutActivity> activityRef;

		public AboutHandler(AboutActivity activity) {
			activityRef = new WeakReference<AboutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AboutActivity activity = activityRef.get();
			super.handleMessage(msg);
			if (activity != null) {
				switch (msg.what) {
				case 0:
					activity.iconTapCount = 0;
					break;
				case 1:
					activity.copyrightTapCount = 0;
					break;
				case 2:
					activity.versionTapCount = 0;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Opens the given URL in WebviewActivity through its "url" extra.
	 */
	private void openWebPage(String url) {
		Intent intent = new Intent();
		intent.setClass(this, WebviewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		String version = DeviceUtils.getVersionName(this);
		TextView tvVersion = (TextView) findViewById(R.id.about_content_versioin);
		tvVersion
				.setText(String.format(getString(R.string.about_content_versioin), version));
		tvVersion.setOnClickListener(this);
		TextView tvAbout91 = (TextView) findViewById(R.id.about_9show);
		String packageName = DeviceUtils.getPackageName(this);
		// The label shows when the package name is contained in this literal, which includes but
		// is not limited to an exact match.
		if ("com.jj.shows".contains(packageName)) {
			tvAbout91.setVisibility(View.VISIBLE);
		} else {
			tvAbout91.setVisibility(View.GONE);
		}
		tvAbout91.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebPage(getString(R.string.about_content_url2));
			}
		});
		// 使用协议
		TextView tvAboutAgreement = (TextView) findViewById(R.id.about_agreement);
		tvAboutAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebPage(getString(R.string.about_content_agreement));
			}
		});

		
		if(AppInfoUtil.isOffbeatPackage(this)){
			tvAboutAgreement.setVisibility(View.GONE);
		}
		
		ImageView icon = (ImageView) findViewById(R.id.about_icon);
		TextView testTv1 = (TextView) findViewById(R.id.about_test_tv1);
		TextView testTv2 = (TextView) findViewById(R.id.about_test_tv2);
		TextView testTv3 = (TextView) findViewById(R.id.about_test_tv3);
		TextView testTv4 = (TextView) findViewById(R.id.about_test_tv4);
		icon.setOnClickListener(this);
		testTv1.setOnClickListener(this);
		testTv2.setOnClickListener(this);
		testTv3.setOnClickListener(this);
		testTv4.setOnClickListener(this);
		TextView copyRight = (TextView) findViewById(R.id.about_copyright);
		copyRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.about_icon:
			// 依次点击四个测试文字后，再连续点击图标进入测试直播间
			if (iconTapCount == 9) {
				Intent intent = new Intent(AboutActivity.this,
						LiveActivity.class);
				intent.putExtra("roomId", "103742");
				intent.putExtra("targetId", "104573");
				intent.putExtra("isAttention", 0);
				intent.putExtra("attentionCount", 0);
				intent.putExtra("avatar", "http://cdn.live-app.example/images/icon/145371871649324.JPEG");
				intent.putExtra("nikename", "测试主播");
				intent.putExtra("targetUserlevel", "");
				intent.putExtra("targetAnchorlevel", "");
				startActivity(intent);
				// Breaks before re-posting the timer, so the reset already pending from the
				// previous tap still fires.
				break;
			}
			if (iconTapCount == 8) {
				showToast("蜜桃啊，赐我力量吧！");
				iconTapCount = 9;
			}
			if (iconTapCount == 7) {
				iconTapCount = 8;
			}
			if (iconTapCount == 6) {
				iconTapCount = 7;
			}
			if (iconTapCount == 5) {
				iconTapCount = 6;
			}
			if (iconTapCount == 4) {
				iconTapCount = 5;
			}
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 3000);
			break;
		case R.id.about_test_tv1:
			// Always restarts the sequence at 1; the next three labels advance it only from the
			// exact preceding value, so an out-of-order tap stalls it.
			iconTapCount = 1;
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 3000);
			break;
		case R.id.about_test_tv2:
			if (iconTapCount == 1) {
				iconTapCount = 2;
			}
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 3000);
			break;
		case R.id.about_test_tv3:
			if (iconTapCount == 2) {
				iconTapCount = 3;
			}
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 3000);
			break;
		case R.id.about_test_tv4:
			if (iconTapCount == 3) {
				iconTapCount = 4;
			}
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 3000);
			break;
		case R.id.about_copyright:
			// The counter rises on every tap made within three seconds of the last: the ninth tap
			// (count 8) shows the hint, the tenth (count 9) opens recharge in test mode with the
			// stored gold, and later taps pass 9 and do nothing until the reset.
			if (copyrightTapCount == 8) {
				showToast("再点击一次进入VIP充值模式");
			}
			if (copyrightTapCount == 9) {
				long l = UserInfoPrefs.getInstance(this).getLong(
						"newGold");
				Intent intent = new Intent(this, RechargeActivity.class);
				intent.putExtra("gold", l);
				intent.putExtra("isTestMode", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivityForResult(intent, 0);
			}
			copyrightTapCount++;
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 3000);
			break;
		case R.id.about_content_versioin:
			if (versionTapCount == 8) {
				showToast("再点击一次进入VIP注册模式");
			}
			if (versionTapCount == 9) {
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("isTestMode", true);
				startActivityForResult(intent, 0);
			}
			versionTapCount++;
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 3000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		registerActivity();
		bindBackButton();
		setTitleText(getString(R.string.title_activity_about));
		// Created after the listeners are bound; clicks are delivered only after onCreate returns
		// on the main thread, so it exists by the first tap.
		handler = new AboutHandler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending reset messages are dropped so none is delivered after the activity is destroyed.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeCallbacksAndMessages(null);
		}
	}
}
