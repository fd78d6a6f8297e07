/*
 * Supplies image-only banner pages for a ViewPager from a list of DiaryBannerVo items. Each page
 * is a freshly inflated layout_banner with its text block hidden and the item's image loaded, and
 * clicks report the list index to the DiaryItemClickListener. With looping on and a non-empty list
 * the pager sees Integer.MAX_VALUE pages, which instantiateItem wraps onto the list with position
 * modulo size. getItemPosition returns POSITION_NONE, so the refresh in setItems rebuilds every
 * page.
 */
package com.cn.melritia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn.melritia.entity.DiaryBannerVo;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.List;

/**
 * 走马灯适配器
 */
public class DiaryBannerAdapter extends PagerAdapter {

    /** 列表项点击监听器 */
    private DiaryItemClickListener itemClickListener;

    /** 显示项列表 */
    private List<DiaryBannerVo> items;

    /** Layout布局填充器 */
    private LayoutInflater inflater;

    /** Layout布局参数 */
    private LinearLayout.LayoutParams imageParams;

    /** 是否循环显示 */
    private boolean loop = true;

    /** 广告图片显示选项 */
    private DisplayImageOptions imageOptions;

    /**
     * 构造器，初始化参数
     *
     * @param items
     *            显示项列表
     * @param loop
     *            是否循环显示
     */
    public DiaryBannerAdapter(Context context, List<DiaryBannerVo> items, boolean loop)
    {
        // The list is kept as given; getCount and instantiateItem call size() on it, so it must
        // not be null.
        this.items = items;
        this.loop = loop;
        // One placeholder covers loading, an empty URI and failure; images are cached in memory
        // and on disk and decoded as RGB_565.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_default_ad).showImageForEmptyUri(R.drawable.load_default_ad)
                .showImageOnFail(R.drawable.load_default_ad).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        inflater = LayoutInflater.from(context);
        imageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
    }

    /**
     * 绑定显示项
     *
     * @param convertView
     *            视图对象
     * @param position
     *            加载位置
     */
    private void bindItem(View convertView, final int position)
    {
        ImageView item_logo = (ImageView) convertView
                .findViewById(R.id.banner_item_image);
        RelativeLayout rLayout = (RelativeLayout) convertView
                .findViewById(R.id.banner_item_rLayout);

        // The index is already wrapped: with 4 items, pager position 10 arrives as 10 % 4 = 2. The
        // item is used without a null check, so the list must hold no nulls.
        DiaryBannerVo item = items.get(position);
        // Every page shows only the image; the layout's text block is hidden.
        item_logo.setVisibility(View.VISIBLE);
        rLayout.setVisibility(View.GONE);
        // When StringUtils reports the image URL empty, an empty string is passed instead of the
        // raw value.
        ImageLoader.getInstance().displayImage(StringUtils.isEmpty(item.getAppShowImgUrl())?"": item.getAppShowImgUrl(), item_logo, imageOptions);

        // The listener is read at click time, so one set after binding still receives clicks with
        // the list index.
        item_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null){
                    itemClickListener.onItemClick(view,position);
                }
            }
        });

    }

    /**
     * 设置列表项点击监听器
     *
     * @param itemClickListener
     *            列表项点击监听器
     */
    public void setItemClickListener(DiaryItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置显示项列表
     *
     * @param items
     *            显示项对象列表
     */
    public void setItems(List<DiaryBannerVo> items)
    {
        // A null list is ignored and the current items stay shown.
        if (items != null)
        {
            this.items = items;

            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        // When looping over a non-empty list, the page count is Integer.MAX_VALUE and positions
        // wrap onto the list.
        return loop && !items.isEmpty() ? Integer.MAX_VALUE : items.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so new items
        // appear.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View convertView = inflater
                .inflate(R.layout.layout_banner, container, false);
        // The view is added before binding and returned as the key that isViewFromObject compares
        // by identity.
        container.addView(convertView);
        bindItem(convertView, position % items.size());
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return (view == object);
    }

    /**
     * 列表项点击监听器接口，实现该接口以监听列表项点击回调
     */
    public static interface DiaryItemClickListener {

        /**
         * 列表项点击事件
         *
         * @param view
         *            列表项视图
         * @param position
         *            列表项位置
         */
        public void onItemClick(View view, int position);

    }

}
