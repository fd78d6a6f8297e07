/*
 * Profile screen that adds a three-page ViewPager (dynamics, follows, fans) under the shared
 * header. It loads the user's info from the API when the caller passes none, and tells the caller
 * whether anything changed. onCreate reads currIndex, anchorInfo and userId from the intent before
 * calling super, because the base onCreate runs bindBackButton, which here builds the fragments
 * from userId and creates the pager. Counter taps, page swipes and onActivityResult keep the tab
 * state and counts in step. An attention broadcast refreshes the follow and fans pages when the
 * profile is the logged-in user's own, and the updated flag goes back to the caller as the
 * "isUpdate" extra.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.broadcast.UpdateAttentionResultBroadcastReceiver;
import com.cn.melritia.listener.DynamicActionListener;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.fragment.UserAttentionFragment;
import com.cn.melritia.fragment.UserDynamicListFragment;
import com.cn.melritia.fragment.UserFansFragment;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

import java.util.ArrayList;

/**
 * Private-chat and share requests also arrive here through DynamicActionListener.
 */
public class UserInfoActivity extends UserBaseInfoActivity implements DynamicActionListener {

	// UI
	private ViewPager pager;

	// Class
	private ArrayList<Fragment> fragments;
	/**
	 * Starting page taken from the intent, 0 when absent.
	 */
	private int currIndex;
	/**
	 * Set when the dynamic count changes or a child screen reports an update; returned to the
	 * caller as "isUpdate".
	 */
	private boolean updated = false;//表示用户信息是否更新了
	private UpdateAttentionResultBroadcastReceiver attentionReceiver;

	/**
	 * Serves the prebuilt fragment list by position; page titles are empty because the header
	 * counters act as the tabs.
	 */
	public class UserPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> fragments;

