/*
 * Shows one tab's gift catalogue as a ViewPager of grid pages, ten gifts per page, with a row of
 * dots for the page position and a failure view when there are no gifts. onCreate reads the gift
 * list from GiftDao. onCreateView binds the views, then rebuildPages slices the list into pages,
 * and each page gets its own selectable grid adapter, kept in gridAdapters in page order.
 * Selection is tracked per page in selectedGifts and reported through package-private hooks such
 * as onGiftChanged and onSelectionChanged, which are empty here. onGiftsLoaded replaces the list
 * and rebuilds the pages. Images load through ImageLoader with this fragment as the listener,
 * which caches finished bitmaps by URL.
 */
package com.cn.melritia.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.adapter.SelectableListAdapter;
import com.cn.melritia.adapter.ViewListPagerAdapter;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.widget.InterceptViewPager;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.custom.view.YNoScrollGridView;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:礼物列表片段<br/>
 */
public class GiftContentFragment extends YFragmentV4 implements ImageLoadingListener {
    /** 礼物列表 */
    public List<Gift> gifts;
    /** 用户id */
    private String uid;
    /** 连续赠送文本 */
    private String continueText;
    /** 加载失败部分 */
    private TextView loadFailView;
    /** 行为文本 */
    private TextView actionText;
    /** 进度圈 */
    private View progressBar2;
    /** 配置 */
    private DisplayImageOptions displayOptions;
    /** 加载失败 */
    private boolean loadFailed = false;
    /** viewPager */
    private InterceptViewPager pager;
    /** viewPager适配器 */
    private ViewListPagerAdapter pagerAdapter;
    /** 礼物适配器 */
    private List<SelectableListAdapter<Gift>> gridAdapters;
    /** 当前页码 */
    private int currentPage = 0;
    /** 标签类型 */
    private int tabPosition;
    /** 每页大小 */
    private int pageSize = 10;
    /** list中的view,每个view是一页 */
    private List<View> pageViews = new ArrayList<View>();
    /** 记录每页选中的礼物 */
    private SparseArray<Gift> selectedGifts = new SparseArray<Gift>();
    /** 是否选中标志 */
    private boolean itemSelected = false;
    /** 控制 */
    private boolean dragging = true;
    /** 底部小点点灰色控制 */
    private LinearLayout pointLayout;
    /** 底部小点点 */
    private List<WeakReference<ImageView>> dotViews = new ArrayList<WeakReference<ImageView>>();

