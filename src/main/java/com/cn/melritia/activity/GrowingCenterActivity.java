/*
 * Hosts two GrowingCenterFragment pages in a swipeable pager under two tab labels, both built from
 * the userId and userLevel intent extras. onCreate wires the tabs and an adapter with no pages,
 * then loadFragments fills the shared fragment list and calls updateData to rebuild the pages. Tab
 * clicks and page swipes both pass through selectTab, which keeps one tab selected and records it
 * in currentTab.
 */
package com.cn.melritia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.fragment.GrowingCenterFragment;
import com.cn.nineshowslibrary.custom.view.YViewPagerSmartScroll;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class GrowingCenterActivity extends YFragmentActivity implements View.OnClickListener {

	private FragmentAdapter adapter;
	private List<Fragment> fragments;
	private String[] titles;
	private YViewPagerSmartScroll pager;
	private TextView[] tabs;
	/**
	 * Index of the highlighted tab; selectTab clears this one before marking the new one.
	 */
	private int currentTab = 0;
	private int tabIndex;

	private String userLevel;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growing_center);
		registerActivity();
		fragments = new ArrayList<Fragment>();
		titles = new String[0];
		userLevel = getIntent().getStringExtra("userLevel");
		userId = getIntent().getStringExtra("userId");
		bindBackButton();
		loadFragments();
		setTitleText(getString(R.string.growing_activity_title));
	}

	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		tabs = new TextView[2];
		tabs[0] = (TextView) findViewById(R.id.growing_tab_mine);
		tabs[1] = (TextView) findViewById(R.id.growing_tab_all);
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		// The first tab starts selected to match the pager's initial page 0.
		tabs[0].setSelected(true);

		// The adapter receives the same list object as fragments, so it sees loadFragments' edits;
		// titles starts empty and is replaced through updateData.
		adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
		pager = (YViewPagerSmartScroll) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	class FragmentAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;
		private String[] titles;

		private FragmentManager fragmentManager;

		public FragmentAdapter(FragmentManager fm, List<Fragment> fa, String[] strArray) {
			super(fm);
			this.fragmentManager = fm;
			this.fragments = fa;
			titles = strArray;
		}

		public void updateData(List<Fragment> fragments, String[] titles) {

			if (this.fragments != null) {
				// Removes every held fragment from the FragmentManager and executes the
				// transaction at once, before the lists are swapped.
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();
			}
			this.fragments = fragments;
			this.titles = titles;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and recreate every page on
			// notifyDataSetChanged, so the new fragments replace the old ones.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside titles: position 3 with two titles reads
			// titles[1].
			return titles[position % titles.length];
		}

	}

	/**
	 * index must be 0 or 1, the two entries of tabs.
	 */
	public void selectTab(int index) {
		tabIndex = index;
		tabs[currentTab].setSelected(false);
		tabs[tabIndex].setSelected(true);
		currentTab = tabIndex;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.growing_tab_mine:
			this.tabIndex = 0;
			break;

		case R.id.growing_tab_all:
			this.tabIndex = 1;
			break;
		}
		// Ids other than the two tabs leave tabIndex at its last value, so the current tab is just
		// applied again.
		selectTab(tabIndex);
		// When the page changes this also fires onPageSelected, which calls selectTab again with
		// the same index.
		pager.setCurrentItem(tabIndex);
	}

	private void loadFragments() {
		// Called from onCreate on the UI thread, so runOnUiThread runs this at once; the 100 ms
		// sleep and the setup finish before loadFragments returns.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				fragments.clear();
				titles = getResources().getStringArray(R.array.growingCenterTitle);
				// Both pages share userId and userLevel and differ only in the 1 or 2 passed as
				// the second argument.
				fragments.add(GrowingCenterFragment.newInstance(userId, 1, userLevel));
				fragments.add(GrowingCenterFragment.newInstance(userId, 2, userLevel));
				adapter.updateData(fragments, titles);
			}
		});
	}

}
