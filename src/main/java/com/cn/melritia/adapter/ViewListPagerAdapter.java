/*
 * Pages a ViewPager through a list of pre-built views, adding and removing the same view objects
 * as pages are shown and dropped. notifyDataSetChanged sets refreshCount to the page count, and
 * getItemPosition then returns POSITION_NONE for that many calls, so existing pages are rebuilt
 * once after a refresh before the default answer resumes.
 */
package com.cn.melritia.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 视图列表分页器适配器 该适配器提供根据内部维护的视图列表的视图初始化加载适配器
 */
public class ViewListPagerAdapter extends PagerAdapter {

	/** 刷新计数器 */
	private int refreshCount = 0;

	/** 视图列表 */
	private List<View> views;

	/**
	 * 构造方法
	 * 
	 * @param views
	 *            视图列表
	 */
	public ViewListPagerAdapter(List<View> views) {
		this.views = views;
	}

	/**
	 * 设置视图显示项列表
	 * 
	 * @param views
	 *            显示项列表
	 */
	public void setViews(List<View> views) {
		if (views != null) {
			this.views = views;

			notifyDataSetChanged();
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// With 3 views, the next 3 calls return POSITION_NONE, and later calls fall back to the
		// superclass answer.
		if (this.refreshCount > 0) {
			this.refreshCount--;
			return POSITION_NONE;
		} else {
			return super.getItemPosition(object);
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));

		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public void notifyDataSetChanged() {
		// The count is set before calling super, because the refresh makes the pager query
		// getItemPosition for its pages.
		this.refreshCount = this.getCount();

		super.notifyDataSetChanged();
	}

}
