/*
 * Generic list adapter base that holds the data list, a LayoutInflater and a default drawable, and
 * also acts as the list's scroll listener. Its getView returns null, so rows come from subclasses
 * that override it. The public fields scrolling, firstVisiblePosition and visibleItemCount track
 * scroll state for subclasses, and onScrollIdle is called each time scrolling stops.
 */
package com.cn.melritia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter implements
        AbsListView.OnScrollListener
{

    /** 数据列表 */
    protected List<T> items;

    protected Context context;

    /** Inflater系统加载控件布局实例 */
    protected LayoutInflater inflater;

    /** 默认图片对象 */
    protected Drawable defaultDrawable = null;

    /** 第一可见条目 */
    public int firstVisiblePosition = 0;

    /** 可见条目数量 */
    public int visibleItemCount = 0;

    /** 是否滑动 */
    public boolean scrolling = false;

    /**
     * 构造器
     * 
     * @param items
     *            数据列表
     */
    public BaseListAdapter(final Context context, List<T> items)
    {
        this.context = context;
        // A null list becomes an empty ArrayList, so getCount and getItem work without null
        // checks.
        if (items == null)
        {
            this.items = new ArrayList<T>();
        } else
        {
            this.items = items;
        }

        // Loaded once from the launcher icon for subclasses to use.
        defaultDrawable = this.context.getResources().getDrawable(R.mipmap.ic_launcher);

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 滑动空闲监听事件
     * 
     * @param view
     *            数据列表视图
     */
    public void onScrollIdle(AbsListView view)
    {

    }

    /**
     * 设置数据项列表
     * 
     * @param items
     *            数据项列表
     */
    public void setItems(List<T> items)
    {
        if (items != null)
        {
            // A non-null list replaces the current one and clears the scrolling flag before the
            // refresh; null is ignored.
            scrolling = false;

            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The row id is simply its position.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup)
    {
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
        // Only the visible count is stored here; firstVisiblePosition is updated just when
        // scrolling goes idle.
        this.visibleItemCount = visibleItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
        // Fling and touch scrolling set the flag; idle clears it, records the first visible row
        // and then calls onScrollIdle.
        case OnScrollListener.SCROLL_STATE_FLING:
            scrolling = true;
            break;
        case OnScrollListener.SCROLL_STATE_IDLE:
            scrolling = false;
            this.firstVisiblePosition = view.getFirstVisiblePosition();
            onScrollIdle(view);
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            scrolling = true;
            break;
        }
    }

}
