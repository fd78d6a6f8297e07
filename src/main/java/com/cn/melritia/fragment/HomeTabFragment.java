/*
 * Hosts the home screen's five live-list tabs in a ViewPager with a TabPageIndicator, plus search
 * and history buttons. newInstance packs allMaxPage and an anchor list into the arguments, and
 * onCreate hands them to the first tab. onCreate builds the child fragments in a fixed order, and
 * onCreateView wires them through TabPagerAdapter. Tab selections and button clicks are reported
 * as analytics events, and a login result carrying isLogin=true is rebroadcast as a login-state
 * change.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.melritia.activity.HistoryActivity;
import com.cn.melritia.activity.LoginActivity;
import com.cn.melritia.activity.SearchActivity;
import com.cn.melritia.listener.LoginCallback;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.nineshowslibrary.custom.view.YViewPagerSmartScroll;
import com.cn.nineshowslibrary.viewpagerindicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页类型列表
 */
public class HomeTabFragment extends YFragmentV4 implements View.OnClickListener, LoginCallback {

	/** 标签指示器 */
	private TabPageIndicator tabIndicator;
	private List<Fragment> fragments;
	private TabPagerAdapter pagerAdapter;
	/** 标题 */
	private String[] titles;
	/**
	 * Create through newInstance, because onCreate reads "allMaxPage" and "allAnchorList" from the
	 * arguments.
	 */
	public HomeTabFragment() {
	}

	public static HomeTabFragment newInstance(int allMaxPage, ArrayList<Parcelable> allAnchorList) {
		HomeTabFragment fragment = new HomeTabFragment();
		Bundle bundle = new Bundle();
		// Sets the class loader so the Anchorinfo parcelables in the list can be unmarshalled.
		bundle.setClassLoader(Anchorinfo.class.getClassLoader());
		bundle.putInt("allMaxPage", allMaxPage);
		bundle.putParcelableArrayList("allAnchorList", allAnchorList);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Pages over the fixed fragment list built in onCreate, with titles from the string array.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragments;
		private FragmentManager fragmentManager;
		private String[] titles;

		/**
		 * 
		 * @param fm
		 * @param fragments
		 * @param titles
		 */
		public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
			super(fm);
			this.fragmentManager = fm;
			this.fragments = fragments;
			this.titles = titles;
		}

		/** 返回view个数 */
		@Override
		public int getCount() {
			return fragments.size();
		}

		/** 返回对应位置的fragment */
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/** 更新界面，针对notifyDataSetChanged */
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and re-add every page instead of
			// keeping existing ones.
			return POSITION_NONE;
		}

		/** 显示标题 */
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo wraps the title index. With three titles, position 4 shows title 1.
			return titles[position % titles.length];
		}

	}

	/**
	 * Returns to the first tab, but only once onCreateView has set the indicator.
	 */
	public void resetTab() {
		if (tabIndicator != null) {
			tabIndicator.setCurrentItem(0);
		}
	}

	@Override
	public void reLogin() {
		// Starts LoginActivity through the host activity with request code 0.
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivityForResult(intent, 0);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an isLogin extra equal to true sends the broadcast, with loginSucceed=true, on the
		// app's login-state action. Missing data, extras or key do nothing.
		if (data != null) {
			if (data.getExtras() != null) {
				if (data.getExtras().containsKey("isLogin")) {
					boolean booleanExtra = data.getExtras().getBoolean("isLogin");
					if (booleanExtra) {
						Intent intent = new Intent();
						intent.setAction(AppInfoUtil.getLoginStateChangeAction(getActivity()));
						intent.putExtra("loginSucceed", true);
						this.getContext().sendBroadcast(intent);
					}
				}
			}

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each button logs its analytics event and then opens its activity.
		case R.id.home_search:// 搜索
			MobclickAgent.onEvent(getActivity(), "home_search");
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.home_history:// 历史
			MobclickAgent.onEvent(getActivity(), "home_history");
			startActivity(new Intent(getActivity(), HistoryActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new ArrayList<Fragment>();
		// List order fixes each tab's index. The first tab gets 5003 plus the values passed to
		// newInstance.
		fragments.add(LiveTypeFragment.newInstance(5003, getArguments().getInt("allMaxPage"), getArguments().getParcelableArrayList("allAnchorList")));
		fragments.add(LiveNewTypeFragment.newInstance(3, 1, null));
		fragments.add(LiveNewTypeFragment.newInstance(1, 1, null));
		fragments.add(LiveNewTypeFragment.newInstance(2, 1, null));
		fragments.add(LiveAttentionFragment.newInstance());

		// 头部标题
		titles = getResources().getStringArray(R.array.defaultLiveTypeArrays);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 布局
		View view = inflater.inflate(R.layout.activity_home, container, false);
		ImageView search = (ImageView) view.findViewById(R.id.home_search);
		search.setOnClickListener(this);
		ImageView history = (ImageView) view.findViewById(R.id.home_history);
		history.setOnClickListener(this);

		// viewPager
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
		YViewPagerSmartScroll pager = (YViewPagerSmartScroll) view.findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		// A limit of 4 with five pages keeps every tab alive.
		pager.setOffscreenPageLimit(4);
		// TabPageIndicator
		tabIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		tabIndicator.setViewPager(pager);
		tabIndicator.setCurrentItem(0);
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Event names follow the tab order set in onCreate.
				switch (arg0) {
				case 0:// 全部
					MobclickAgent.onEvent(getActivity(), "live_all");
					break;

				case 1:
					MobclickAgent.onEvent(getActivity(), "live_type3");
					break;

				case 2:
					MobclickAgent.onEvent(getActivity(), "live_type1");
					break;

				case 3:
					MobclickAgent.onEvent(getActivity(), "live_type2");
					break;

				case 4:// 我的关注
					MobclickAgent.onEvent(getActivity(), "live_myAttention");
					break;
				default:
					break;
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
