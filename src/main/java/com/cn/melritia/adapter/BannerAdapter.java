/*
 * Supplies the pages of a banner ViewPager from a list of GwFilesVo items, inflating a fresh
 * layout_banner view for each page and binding it by media type. When looping over a non-empty
 * list, getCount reports Integer.MAX_VALUE and instantiateItem maps each pager position onto the
 * list with position modulo size, so the pager can be swiped on and on. getItemPosition returns
 * POSITION_NONE, so the notifyDataSetChanged call in setItems makes the pager drop and rebuild its
 * pages. Clicks on either the image or the text block reach the listener with the list index, not
 * the raw pager position.
 */
package com.cn.melritia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.melritia.entity.GwFilesVo;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.List;

/**
 * 走马灯适配器
 */
public class BannerAdapter extends PagerAdapter {

    /** 列表项点击监听器 */
    private BannerItemClickListener listener;

    /** 显示项列表 */
    private List<GwFilesVo> items;

    /** 显示模式（2：图片填满父布局） */
    private int displayMode;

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
     * @param displayMode
     *            显示模式
     */
    public BannerAdapter(Context context, List<GwFilesVo> items, boolean loop, int displayMode)
    {
        // The list is kept as given, and getCount and instantiateItem call size() on it, so it
        // must not be null.
        this.items = items;
        this.loop = loop;
        this.displayMode = displayMode;

        // The same placeholder is shown while loading, for an empty URI and on failure; images are
        // cached in memory and on disk and decoded as RGB_565, two bytes per pixel.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_default_ad).showImageForEmptyUri(R.drawable.load_default_ad)
                .showImageOnFail(R.drawable.load_default_ad).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        inflater = LayoutInflater.from(context);
        // Fill-parent parameters that bindItem applies to the image only in display mode 2.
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
        ImageView itemLogo = (ImageView) convertView
                .findViewById(R.id.banner_item_image);
        RelativeLayout rLayout = (RelativeLayout) convertView
                .findViewById(R.id.banner_item_rLayout);
        TextView item_look = (TextView) convertView
                .findViewById(R.id.banner_item_look);
        TextView item_title = (TextView) convertView
                .findViewById(R.id.banner_item_title);
        TextView item_msg = (TextView) convertView
                .findViewById(R.id.banner_item_msg);
        // In mode 2 the image's layout parameters are replaced so it fills its parent; other modes
        // keep the parameters from the inflated layout.
        if (displayMode == 2) {
            itemLogo.setLayoutParams(imageParams);
        }
        // The position is already a list index here: with 3 items, pager position 7 arrives as 7 %
        // 3 = 1.
        GwFilesVo item = items.get(position);
        if (item != null) {
            // Type 0 shows only the image and type 1 only the title and message block; any other
            // type leaves both as inflated and sets no content.
            switch (item.getMediaType()){
                case 0:
                    itemLogo.setVisibility(View.VISIBLE);
                    rLayout.setVisibility(View.GONE);
                    // When StringUtils reports the image URL empty, an empty string is passed to
                    // the loader instead of the raw value.
                    ImageLoader.getInstance().displayImage(StringUtils.isEmpty(item.getAppShowImg())?"": item.getAppShowImg(), itemLogo, imageOptions);
                    break;
                case 1:
                    itemLogo.setVisibility(View.GONE);
                    rLayout.setVisibility(View.VISIBLE);
                    item_title.setText(item.getTitle());
                    item_msg.setText(item.getContent());
                    try {
                        // Colours are stored without the leading '#', so "FF0000" becomes
                        // "#FF0000"; parseColor throws on a bad or missing value, and the catch
                        // keeps the default colour and lets binding continue.
                        item_title.setTextColor(Color.parseColor("#"+item.getTitleColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        item_msg.setTextColor(Color.parseColor("#"+item.getContentColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }



        }
        // Both click handlers capture the list index and read the listener at click time, so a
        // listener set after the page was bound still receives clicks.
        itemLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onItemClick(view,position);
                }
            }
        });
        rLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onItemClick(view,position);
                }
            }
        });

    }

    /**
     * 设置列表项点击监听器
     *
     * @param listener
     *            列表项点击监听器
     */
    public void setItemClickListener(BannerItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * 设置显示项列表
     *
     * @param items
     *            显示项对象列表
     */
    public void setItems(List<GwFilesVo> items)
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
        // Each page's key object is its own view, so it can be removed directly; views are not
        // reused.
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        // When looping over a non-empty list, the page count is effectively unbounded and pager
        // positions wrap onto the list. Otherwise the page count is exactly the list size.
        return loop && !items.isEmpty() ? Integer.MAX_VALUE : items.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and
        // re-instantiate all pages, so new items appear.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View convertView = inflater
                .inflate(R.layout.layout_banner, container, false);
        // The view is added before binding and returned as the page key that isViewFromObject
        // compares by identity.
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
    public static interface BannerItemClickListener {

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
