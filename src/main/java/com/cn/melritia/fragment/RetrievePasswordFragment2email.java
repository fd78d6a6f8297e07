/*
 * The second step of email retrieval. It tells the user a verification mail was sent and lets them
 * open a webmail login page inside an embedded WebView. Two panels switch visibility: the view
 * button moves from step 2 to step 3. Tapping the URL text hides both panels and shows the WebView
 * loaded with the page that getEmailUrl4email picks from the address's domain. Script in that page
 * reaches the app through JavascriptBridge, registered as "app". retrieveResult in that bridge
 * either finishes the activity or sends the host back to the login result.
 */
package com.cn.melritia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.melritia.listener.OnLoginListener;
import com.cn.melritia.custom.YFragmentV4;
import com.ymts.wwzb.R;

public class RetrievePasswordFragment2email extends YFragmentV4 {

	/**
	 * These are the argument keys shared by newInstance and onCreate.
	 */
	public static final String USERNAME = "username";
	public static final String CONTENTURL = "contentUrl";

	private String username;
	private String contentUrl;
	private OnLoginListener callback;
	private WebView webView;
	
	public RetrievePasswordFragment2email() {
	}
	
	public static RetrievePasswordFragment2email newInstance(String userName,String contentUrl  ) {
		RetrievePasswordFragment2email fragement = new RetrievePasswordFragment2email();
		Bundle args = new Bundle();
		args.putString( USERNAME, userName);
		args.putString( CONTENTURL, contentUrl);
		fragement.setArguments(args);
		return fragement;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (OnLoginListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "未实现ResultLoginCallback接口");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		username = getArguments().getString(USERNAME);
		contentUrl = getArguments().getString(CONTENTURL);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_retrieve_pw2_email, container, false);
		final LinearLayout lLayout_step2 = (LinearLayout) rootView.findViewById(R.id.retrievePW_email2_layout);
		final LinearLayout lLayout_step3 = (LinearLayout) rootView.findViewById(R.id.retrievePW_email3_layout);
		
		lLayout_step2.setVisibility(View.VISIBLE);
		lLayout_step3.setVisibility(View.GONE);
		
		TextView emailPromptTv = (TextView) rootView.findViewById(R.id.retrievePW_email_prompt);
		emailPromptTv.setText(String.format(getString(R.string.retrievePW_verificationEmail_prompt), username));
		Button viewVerifyButton = (Button) rootView.findViewById(R.id.nowSee);
		viewVerifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lLayout_step2.setVisibility(View.GONE);
				lLayout_step3.setVisibility(View.VISIBLE);
			}
		});
		webView = (WebView) rootView.findViewById(R.id.webView);
		TextView urlTextView = (TextView) rootView.findViewById(R.id.retrievePW_url_tv);
		// Shows the same URL that the WebView later loads. If no domain matches, the result is
		// null and the text is left empty.
		urlTextView.setText(getEmailUrl4email(username));
		// setFlags replaces every paint flag with the underline flag alone, which is why
		// anti-aliasing is switched back on in the next line.
		urlTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		urlTextView.getPaint().setAntiAlias(true);
		urlTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lLayout_step2.setVisibility(View.GONE);
				lLayout_step3.setVisibility(View.GONE);
				// Each tap configures the WebView again and reloads the page.
				setupWebView(webView);
			}
		});
		

		return rootView;
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" }) 
	private void setupWebView(WebView webView ) {
		webView.setVisibility(View.VISIBLE);
		// This forces the WebView to gain focus.
		webView.requestFocusFromTouch();
		WebSettings s = webView.getSettings();
		s.setUseWideViewPort(true);// 设置此属性，任意比例缩放。大视图模式
		s.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题
		s.setJavaScriptEnabled(true);// 这就是与js交互的一个方法了~
		s.setUseWideViewPort(false);
		webView.setBackgroundColor(Color.parseColor("#EBEDEC"));// 设置背景色
		
		webView.loadUrl(getEmailUrl4email(username) );
		
		// Loading the url in the same view and returning true keeps every navigation inside this
		// WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("cdbug", url);
				view.loadUrl(url);
				return true;
			}
		});
		webView.addJavascriptInterface(new JavascriptBridge(getActivity()), "app");
	}
	
	/**
	 * An inner class, so the page's calls can use the enclosing fragment's showToast, getActivity
	 * and callback.
	 */
	public class JavascriptBridge {
		Context mContext;

		JavascriptBridge(Context c) {
			mContext = c;
		}

		@JavascriptInterface  
		public void retrieveResult(boolean iss) {
			Log.d("cdebug", "iss" + iss);
			if (iss) {
				showToast(R.string.retrieveP_Success);
				getActivity().finish();
			} else {
				if (callback != null) {
					showToast(R.string.retrieveP_Fail);
					callback.showLoginResult("", "");
				}
			}
		}
	}

	// 邮箱 拿密码 url
	public String getEmailUrl4email(String email) {
		String[] eailUrls = { "https://w.mail.qq.com/cgi-bin/loginpage?f=xhtml", // 腾讯
				"http://mail.163.com/", "http://www.126.com/", "http://mail.21cn.com/w2/", // 21CN
				"https://cn.overview.mail.yahoo.com/", // 雅虎邮箱 Yahoo
				"http://web.mail.tom.com/", "https://cn.overview.mail.yahoo.com/", "https://mail.sina.com.cn/" // 新浪邮箱
																												// sina
		};
		for (int i = 0; i < eailUrls.length; i++) {
			if (eailUrls[i].contains(email.split("@")[1])) {
				return eailUrls[i];
			}
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy, and the field is nulled so the destroyed
		// instance is never touched again.
		if (webView!= null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}

	}

}
