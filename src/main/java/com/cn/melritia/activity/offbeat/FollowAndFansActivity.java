/*
 * Two-page screen listing the follows and the fans of the user whose id arrives in the userId
 * extra, with two count labels acting as tabs above a ViewPager. onCreate reads the extras, and
 * bindBackButton then builds the labels, fragments and pager. Only after that are the starting
 * page, tab state and counts applied, because those steps use the fields bindBackButton assigns.
 * Tapping a label or swiping keeps the pager and the labels' selected state in step. A receiver
 * registered in onCreate and unregistered in onDestroy refreshes both pages and the follow count
 * after a successful attention update.
 */
package com.cn.melritia.activity.offbeat;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.broadcast.UpdateAttentionResultBroadcastReceiver;
import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.fragment.UserAttentionFragment;
import com.cn.melritia.fragment.UserFansFragment;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

import java.util.ArrayList;

public class FollowAndFansActivity extends YFragmentActivity{

	/**
	 * Page to open first, 0 for follows and 1 for fans, taken from the currIndex extra with 0 as
	 * the default.
	 */
	private int currIndex;
	public String targetUserId;
	public Anchorinfo anchorInfo;
	private ViewPager viewPager;

	public TextView followCountView;
	public TextView fansCountView;
	
	private UpdateAttentionResultBroadcastReceiver attentionReceiver;

	/**
	 * Index 0 holds the UserAttentionFragment and index 1 the UserFansFragment; the receiver casts
	 * by these positions.
	 */
	private ArrayList<Fragment> fragments;

	private void registerAttentionReceiver() {
		// The receiver and its listener are built only once and reused if registration runs again.
		if(attentionReceiver == null) {
			attentionReceiver = new UpdateAttentionResultBroadcastReceiver(new UpdateAttentionResultBroadcastReceiver.AttentionResultListener() {
				@Override
				public void onAttentionUpdateFailed() {

				}

				@Override
				public void onAttentionUpdated() {
					try {
						String currUid = UserInfoPrefs.getInstance(FollowAndFansActivity.this).getString("uid");
						// Refreshes only when the signed-in uid equals targetUserId, because the
						// new follow count comes from the application's anchorList. A null uid
						// throws here, and the catch logs it.
						if(currUid.equals(targetUserId)) {
							((UserAttentionFragment)fragments.get(0)).reloadData();
							((UserFansFragment)fragments.get(1)).notifyAdapter();
							anchorInfo.setToAttentionCount(MelritiaApplication.getInstance().anchorList.size());
							updateCountText();
						}
					}catch (Exception e) {
						Logger.error(e.getMessage());
					}
				}
			});
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppInfoUtil.getUpdateAttentionSucceedAction(this));
		intentFilter.addAction(AppInfoUtil.getUpdateAttentionFailAction(this));
		registerReceiver(attentionReceiver, intentFilter);
	}

	private void unregisterAttentionReceiver(){
		try {
			unregisterReceiver(attentionReceiver);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void selectTab(int index){
		// Exactly one label is selected for index 0 or 1; any other index leaves both unselected.
		followCountView.setSelected(index == 0);
		fansCountView.setSelected(index == 1);
	}
	
	public void updateCountText(){
		// Falls back to an empty Anchorinfo when the anchorinfo extra was absent, so the getters
		// below have an object to read.
		if(anchorInfo == null){
			anchorInfo = new Anchorinfo();
		}
		followCountView.setText(String.format(getString(R.string.offbeatOne_follow), String.valueOf(anchorInfo.getToAttentionCount())));
		fansCountView.setText(String.format(getString(R.string.offbeatOne_fans), String.valueOf(anchorInfo.getAttentionCount())));
	}
	
	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		
		followCountView = (TextView) findViewById(R.id.me_follow_count);
		fansCountView = (TextView) findViewById(R.id.me_fans_count);
		
		// Clicks go to this activity's onClick, which moves the pager according to the view id.
		followCountView.setOnClickListener(this);
		fansCountView.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		fragments = new ArrayList<Fragment>();
		fragments.add(UserAttentionFragment.newInstance(targetUserId));
		fragments.add(UserFansFragment.newInstance(targetUserId));
		
		viewPager.setAdapter(new FollowAndFansPagerAdapter(getSupportFragmentManager(),fragments));
		// Keeps the label selection in step when the user swipes instead of tapping.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.me_follow_count:
			selectTab(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.me_fans_count:
			selectTab(1);
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	public class FollowAndFansPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> fragments;

		public FollowAndFansPagerAdapter(FragmentManager supportFragmentManager,
                                         ArrayList<Fragment> fragments) {
			super(supportFragmentManager);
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
			// Titles are empty because the count labels serve as the tab headers.
			return "";
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_fans);
		currIndex = getIntent().getIntExtra("currIndex", 0);
		targetUserId = getIntent().getStringExtra("userId");
		anchorInfo = getIntent().getExtras().containsKey("anchorinfo") ? (Anchorinfo) getIntent().getExtras().getParcelable("anchorinfo") : null;
		registerActivity();
		bindBackButton();
		// Must follow bindBackButton, which is where viewPager and the count views are assigned.
		viewPager.setCurrentItem(currIndex);
		selectTab(currIndex);
		updateCountText();
		registerAttentionReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; an unregister error is printed and ignored.
		unregisterAttentionReceiver();
	}
}