		public UserPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	// 点击返回时带回用户信息是否更新的结果
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// The base onClick has no case for the back button, so it is handled here by setting
			// the result.
			case R.id.me_top_back:finishWithResult();
				break;
		}
	}

	/**
	 * The result code is always 0, so callers must read the "isUpdate" extra to learn whether
	 * anything changed.
	 */
	private void finishWithResult(){
		Intent intent = new Intent();
		intent.putExtra("isUpdate", updated);
		setResult(0, intent);
		unregisterActivity();
	}

	// 注册关注或粉丝的广播
	private void registerAttentionReceiver() {
		// The receiver object is created only on the first call.
		if (attentionReceiver == null) {
			attentionReceiver = new UpdateAttentionResultBroadcastReceiver(
					new UpdateAttentionResultBroadcastReceiver.AttentionResultListener() {

						@Override
						public void onAttentionUpdated() {
							try {
								// Runs only when the shown profile is the logged-in user's own. It
								// reloads follows at index 1, refreshes fans at index 2, and sets
								// the follow count to the size of the application's anchorList.
								// The casts depend on the fragment order set in bindBackButton,
								// and any exception is logged.
								if (UserInfoPrefs.getInstance(UserInfoActivity.this)
										.getString("uid")
										.equals(userId)) {
									((UserAttentionFragment) fragments
											.get(1)).reloadData();
									((UserFansFragment) fragments.get(2))
											.notifyAdapter();
									anchorInfo
											.setToAttentionCount(MelritiaApplication
													.getInstance().anchorList
													.size());
									refreshCounts();
								}
							} catch (Exception mE) {
								Logger.error(mE.getMessage());
							}
						}

						@Override
						public void onAttentionUpdateFailed() {
						}
					});
		}
		// Listens for both the succeed and the fail actions that AppInfoUtil names.
		IntentFilter attentionFilter = new IntentFilter();
		attentionFilter.addAction(AppInfoUtil
				.getUpdateAttentionSucceedAction(this));
		attentionFilter.addAction(AppInfoUtil
				.getUpdateAttentionFailAction(this));
		registerReceiver(attentionReceiver, attentionFilter);
	}

	// 取消注册接收者
	private void unregisterAttentionReceiver() {
		// Unregistering a receiver that is not registered throws, so the error is printed instead.
		try{
			unregisterReceiver(attentionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	// 通过接口读取用户信息
	public void loadAnchorInfo(boolean showLoading) {
		// showLoading decides whether a progress indicator appears; both callbacks hide it again.
		showProgress(showLoading);
		ApiClient.getInstance(this).requestAnchorRoomOptional(userId, "", new ResponseCallback() {
			
			@Override
			public void onSuccess(Object... values) {
				try {
					showProgress(false);
							// The response is parsed twice: first as Result to read the status,
							// then the same JSON as Anchorinfo.
							Result result = (Result) JsonUtil
									.parseJSonObject(Result.class, (String) values[0]);
							// A null parse shows a fixed failure toast, status 0 replaces
							// anchorInfo and redraws the header, and any other status shows the
							// server's decr text.
							if (result == null) {
								showToastByResId(R.string.toast_getAnchorinfo_fail);
							} else if (result.status == 0) {
								anchorInfo = (Anchorinfo)JsonUtil
										.parseJSonObject(Anchorinfo.class, (String) values[0]);
								refreshUserInfo();
							} else {
								showToast(result.decr);
							}

				} catch (Exception mE) {
					Logger.error(mE.getMessage());
				}
			}
			
			@Override
			public void onFailure() {
				try{
					showProgress(false);
				} catch (Exception mE) {
					Logger.error(mE.getMessage());
				}
			}
		});

	}

	// 刷新用户信息
	@Override
	public void refreshUserInfo() {
		super.refreshUserInfo();
	}

	// 动态数量变化后刷新计数
	@Override
	public void onDynamicCountChanged(int diaryCount) {
		// Marks the profile as changed so the caller is told on exit, then redraws only the
		// counters.
		updated = true;
		anchorInfo.setDiaryCount(diaryCount);
		refreshCounts();
	}

	@Override
	protected void bindBackButton() {
		// super binds the header views first; the pager and fragments are then built from userId,
		// which must already be set.
		super.bindBackButton();

		pager = (ViewPager) findViewById(R.id.pager);
		fragments = new ArrayList<Fragment>();
		// This order fixes the indices (0 dynamics, 1 attention, 2 fans) that setTabSelected and
		// the casts elsewhere rely on.
		fragments.add(UserDynamicListFragment.newInstance(userId));
		fragments.add(UserAttentionFragment.newInstance(userId));
		fragments.add(UserFansFragment.newInstance(userId));
		pager.setAdapter(new UserPagerAdapter(getSupportFragmentManager(),
				fragments));
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Swiping keeps the header counter selection in step with the page.
				setTabSelected(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 显示动态页
	@Override
	public void showDynamicTab() {
		// A counter tap selects that counter and moves the pager to the matching page; the follow
		// and fans handlers below do the same with indices 1 and 2.
		setTabSelected(0);
		pager.setCurrentItem(0);
	}

	// 显示关注页
	@Override
	public void showFollowTab() {
		setTabSelected(1);
		pager.setCurrentItem(1);
	}

	// 显示粉丝页
	@Override
	public void showFansTab() {
		setTabSelected(2);
		pager.setCurrentItem(2);
	}

	// 跳转聊天界面
	@Override
	public void onPrivateChat() {
		// Acts only when info exists: opens the chat with the user's id, name, avatar and levels,
		// user type 2, marked as not official.
		if (anchorInfo != null) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userId", anchorInfo.getUserId());
			intent.putExtra("nickname", anchorInfo.getNickName());
			intent.putExtra("avatarUrl", anchorInfo.getIcon());
			intent.putExtra("userLevel", anchorInfo.getUserLevel());
			intent.putExtra("anchorLevel", anchorInfo.getAnchorLevel());
			intent.putExtra("userType", 2);
			intent.putExtra("isOfficialUser", false);
			startActivity(intent);
		}
	}

	@Override
	public void onShare() {
		// Sharing is offered only when anchorInfo exists, since the share text uses its nickname.
		if (anchorInfo != null) {
			showShareDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// A true "isUpdate" marks the profile changed, reloads the dynamic list and redraws
			// the counts. Otherwise a "commentSize" extra updates the like and comment counts on
			// that list, each defaulting to 0. A null data intent or a failing cast is caught and
			// logged.
			if (data.getExtras() != null) {
				if (data.getExtras().containsKey("isUpdate") && data.getBooleanExtra("isUpdate", false)) {
					updated = true;
					((UserDynamicListFragment) fragments.get(0))
							.refreshData();
					refreshCounts();
				} else if (data.getExtras().containsKey("commentSize")) {
					try {
						int commentSize = data.getIntExtra("commentSize", 0);
						int likeSize = data.getIntExtra("likeSize", 0);
						((UserDynamicListFragment) fragments.get(0))
								.updateLikeOrCommentCount(commentSize, likeSize);
					} catch (Exception mE) {
						Logger.error(mE.getMessage());
					}
				}
			}
		} catch (Exception mE) {
			Logger.error(mE.getMessage());
		}

	}

	/**
	 * 判断返回
	 */
	@Override
	public boolean onKeyDown(int keyCod, KeyEvent event) {
		// The back key sets the result, and the event is still passed on to the superclass.
		if (keyCod == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCod, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These must be read before super.onCreate, because the base onCreate calls
		// bindBackButton, which builds the fragments from userId.
		currIndex = getIntent().getIntExtra("currIndex", 0);
		anchorInfo = getIntent().getExtras().containsKey("anchorinfo") ? (Anchorinfo) getIntent().getExtras().getParcelable("anchorinfo") : null;
		userId = getIntent().getStringExtra("userId");
		super.onCreate(savedInstanceState);
		// pager exists only after super.onCreate has run bindBackButton.
		pager.setCurrentItem(currIndex);
		// Without passed info, an empty Anchorinfo fills the header until the request returns.
		if (anchorInfo == null) {
			anchorInfo = new Anchorinfo();
			loadAnchorInfo(true);
		}
		setTabSelected(currIndex);
		refreshUserInfo();
		// Registered last, after the fragments exist, because its handler casts them; it is
		// removed in onDestroy.
		registerAttentionReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterAttentionReceiver();
	}
}