    /**
     * 创建礼物页
     */
    private View createPage(int num) {
        // Builds grid page num: inflates the page layout, takes that page's slice of gifts and
        // appends a new adapter to gridAdapters. Callers must clear gridAdapters first so that its
        // index matches the page number.
        final View itemView = View.inflate(getActivity(), R.layout.new_gift_gridview, null);// item布局
        YNoScrollGridView gridView = (YNoScrollGridView) itemView.findViewById(R.id.gridView);// 找到对应gridView
        // 获取对应的子礼物列表(对应显示的页面)
        int startIndex = num * pageSize;
        // Slice bounds, for example 23 gifts and page 2: start 20, stop 30, counts is min(23, 30)
        // = 23, so subList(20, 23) holds three gifts.
        int stopIndex = pageSize * num + pageSize;
        int counts = gifts.size() <= stopIndex ? gifts.size() : stopIndex;
        List<Gift> pageGifts;
        // subList returns a view backed by gifts, not a copy. A start beyond counts throws, and
        // the page then falls back to an empty list.
        try {
            pageGifts = gifts.subList(startIndex, counts);
        } catch (Exception e) {
            e.printStackTrace();
            pageGifts = new ArrayList<Gift>();
        }

        // Selected cells get the highlighted border from bindSelected. The others get the plain
        // selector and a gray continue-count badge.
        final SelectableListAdapter<Gift> adapter = new SelectableListAdapter<Gift>(getActivity(), pageGifts, R.layout.gv_item_new_gift) {
            @Override
            public void bindSelected(ViewHolder holder, Gift item) {
                // 勾选背景选择器
                holder.setBackgroundRes(R.id.frameLayout, R.drawable.gv_item_border_selected);
            }

            @Override
            public void bindUnselected(ViewHolder holder, Gift item) {
                // 不勾选边框
                holder.setBackgroundRes(R.id.frameLayout, R.drawable.gv_list_selector);

                // 连送数字边框
                holder.getView(R.id.live_dialog_gv_item_continue).setBackgroundResource(R.drawable.frame_gray2_r2);
                holder.setTextColor(R.id.live_dialog_gv_item_continue, "#B1B5B6");
            }

            @Override
            public void convert(ViewHolder holder, Gift item) {
                // A gift with this id is drawn as an icon-only entry with a fixed drawable. Its
                // click goes to onPacketClicked instead of selecting it.
                if ("1000000".equals(item.getGiftId())) {
                    // 红包入口
                    holder.getView(R.id.live_dialog_gv_item_name).setVisibility(View.GONE);
                    holder.getView(R.id.live_dialog_gv_item_effect).setVisibility(View.GONE);
                    holder.getView(R.id.live_dialog_gv_item_price).setVisibility(View.GONE);
                    holder.getView(R.id.live_dialog_gv_item_count).setVisibility(View.GONE);
                    holder.getView(R.id.live_dialog_gv_item_continue).setVisibility(View.GONE);
                    holder.setImageResource(R.id.live_dialog_gv_item_icon, R.drawable.ic_packets_btn);
                    holder.getView(R.id.live_dialog_gv_item_marker).setVisibility(View.GONE);
                } else {
                    // 普通礼物背景操作
                    if (MelritiaApplication.getInstance().diskCache.get(item.getImage()) != null) {
                        // A bitmap already cached under its URL in the application's diskCache is
                        // set directly. Otherwise ImageLoader fetches it, and onLoadingComplete
                        // stores it under the same URL so later binds skip the load.
                        holder.setImageBitmap(R.id.live_dialog_gv_item_icon, MelritiaApplication.getInstance().diskCache.get(item.getImage()));
                    } else {
                        holder.displayImage(R.id.live_dialog_gv_item_icon, item.getImage(), displayOptions, ImageLoader.getInstance(), GiftContentFragment.this);
                    }
                    holder.setText(R.id.live_dialog_gv_item_effect, item.getPrice() + GiftContentFragment.this.getContext().getResources().getString(R.string.personal_info_cVolume2));
                    holder.getView(R.id.live_dialog_gv_item_price).setVisibility(View.VISIBLE);
                    // The price2RMB value is divided by 100 as a float, so 1250 shows as
                    // "价值:12.5元".
                    holder.setText(R.id.live_dialog_gv_item_price, "价值:" + (item.getPrice2RMB().longValue()) / 100f + "元");
                    holder.getView(R.id.live_dialog_gv_item_count).setVisibility(View.GONE);
                    holder.getView(R.id.live_dialog_gv_item_continue).setVisibility(View.GONE);
                }

                // 礼物名称
                holder.getView(R.id.live_dialog_gv_item_name).setVisibility(View.VISIBLE);
                holder.setText(R.id.live_dialog_gv_item_name, item.getName());

                // 标志位
                if (item.getMarkType() == 0) {
                    // markType 0 hides the marker. Any other value shows it and loads markImg with
                    // the same cached-or-load rule as the icon.
                    holder.getView(R.id.live_dialog_gv_item_marker).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.live_dialog_gv_item_marker).setVisibility(View.VISIBLE);
                    if (MelritiaApplication.getInstance().diskCache.get(item.getMarkImg()) != null) {
                        holder.setImageBitmap(R.id.live_dialog_gv_item_marker, MelritiaApplication.getInstance().diskCache.get(item.getMarkImg()));
                    } else {
                        holder.displayImage(R.id.live_dialog_gv_item_marker, item.getMarkImg(), displayOptions, ImageLoader.getInstance(), GiftContentFragment.this);
                    }
                }
            }
        };

        // Only the first page starts with its first cell highlighted, which matches the page-0
        // entry that rebuildPages puts in selectedGifts.
        if (num == 0) {
            adapter.setSelectedPosition(0);// 设置当前位置
            gridView.setAdapter(adapter);// 设置适配器
        } else {
            gridView.setAdapter(adapter);// 设置适配器
        }
        gridAdapters.add(adapter);

