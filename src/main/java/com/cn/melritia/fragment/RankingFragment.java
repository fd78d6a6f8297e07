/*
 * Hosts a ranking screen as four tab views above a pager of RankingChildFragment pages, all built
 * for the type passed to newInstance. The pager starts with an empty adapter in onCreateView.
 * onActivityCreated then fills the shared fragments list with three or four children and hands it
 * to the adapter. Tab clicks move the pager, and page changes highlight the matching tab through
 * selectTab, which keeps lastTabIndex and tabIndex on the highlighted tab.
 */
package com.cn.melritia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.nineshowslibrary.custom.view.YViewPagerSmartScroll;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜切片
 */
public class RankingFragment extends YFragmentV4 implements View.OnClickListener {

    private TextView[] typeTabs;
    private YViewPagerSmartScroll viewPager;
    private RankingPagerAdapter pagerAdapter;
    /**
     * The same list instance is passed to the adapter, so clearing or refilling it here also
     * changes what the adapter pages over.
     */
    private List<Fragment> fragments;
    private String[] titles;
    private int type, tabIndex;
    public String packageName;
    /**
     * Starts at 0 because initTabs highlights the first tab, and selectTab unhighlights whatever
     * tab this points to.
     */
    private int lastTabIndex = 0;

    /**
     * Stores the type in the arguments bundle so it survives the fragment being recreated by the
     * system; onCreate reads it back.
     */
    public static RankingFragment newInstance(int type) {
        RankingFragment fragment = new RankingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created through newInstance, which sets the arguments bundle
        // read here.
        type = getArguments().getInt("type");
        packageName = getContext().getPackageName();

        fragments = new ArrayList<>();
        titles = new String[]{};
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_ranking, container, false);
        pagerAdapter = new RankingFragment.RankingPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager = (YViewPagerSmartScroll) view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps up to three pages on each side of the current one alive, so with four
        // pages none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Runs for swipes and for page changes made by onClick, keeping the highlighted
                // tab on the visible page.
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        initTabs(view);
        return view;
    }

    private void initTabs(View view) {
        typeTabs = new TextView[4];
        typeTabs[0] = (TextView) view.findViewById(R.id.rank_type_d);
        typeTabs[1] = (TextView) view.findViewById(R.id.rank_type_w);
        typeTabs[2] = (TextView) view.findViewById(R.id.rank_type_m);
        typeTabs[3] = (TextView) view.findViewById(R.id.rank_type_t);
        typeTabs[0].setOnClickListener(this);
        typeTabs[1].setOnClickListener(this);
        typeTabs[2].setOnClickListener(this);
        typeTabs[3].setOnClickListener(this);
        typeTabs[0].setSelected(true);
    }


    /**
     * Expects index in 0..3 and expects initTabs to have run. It unhighlights the previous tab,
     * highlights the new one and records it as the previous tab. Selecting the current tab just
     * turns it off and on again.
     */
    public void selectTab(int index) {
        tabIndex = index;
        typeTabs[lastTabIndex].setSelected(false);
        typeTabs[tabIndex].setSelected(true);
        lastTabIndex = tabIndex;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                fragments.clear();

                // Pages are added in a fixed order that must match the tab order in initTabs and
                // the indexes used in onClick.
                titles = getResources().getStringArray(R.array.timeRankingArray);
                fragments.add(RankingChildFragment.newInstance(type, "d"));
                fragments.add(RankingChildFragment.newInstance(type, "w"));
                fragments.add(RankingChildFragment.newInstance(type, "m"));
                // With only three pages the fourth tab is still wired, but onClick refuses to move
                // to it.
                if (!AppInfoUtil.isOffbeatOne(getActivity())) {
                    fragments.add(RankingChildFragment.newInstance(type, "t"));
                }
                pagerAdapter.updateData(fragments, titles);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rank_type_d:
                tabIndex = 0;
                break;
            case R.id.rank_type_w:
                tabIndex = 1;
                break;
            case R.id.rank_type_m:
                tabIndex = 2;
                break;
            case R.id.rank_type_t:
                // Moves to index 3 only when a fourth page exists. Otherwise tabIndex keeps its
                // last value, so with three pages, tapping the fourth tab while on index 1 just
                // re-selects index 1.
                if (pagerAdapter.getCount() > 3) {
                    tabIndex = 3;
                }
                break;
            default:
                break;
        }
        selectTab(tabIndex);
        // If the page actually changes, the pager listener calls selectTab again with the same
        // index, which changes nothing further.
        viewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class RankingPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;
        private List<Fragment> fragments;
        private String[] titles;

        public RankingPagerAdapter(FragmentManager fm, List<Fragment> lf, String[] lt) {
            super(fm);
            this.fragmentManager = fm;
            fragments = lf;
            titles = lt;
        }

        /**
         * 更新数据
         */
        public void updateData(List<Fragment> lf, String[] lt) {

            //移除原有的旧的fragment
            if (fragments != null) {
                // Removes each fragment of the adapter's current list from the child fragment
                // manager before the list is switched.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : fragments) {
                    ft.remove(f);
                }
                // commitAllowingStateLoss lets the removal run even after state has been saved.
                // executePendingTransactions applies it at once, before notifyDataSetChanged
                // rebuilds the pages.
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            //设置新的fragment
            fragments = lf;
            titles = lt;
            notifyDataSetChanged();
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
            //数据更新时让所有页面重新创建
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position wraps around the titles array, so four pages with three titles give
            // page 3 the title at index 0. An empty array makes the modulo throw
            // ArithmeticException.
            return titles[position % titles.length];
        }
    }

}
