/*
 * Shows a user's profile header and lets the viewer share the app to one of five platforms. The
 * header holds the avatar, gender icon, name, id, signature and three counters, over a blurred
 * copy of the avatar. onCreate inflates the layout, builds the image options, binds the views
 * through bindBackButton, creates the ShareManager and registers a receiver. Subclasses must set
 * anchorInfo and userId before relying on the refresh methods. refreshUserInfo fills the views
 * from anchorInfo and then calls refreshCounts and refreshBlurBackground. The chosen platform is
 * kept in shareType, and success from either the ShareManager listener or the broadcast calls
 * reportShareResult, which sends that stored type.
 */
package com.cn.melritia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.dialog.WxInstallDialog;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.garvelio.dialog.ShareDialog;
import com.cn.garvelio.entity.ShareContent;
import com.cn.garvelio.entity.ShareItem;
import com.cn.garvelio.ShareManager;
import com.cn.util.BitmapBlur;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the three tab handlers that onClick calls for the counter layouts.
 */
public abstract class UserBaseInfoActivity extends YFragmentActivity {

	//UI
	private ImageView blurBackground;
	/**
	 * Created in onCreate; onActivityResult hands every result to it, so it must exist before any
	 * result arrives.
	 */
	private ShareManager shareHelper;
	/**
	 * Avatar options are built once in onCreate: the default icon shows while loading, for an
	 * empty URI and on failure, the image is cached in memory and on disk, and it is drawn
	 * circular.
	 */
	private DisplayImageOptions displayOptions;
	public ImageView headImage, genderImage;
	public TextView nameText, idText, signatureText;
	public TextView dynamicCountText, followCountText, fansCountText;
	
	//Class
	public Anchorinfo anchorInfo;//用户的主播信息
	/**
	 * Id of the profile being shown; it goes with share reports and to the detail screen.
	 */
	public String userId;
	/**
	 * Built lazily on the first showShareDialog call and reused afterwards.
	 */
	private List<ShareItem> shareItems;
	/**
	 * Platform of the last share choice, from 1 to 5 as in initShareItems; reportShareResult sends
	 * this value, so it reads 1 until a choice is made.
	 */
	private int shareType=1;

