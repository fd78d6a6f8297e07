/*
 * Displays a web page in a WebView, with a title bar, a refresh/share popup and a JavaScript
 * bridge that opens the lottery screen. onCreate reads the "url" extra before calling
 * bindBackButton, which here does all the WebView setup and the first load, so url must be set
 * first. The url and title fields track the page now shown and feed both refresh and sharing.
 * Sharing goes through a ShareManager, except type 5, which is handed to WBShareActivity through
 * intent extras.
 */
package com.cn.melritia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.dialog.WxInstallDialog;
import com.cn.melritia.util.NetworkUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.garvelio.ShareManager;
import com.cn.garvelio.dialog.ShareDialog;
import com.cn.garvelio.entity.ShareContent;
import com.cn.garvelio.entity.ShareItem;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class WebviewActivity extends YActivity {

	private WebView webView;
	private String title;
	private String url;
	private PopupWindow popupWindow;
	private List<ShareItem> shareItems;
	/**
	 * True when the intent supplied a title; page titles then never replace it.
	 */
	private boolean hasTitleExtra = false;
	/**
	 * The last chosen share type; type 5 is routed to WBShareActivity instead of shareHelper.
	 */
	private int shareType = 1;
	private ShareManager shareHelper;

	/**
	 * The popup and its two click handlers are built on the first tap and reused afterwards.
	 * Refresh reloads the current url field, which may be a page reached after launch.
	 */
	private void showPopup(View v) {
		if (popupWindow == null) {
			View popupView = LayoutInflater.from(getApplication())
					.inflate(R.layout.webview_pupwindow, null);
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.car_stateColor_Expired));
			TextView tvRefresh = (TextView) popupView
					.findViewById(R.id.webview_pop_refresh);
			TextView tvShare = (TextView) popupView
					.findViewById(R.id.webview_pop_share);
			tvRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					webView.loadUrl(url);
					popupWindow.dismiss();
				}
			});
			tvShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showShareDialog();
					popupWindow.dismiss();
				}
			});
		}

		popupWindow.showAsDropDown(v);
	}

	private void showShareDialog() {
		if (shareItems == null)
			initShareItems();
		// When no user is logged in, no dialog is shown.
		if (MemberPrefs.getInstance(this).getIfUserLogin()) {
			ShareDialog dialog = new ShareDialog(this, R.style.Theme_dialog,
					shareItems, new ShareDialog.ShareSelectListener() {
						@Override
						public void onSelectShare(ShareItem item) {
							shareToPlatform(item.getType());
						}
					});
			dialog.show();
		}
	}

	/**
	 * Shares the current title and url with a fixed description. Type 5 passes them as the
	 * "summary", "title" and "targetUrl" extras that WBShareActivity reads.
	 */
	private void shareToPlatform(int shareType) {
		this.shareType = shareType;
		ShareContent shareContent = new ShareContent();
		shareContent.extra = "蜜桃直播";
		shareContent.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
		shareContent.imageUrl = MelritiaApplication.getInstance().baseUrl + "/imgNew/logo.png";
		shareContent.description = "与蜜桃直播快快来约起~~";
		shareContent.title = title;
		shareContent.url = url;

		if (this.shareType == 5) { //微博分享
			Intent intent = new Intent(this, WBShareActivity.class);
			intent.putExtra("summary", shareContent.description);
			intent.putExtra("title", shareContent.title);
			intent.putExtra("targetUrl", shareContent.url);
			startActivity(intent);
		} else {
			shareHelper.share(shareType, shareContent);
		}
	}

	/**
	 * Types 1 to 5 are the values passed back through onSelectShare to shareToPlatform.
	 */
	private void initShareItems() {
		shareItems = new ArrayList<ShareItem>();
		shareItems.add(new ShareItem(1, R.drawable.logo_wechat,
				getResources().getString(R.string.live_more_share_2wechat)));
		shareItems.add(new ShareItem(2, R.drawable.logo_wechatmoments,
				getResources().getString(R.string.live_more_share_2wechatmoments)));
		shareItems.add(new ShareItem(3, R.drawable.logo_qq,
				getResources().getString(R.string.live_more_share_2qq)));
		shareItems.add(new ShareItem(4, R.drawable.logo_qzone,
				getResources().getString(R.string.live_more_share_2qzone)));
		shareItems.add(new ShareItem(5, R.drawable.logo_weibo,
				getResources().getString(R.string.live_more_share_2weibo)));
	}

	private void initShareHelper() {
		shareHelper = new ShareManager(this, new ShareManager.ShareListener() {
			@Override
			public void shareSucceed() {
				Logger.d("分享成功");
			}

			@Override
			public void wxInstallApp() {
				WxInstallDialog dialog = new WxInstallDialog(WebviewActivity.this, R.style.Theme_dialog);
				dialog.show();
			}
		});
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void bindBackButton() {
		super.bindBackButton();

		final TextView titleTV = (TextView) findViewById(R.id.title);
		hasTitleExtra = getIntent().getExtras().containsKey("title");
		if (hasTitleExtra) {
			title = getIntent().getStringExtra("title");
			titleTV.setText(title);
		}

		webView = (WebView) findViewById(R.id.webView);
		webView.requestFocusFromTouch();
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		// Offline, cached pages are used even when stale, and the network is tried only on a cache
		// miss.
		if (NetworkUtil.isNetworkAvailable(WebviewActivity.this)) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		settings.setSupportZoom(true);

		settings.setLoadWithOverviewMode(true);
		WebChromeClient wcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String t) {
				super.onReceivedTitle(view, t);
				// Page titles fill in only when no title extra was given, and they also become the
				// share title.
				if (!hasTitleExtra) {
					title = t;
					titleTV.setText(t);
				}
			}
		};

		webView.setWebChromeClient(wcc);

		// Pages can call app.startLottery(type) from JavaScript.
		webView.addJavascriptInterface(new JsInterface(), "app");

		Logger.d(url);

		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebviewActivity.this.url = url;
				view.loadUrl(url);
				return true;
			}
		});

		ImageView imvRefresh = (ImageView) findViewById(R.id.update);
		imvRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(v);
			}
		});
	}

	public class JsInterface {
		@JavascriptInterface
		public void startLottery(int type) {
			MobclickAgent.onEvent(WebviewActivity.this, "web_lottery");
			Intent intent = new Intent(WebviewActivity.this, MeDrawActivity.class);
			intent.putExtra("position", type == 0 ? 0 : 1);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share manager, which initShareHelper creates in onCreate.
		shareHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);
		registerActivity();

		this.url = getIntent().getStringExtra("url");
		bindBackButton();

		initShareHelper();
	}

	@Override
	protected void onDestroy() {
		// Clears the window's views before destroying the WebView, and nulls the field so a
		// repeated call skips the teardown.
		if (webView != null) {
			((ViewGroup) getWindow().getDecorView()).removeAllViews();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