        // The listener reads the same slice the adapter shows, so position maps to the gift in the
        // clicked cell.
        final List<Gift> clickGifts = pageGifts;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For an ordinary gift: store it under currentPage, tell the hooks the count is 1,
                // then move the highlight. notifyDataSetInvalidated rebinds every cell, so the old
                // highlight is cleared.
                if ("1000000".equals(clickGifts.get(position).getGiftId())) {
                    onPacketClicked();
                } else {
                    // 记录选中的礼物
                    selectedGifts.put(currentPage, clickGifts.get(position));
                    onGiftChanged(tabPosition, clickGifts.get(position));
                    onSendCountChanged(1);// 默认选择当前礼物发送1个
                    onSelectionNotified("1");
                    itemSelected = false;
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetInvalidated();
                    onSelectionChanged(true);
                }
            }
        });
        return itemView;
    }

    /** 是否显示失败界面 */
    private void updateFailView() {
        // When loadFailed is set, the failure text replaces the pager. Otherwise the pager is
        // shown and the failure text hidden.
        if (loadFailed) {
            pager.setVisibility(View.GONE);
            loadFailView.setVisibility(View.VISIBLE);
        } else {
            pager.setVisibility(View.VISIBLE);
            loadFailView.setVisibility(View.GONE);
        }
    }

    /** 重新构建 */
    private void rebuildPages() {
        // The page count is size divided by pageSize, rounded up: 23 gifts give 2 full pages plus
        // a remainder of 3, so 3 pages; 20 give 2; 0 give no pages.
        List<View> newPageViews = new ArrayList<View>();
        int size = gifts.size();
        int pageCount = size / pageSize;
        if ((size % pageSize) > 0) {
            pageCount++;
        }

        // Cleared before createPage runs, because createPage appends, so gridAdapters stays
        // aligned with the new pages.
        gridAdapters.clear();// 清空移除的view中的gridview list
        for (int j = 0; j < pageCount; j++) {
            View page = createPage(j);
            newPageViews.add(page);
        }
        // 移除原来数据
        for (int i = 0; i < pageViews.size(); i++) {
            // Each old position is handed to destroyItem before the new view list is set on the
            // adapter.
            pagerAdapter.destroyItem(pager, i, "");
        }
        pageViews = newPageViews;
        pagerAdapter.setViews(pageViews);

        // Selections from the old pages are dropped. When gifts is non-empty, page 0 records the
        // first gift, matching the highlight createPage set.
        selectedGifts.clear();
        if (gifts.size() > 0) {
            // 默认选中第一个
            selectedGifts.put(0, gifts.get(0));
            onGiftChanged(tabPosition, gifts.get(0));
            onSelectionChanged(true);
        }

        // 礼物大于10个进行小点构建
        if (pageCount > 1) {
            // Dots appear only when there is more than one page. Otherwise the container is
            // emptied so dots from an earlier list do not remain.
            buildDots(dotViews, pageCount, pointLayout);
        } else {
            dotViews.clear();
            pointLayout.removeAllViews();
        }
    }

    /** 重新获取 */
    public void retry() {
        // Shows the spinner and calls loadGifts, which is empty here. onGiftsLoaded hides the
        // spinner when data arrives.
        showProgress(true);
        loadGifts();
    }

    /**
     * Hook, empty in this class. It receives tabPosition as its first argument. From
     * onPageSelected the gift is null for a page with no recorded selection, because
     * SparseArray.get returns null for a missing key.
     */
    void onGiftChanged(int giftId, Gift gift) {
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingComplete(String imgUrl, View view, Bitmap bitmap) {
        // Stores each finished bitmap under its URL, which convert checks before asking
        // ImageLoader.
        MelritiaApplication.getInstance().diskCache.put(imgUrl, bitmap);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason e) {
    }

    /** 加载完成 */
    public void onGiftsLoaded(List<Gift> gifts, int level) {
        // A null or empty list leaves the current gifts, pages and loadFailed as they were.
        // updateFailView runs in either case.
        showProgress(false);
        if (gifts != null && gifts.size() > 0) {
            this.gifts = gifts;
            loadFailed = false;
            rebuildPages();
        }
        updateFailView();
    }

    /** 构建小点 */
    public void buildDots(List<WeakReference<ImageView>> dots, int size, LinearLayout p) {
        // Old dots are removed first. Each dot is 10x10 px with weight 1 and a 10 px right margin.
        // The first is white and the rest black, which matches page 0 after a rebuild.
        dots.clear();
        p.removeAllViews();
        // 构建小点
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(10, 10);
            imageLayoutParam.weight = 1;
            imageLayoutParam.rightMargin = 10;
            imageLayoutParam.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(imageLayoutParam);
            if (i == 0) {
                imageView.setImageResource(R.drawable.guide_dot_white);
            } else {
                imageView.setImageResource(R.drawable.guide_dot_black);
            }
            dots.add(i, new WeakReference<ImageView>(imageView));
            // 计算布局占用宽度
            int wpx = CollectionUtil.dpToPx(getContext(), 16 * dots.size());
            ViewGroup.LayoutParams params = p.getLayoutParams();
            params.width = wpx;
            p.setLayoutParams(params);

            // The list holds only weak references, but pointLayout keeps each ImageView strongly
            // once it is added.
            p.addView(dots.get(i).get());// 加入到滚动面板上
        }
    }

    /** 加载时 */
    void onSelectionChanged(boolean loading) {
    }

    /** 重置 */
    public void resetSelection() {
        // Clears the flag and, when actionText is set, restores its gray border and gray text
        // color.
        itemSelected = false;
        if (actionText != null) {
            this.actionText.setBackgroundResource(R.drawable.frame_gray2_r2);
            actionText.setTextColor(Color.parseColor("#B1B5B6"));
        }
    }

    /**
     * 标签页选中
     * @param tabPosition
     */
    public void onTabSelected(int tabPosition) {
        // Invalidates every page adapter, so each grid rebinds its cells.
        notifyAdapters();
    }

    /** 绑定视图 */
    public void bindViews(View v) {
        loadFailView = (TextView) v.findViewById(R.id.live_dialog_load_fail);
        loadFailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries only in the failure state. Otherwise the click is only logged.
                Logger.log(new Object[] {"ifLoadFail",loadFailed});
                if (loadFailed) {
                    retry();
                }
            }
        });
        progressBar2 = v.findViewById(R.id.mProgressBar);
        pointLayout = (LinearLayout) v.findViewById(R.id.top_pager_point);

        // 初始化viewPager内容
        pager = (InterceptViewPager) v.findViewById(R.id.pager);
        // The adapter starts with the pageViews list from the field initializer. rebuildPages
        // later hands it a new list through setViews.
        pagerAdapter = new ViewListPagerAdapter(pageViews);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager states: 2 is settling, 0 is idle. Settling clears dragging. Reaching
                // idle with dragging still true means a drag ended without settling on another
                // page, that is, a swipe past the first or last page. That case logs a direction
                // chosen by currentPage and returns with dragging left true. Any other state sets
                // dragging back to true.
                if (state == 2) {
                    dragging = false;
                } else {
                    if (state == 0 && dragging) {
                        // 滑动到头尾
                        if (dotViews.size() > 0) {
                            // 往左滑头部
                            if (currentPage == 0) {
                                Logger.log(new Object[] {"向左滑"});
                            }
                            // 往右滑尾部
                            else {
                                Logger.log(new Object[] {"向右滑"});
                            }
                            return;
                        }
                        return;
                    }
                    dragging = true;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // 记录当前页码
                currentPage = arg0;
                // 设置小点颜色
                for (int i = 0; i < dotViews.size(); i++) {
                    // The modulo keeps the index in range. With 3 dots and page 1, dot 1 turns
                    // white and dots 0 and 2 turn black.
                    dotViews.get(arg0 % dotViews.size()).get().setImageResource(R.drawable.guide_dot_white);
                    if (arg0 % dotViews.size() != i) {
                        dotViews.get(i).get().setImageResource(R.drawable.guide_dot_black);
                    }
                }

                // 通知礼物页变化
                onGiftChanged(tabPosition, selectedGifts.get(currentPage));
            }
        });
    }

    /**
     * 选中通知
     * @param currentGiftCount
     */
    void onSelectionNotified(String currentGiftCount) {
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }

    /** 刷新所有礼物适配器 */
    public void notifyAdapters() {
        // Each adapter rebinds its cells and reapplies the selected or unselected styling.
        for (SelectableListAdapter<Gift> adapter : gridAdapters) {
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Hooks below are empty in this class and do nothing unless overridden.
     */
    void onSendCountChanged(int counts) {
    }

    /** 点击红包 */
    void onPacketClicked() {
    }

    void loadGifts() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, because rebuildPages clears and fills it.
        gridAdapters = new ArrayList<SelectableListAdapter<Gift>>();
        uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        continueText = getContext().getString(R.string.gift_continue);
        itemSelected = false;
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_chattype_add).showImageForEmptyUri(R.drawable.icon_chattype_add).showImageOnFail(R.drawable.icon_chattype_add).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // getArguments must be non-null, so arguments need to be set before the fragment is
        // created.
        tabPosition = getArguments().getInt("tabPosition", 0);
        int type = getArguments().getInt("type", 0);
        // 从数据库获取
        gifts = new GiftDao(getActivity()).getGifts(false, type);
        // A null or empty database result marks the failure state and substitutes an empty list,
        // so rebuildPages builds no pages.
        if (gifts == null || gifts.size() < 1) {
            loadFailed = true;
            gifts = new ArrayList<Gift>();
        } else {
            loadFailed = false;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_gift_fragment, container, false);
        // bindViews must run before rebuildPages, which uses pager, pagerAdapter and pointLayout.
        bindViews(view);
        rebuildPages();
        updateFailView();
        return view;
    }

    @Override
    public void showProgress(final boolean show) {
        try {
            if (progressBar2 != null) {
                // On API 13 and above, the spinner fades its alpha over the system short animation
                // time, with visibility set both at the start and in onAnimationEnd. Any exception
                // is printed and ignored.
                if (android.os.Build.VERSION.SDK_INT >= 13) {
                    int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
                    progressBar2.setVisibility(show ? View.VISIBLE : View.GONE);
                    progressBar2.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressBar2.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
                } else {
                    progressBar2.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