	// 分享成功广播接收者
	private BroadcastReceiver shareSucceedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this exact action counts; a null intent or any other action is ignored.
			if (intent != null && "com.cn.share.wx.succeed".equals(intent.getAction())) {
				reportShareResult();
			}
		}
	};
	
	/**
	 * Builds the share payload from the app base URL and the shown user's nickname, then routes
	 * it; anchorInfo must be non-null here because the description reads its nickname.
	 */
	private void shareToPlatform(int shareType) {
		// Stored before sharing so that a later success callback reports the platform actually
		// chosen.
		this.shareType = shareType;

		ShareContent shareContent = new ShareContent();
		shareContent.extra = "示例应用";
		shareContent.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
		shareContent.imageUrl = MelritiaApplication.getInstance().baseUrl + "/imgNew/logo.png";
		shareContent.description = "与"+anchorInfo.getNickName()+"快快来约起~~";
		shareContent.title = "示例应用";
		shareContent.url = MelritiaApplication.getInstance().baseUrl + "/wapdown/index.jsp";
		// Type 5 bypasses ShareManager: only the description, title and URL go as extras to
		// WBShareActivity, and the decoded bitmap and image URL are not passed on.
		if(this.shareType == 5){
			Intent intent = new Intent(this, WBShareActivity.class);
			intent.putExtra("summary",shareContent.description);
			intent.putExtra("title", shareContent.title);
			intent.putExtra("targetUrl", shareContent.url);
			startActivity(intent);
		}else
		shareHelper.share(shareType, shareContent);
	}
	
	private void initDisplayOptions() {
		// 显示头像的options
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_default)
				.showImageForEmptyUri(R.drawable.icon_user_default)
				.showImageOnFail(R.drawable.icon_user_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
	}

	/**
	 * Each type number here is what the dialog hands back to shareToPlatform, so these numbers and
	 * the type-5 branch there must stay in step.
	 */
	private void initShareItems(){
		shareItems = new ArrayList<>();
		shareItems.add(new ShareItem(1,R.drawable.logo_wechat,getResources().getString(R.string.live_more_share_2wechat)));
		shareItems.add(new ShareItem(2,R.drawable.logo_wechatmoments,getResources().getString(R.string.live_more_share_2wechatmoments)));
		shareItems.add(new ShareItem(3,R.drawable.logo_qq,getResources().getString(R.string.live_more_share_2qq)));
		shareItems.add(new ShareItem(4,R.drawable.logo_qzone,getResources().getString(R.string.live_more_share_2qzone)));
		shareItems.add(new ShareItem(5,R.drawable.logo_weibo,getResources().getString(R.string.live_more_share_2weibo)));
	}

	// 初始化分享helper
	private void initShareHelper() {
		shareHelper = new ShareManager(this, new ShareManager.ShareListener() {
			@Override
			public void shareSucceed() {
				Logger.debug("分享成功");
				reportShareResult();
			}

			@Override
			public void wxInstallApp() {
				new WxInstallDialog(UserBaseInfoActivity.this, R.style.Theme_dialog).show();
			}
		});
	}

	// 注册分享广播接收者
	private void registerShareReceiver() {
		// Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(shareSucceedReceiver,new IntentFilter("com.cn.share.wx.succeed"));
	}

	// 取消注册接收者
	private  void unregisterShareReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the error is logged instead of escaping onDestroy.
		try {
			unregisterReceiver(shareSucceedReceiver);
		}catch(Exception mE){
			Logger.error(mE.getMessage());
		}
	}

	/**
	 * Marks one counter selected by index: 0 for dynamics, 1 for follows, 2 for fans; any other
	 * value clears all three.
	 */
	public void setTabSelected(int index){
		dynamicCountText.setSelected(index==0);
		followCountText.setSelected(index==1);
		fansCountText.setSelected(index==2);
	}

	public void refreshUserInfo(){
		// A null anchorInfo is replaced by an empty one so the getters below and in refreshCounts
		// have an object to read.
		if(anchorInfo == null)anchorInfo = new Anchorinfo();
		ImageLoader.getInstance().displayImage(anchorInfo.getIcon(), headImage, displayOptions);
		// A sex value of 2 shows the female icon; every other value, including an unset one, shows
		// the male icon.
		if (2 == anchorInfo.getSexInt()) {
			genderImage.setImageResource(R.drawable.ic_female);
		} else {
			genderImage.setImageResource(R.drawable.ic_male);
		}

		nameText.setText(anchorInfo.getNickName());
		// An empty nickname is replaced on screen by the user id.
		if(StringUtils.isEmpty(anchorInfo.getNickName()))nameText.setText(anchorInfo.getUserId());

		idText.setText(String.format(getString(R.string.me_userId), anchorInfo.getUserId()));
		// The formatted id line is blanked when the user id is empty, rather than showing the
		// template with nothing in it.
		if(StringUtils.isEmpty(anchorInfo.getUserId()))idText.setText("");

		signatureText.setText(anchorInfo.getRemark());

		refreshCounts();
		refreshBlurBackground();
	}

	/**
	 * Looks up every header view, shows the back and detail buttons, hides the edit button, and
	 * routes clicks for these and the three counter layouts to onClick. Subclasses override it to
	 * add their own views after calling super.
	 */
	@Override
	protected void bindBackButton() {
		ImageView backImage = (ImageView) findViewById(R.id.me_top_back);
		TextView changeInfoImage = (TextView) findViewById(R.id.me_top_changeInfo);
		ImageView userDetailInfoImage = (ImageView) findViewById(R.id.me_top_userDetailInfo);
		headImage = (ImageView) findViewById(R.id.me_top_head);
		genderImage = (ImageView) findViewById(R.id.me_top_female);
		nameText = (TextView) findViewById(R.id.me_top_name);
		idText = (TextView) findViewById(R.id.me_top_ID);
		signatureText = (TextView) findViewById(R.id.me_top_signature);
		dynamicCountText = (TextView) findViewById(R.id.me_dynamic_count);
		followCountText = (TextView) findViewById(R.id.me_follow_count);
		fansCountText = (TextView) findViewById(R.id.me_fans_count);
		blurBackground = (ImageView) findViewById(R.id.me_top_renderScript_bg);

		backImage.setVisibility(View.VISIBLE);
		userDetailInfoImage.setVisibility(View.VISIBLE);
		changeInfoImage.setVisibility(View.GONE);

		backImage.setOnClickListener(this);
		changeInfoImage.setOnClickListener(this);
		userDetailInfoImage.setOnClickListener(this);

		findViewById(R.id.me_dynamic_layout).setOnClickListener(this);
		findViewById(R.id.me_follow_layout).setOnClickListener(this);
		findViewById(R.id.me_fans_layout).setOnClickListener(this);
	}

	/**
	 * Fills each counter template with its number from anchorInfo; for example, a diary count of 3
	 * goes into the dynamic template as "3". anchorInfo must be non-null.
	 */
	public void refreshCounts(){
		dynamicCountText.setText(String.format(getString(R.string.me_dynamic), String.valueOf(anchorInfo.getDiaryCount())));
		followCountText.setText(String.format(getString(R.string.me_follow), String.valueOf(anchorInfo.getToAttentionCount())));
		fansCountText.setText(String.format(getString(R.string.me_fans), String.valueOf(anchorInfo.getAttentionCount())));
	}

	// 刷新模糊的背景
	public void refreshBlurBackground() {
		// With no avatar URL the bundled default icon is blurred at once; otherwise the avatar is
		// loaded asynchronously and blurred when it arrives.
		if (anchorInfo == null || StringUtils.isEmpty(anchorInfo.getIcon())) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_user_default);
			blurBackground.setImageBitmap(BitmapBlur.blur(bitmap));
		} else {
			ImageLoader.getInstance().loadImage(anchorInfo.getIcon(),
					new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							blurBackground.setImageBitmap(BitmapBlur
									.blur(loadedImage));
						}

						// On failure, and likewise on cancellation below, the default icon is
						// blurred so the background still gets an image.
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(),
									R.drawable.icon_user_default);
							blurBackground.setImageBitmap(BitmapBlur
									.blur(bitmap));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(),
									R.drawable.icon_user_default);
							blurBackground.setImageBitmap(BitmapBlur
									.blur(bitmap));
						}
					});
		}
	}

	public abstract void showDynamicTab();

	public abstract void showFollowTab();

	public abstract void showFansTab();
	
	// 展示分享对话框
	public void showShareDialog(){
		if(shareItems == null)initShareItems();

		// The dialog opens only for a logged-in user; otherwise the call does nothing.
		if(MemberPrefs.getInstance(this).getIfUserLogin()){
			ShareDialog shareDialog = new ShareDialog(this, R.style.Theme_dialog, shareItems, new ShareDialog.ShareSelectListener() {
				@Override
				public void onSelectShare(ShareItem shareItem) {
					shareToPlatform(shareItem.getType());
				}
			});
			shareDialog.show();
		}
	}

	// 记录分享成功
	public void reportShareResult() {
		// Sends the logged-in uid, the session id, an empty field, the viewed userId and the last
		// shareType. The response is parsed, and any parse error is logged.
		String uid = UserInfoPrefs.getInstance(this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();
		ApiClient.getInstance(this).requestShareInfo(uid, sessionId, "", userId, shareType, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object... values) {
				try {
					Logger.debug("记录分享成功,shareType=",shareType);
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
				} catch (Exception mE) {
					Logger.error(mE.getMessage());
				}
			}
			
			@Override
			public void onFailure() {
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to shareHelper as well as to the superclass.
		shareHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The counter layouts switch tabs through the subclass hooks. The detail screen receives
		// the current anchorInfo and userId, while the edit screen is started for a result with
		// request code 0.
		switch (v.getId()) {
			case R.id.me_dynamic_layout:
				showDynamicTab();break;
			case R.id.me_follow_layout:
				showFollowTab();break;
			case R.id.me_fans_layout:
				showFansTab();break;
			case R.id.me_top_userDetailInfo:
				Intent intent = new Intent(this, UserInfoDetailActivity.class);
				intent.putExtra("anchorinfo", anchorInfo);
				intent.putExtra("userId", userId);
				startActivity(intent);
				break;
			case R.id.me_top_changeInfo:
				Intent intent2 = new Intent(this, ChangeUserInfoActivity.class);
				intent2.putExtra("anchorinfo", anchorInfo);
				startActivityForResult(intent2, 0);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		registerActivity();
		initDisplayOptions();
		// bindBackButton needs the layout inflated just above, and subclass overrides of it also
		// run at this point.
		bindBackButton();
		initShareHelper();//初始化分享的工具
		registerShareReceiver();//初始化分享监听器
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the share receiver registered in onCreate.
		unregisterShareReceiver();
	}
}
