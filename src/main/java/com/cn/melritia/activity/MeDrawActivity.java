/*
 * Shows a drawing page in a ViewPager that is filled after onCreate sets up an empty adapter.
 * onCreate creates the empty list and title array, bindBackButton builds the adapter around them,
 * and loadDrawFragments then fills the list with one MeDrawFragment and loads it into the adapter.
 * The tab clicks select the page by index.
 */
package com.cn.melritia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.fragment.MeDrawFragment;
import com.cn.nineshowslibrary.custom.view.YViewPagerSmartScroll;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class MeDrawActivity extends YFragmentActivity implements View.OnClickListener {
	private YViewPagerSmartScroll viewPager;
	private List<Fragment> fragments;
	private String[] titles;
	private DrawPagerAdapter pagerAdapter;
	private int currentPage;
	private int selectedTab = 0;

	private void loadDrawFragments() {
		// When called from onCreate on the main thread, runOnUiThread runs the block immediately,
		// so the 100 ms sleep happens before onCreate returns.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				fragments.clear();

				titles = getResources().getStringArray(R.array.meDrawTitle);
				MeDrawFragment meDrawFragment = MeDrawFragment.newInstance(R.layout.fragment_score_draw);
				fragments.add(meDrawFragment);
				pagerAdapter.setData(fragments, titles);
				// The starting page comes from the "position" intent extra and defaults to 0.
				int position = getIntent().getIntExtra("position", 0);
				viewPager.setCurrentItem(position);
			}
		});
	}


	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		// fragments and titles must already be set by onCreate here, so getCount sees an empty
		// list instead of null.
		pagerAdapter = new DrawPagerAdapter(getSupportFragmentManager(), fragments, titles);
		viewPager = (YViewPagerSmartScroll) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});


	}

	//viewpager切换
	class DrawPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;
		private String[] titles;
		private FragmentManager fragmentManager;

		public DrawPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
			super(fm);
			this.fragmentManager = fm;
			this.fragments = fragments;
			this.titles = titles;
		}

		/**
		 * Old fragments are removed and executePendingTransactions completes that removal before
		 * notifyDataSetChanged rebuilds the pages.
		 */
		public void setData(List<Fragment> fragments, String[] titles) {
			if (this.fragments != null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				for (Fragment f : this.fragments) {
					transaction.remove(f);
				}
				transaction.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();
			}
			this.fragments = fragments;
			this.titles = titles;
			this.notifyDataSetChanged();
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
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager discard and recreate every page after each
			// notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo maps any position into the title array, so position 3 with 2 titles uses
			// titles[1].
			return titles[position % titles.length];
		}

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			// Other clicked ids keep the previous currentPage, and the pager is set to it again.
			case R.id.tab_score_draw:
				currentPage = 0;
				break;
			case R.id.tab_account_draw:
				currentPage = 1;
				break;
		}
		viewPager.setCurrentItem(currentPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_draw);
		initStatusBar();
		fragments = new ArrayList<>();
		// An empty array keeps titles non-null until loadDrawFragments fills it.
		titles = new String[0];
		bindBackButton();
		loadDrawFragments();
	}
}
