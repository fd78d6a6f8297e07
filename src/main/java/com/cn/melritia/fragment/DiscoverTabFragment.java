/*
 * Pager of ranking lists, with one RankingFragment for each entry of RANK_TYPES and a tab
 * indicator whose titles come from a string array. onCreate builds the fragments and reads the
 * titles. onCreateView hands them to a state pager adapter on the child fragment manager and keeps
 * every page loaded.
 */
package com.cn.melritia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.melritia.custom.YFragmentV4;
import com.cn.nineshowslibrary.custom.view.YViewPagerSmartScroll;
import com.cn.nineshowslibrary.viewpagerindicator.TabPageIndicator;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现：各类排行榜，每个标签一个RankingFragment
 */
public class DiscoverTabFragment extends YFragmentV4 {

	/** 榜单类型：1财富榜 2星曜榜 4人气榜 5福星榜，与标题数组discoverRankingArray一一对应 */
	private static final int[] RANK_TYPES = {1, 2, 4, 5};

	private TabPageIndicator tabIndicator;
	private List<Fragment> fragments;
	private String[] titles;

	public static DiscoverTabFragment newInstance() {
		return new DiscoverTabFragment();
	}

	class RankPagerAdapter extends FragmentStatePagerAdapter {

		public RankPagerAdapter(FragmentManager fm) {
			super(fm);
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
			// The modulo covers a title array shorter than the fragment list; with four types and
			// three titles, page 3 would reuse title 0.
			return titles[position % titles.length];
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new ArrayList<Fragment>();
		for (int type : RANK_TYPES) {
			fragments.add(RankingFragment.newInstance(type));
		}
		titles = getResources().getStringArray(R.array.discoverRankingArray);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discover, container, false);
		// 榜单页内还有子页面，所以用子FragmentManager
		YViewPagerSmartScroll pager = (YViewPagerSmartScroll) view.findViewById(R.id.pager);
		pager.setAdapter(new RankPagerAdapter(getChildFragmentManager()));
		// A limit of the type count minus one, here 3, keeps all four pages loaded while any one
		// is shown.
		pager.setOffscreenPageLimit(RANK_TYPES.length - 1);
		tabIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		tabIndicator.setViewPager(pager);
		// Starts on the first tab, the type 1 list.
		tabIndicator.setCurrentItem(0);
		return view;
	}
}
