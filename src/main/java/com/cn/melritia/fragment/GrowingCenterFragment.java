/*
 * Shows users' level upgrades as one tall scene: a top picture row, a run of middle rows with one
 * user each, and a bottom row holding the last ten entries. onViewCreated starts loadGrowingList.
 * Its callback pads the fetched list to at least ten entries, rebuilds the mid-row position sets
 * and hands the list to a MultiLayoutAdapter. The adapter's getLayoutIndex picks each row's layout
 * from those sets, and convert sends rows to the top artwork code, bindMidItem or bindBottomItem.
 * Artwork comes through loadBitmap from an application-wide cache, and each user's swing animation
 * is kept so recycled rows keep their timing. For centerType 1 with certain levels no request is
 * made and the empty view shows a tip instead.
 */
package com.cn.melritia.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.LevelHistUserVo;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.BitmapUtil;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.Reflect2LevelUserUtils;
import com.cn.melritia.util.SpannableUtil;
import com.cn.melritia.util.cache.BitmapMemoryCache;
import com.cn.nineshowslibrary.adapter.MultiLayoutAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrowingCenterFragment extends YFragmentV4 {
    /**
     * The six view-type constants double as indexes into layoutIds, so their order (top, mid 1 to
     * 4, bottom) must match the order of the layouts listed there.
     */
    private final int viewTypeTop = 0;
    private final int viewTypeMid1 = 1;
    private final int viewTypeMid2 = 2;
    private final int viewTypeMid3 = 3;
    private final int viewTypeMid4 = 4;
    private final int viewTypeBottom = 5;
    private PullToRefreshListView listView;
    private MultiLayoutAdapter<LevelHistUserVo> adapter;
    /**
     * Each set stores list positions as both key and value; only a key's presence matters, since
     * getLayoutIndex compares get(position, -1) with -1. resetPositionIndexes refills them on
     * every successful load.
     */
    private SparseIntArray mid1Indexes;
    private SparseIntArray mid2Indexes;
    private SparseIntArray mid3Indexes;
    private long lastRefreshTime = 0L;
    private DisplayImageOptions avatarOptions;
    private BitmapMemoryCache bitmapCache;
    /**
     * Starts empty, so getCount returns zero before the first response; a successful load replaces
     * the whole reference rather than editing it.
     */
    private List<LevelHistUserVo> userList = new ArrayList<>();
    private int[] layoutIds = new int[]{R.layout.lv_item_growing_center_top, R.layout.lv_item_growing_center_mid_1,
            R.layout.lv_item_growing_center_mid_2, R.layout.lv_item_growing_center_mid_3,
            R.layout.lv_item_growing_center_mid_4, R.layout.lv_item_growing_center_bottom
    };
    private String userId;
    /**
     * Value 1 turns on the level test in loadGrowingList and updateEmptyView; whether it equals 2
     * is the flag passed to every avatar and name bind.
     */
    private int centerType;
    private String userLevel;
    private LinearLayout notDataLayout;
    private TextView notDataTip;
    /**
     * Keys into the shared bitmap cache, each paired with one drawable in the loadBitmap calls
     * below; a key must stay with the same drawable or a row would be given another row's cached
     * picture.
     */
    private final String topImage4CacheKey = "growingCenter_cacheKey_top_4";
    private final String topImage3CacheKey = "growingCenter_cacheKey_top_3";
    private final String topImage2CacheKey = "growingCenter_cacheKey_top_2";
    private final String topImage1CacheKey = "growingCenter_cacheKey_top_1";
    private final String mid1CacheKey = "growingCenter_cacheKey_mid_1";
    private final String mid2CacheKey = "growingCenter_cacheKey_mid_2";
    private final String mid3CacheKey = "growingCenter_cacheKey_mid_3";
    private final String mid4CacheKey = "growingCenter_cacheKey_mid_4";
    private final String bottomCacheKey = "growingCenter_cacheKey_bottom";
    private final String topBgCacheKey = "growingCenter_cacheKey_top_bg";
    private final String midBgCacheKey = "growingCenter_cacheKey_mid_bg";
    private final String bottomBgCacheKey = "growingCenter_cacheKey_bottom_bg";
    /**
     * One swing animation per user, created on first bind and reused on later binds; onDestroyView
     * cancels the started ones but keeps the map.
     */
    private HashMap<LevelHistUserVo, Animation> animationCache;

    /**
     * Puts the three values into the arguments Bundle, which the platform restores when it
     * recreates the fragment; onCreate reads them back under the same keys.
     */
    public static GrowingCenterFragment newInstance(String userId, int centerType, String userLevel) {
        GrowingCenterFragment fragment = new GrowingCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putInt("centerType", centerType);
        bundle.putString("userLevel", userLevel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Avatars show the default user icon while loading, for an empty URL and on failure, are
     * cached in memory and on disk, are decoded as RGB_565 and are drawn as circles. This must run
     * before any row binds, since every loadImage call passes these options.
     */
    private void initImageOptions() {
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
                .build();
    }

    /**
     * Fills the single bottom row from the last ten list entries: top10 is the final element and
     * top1 the tenth from the end, so with 14 users top1 is index 4 and top10 is index 13. At
     * least ten entries are needed, which the padding in loadGrowingList supplies.
     */
    private void bindBottomItem(ViewHolder holder) {
        holder.setBackground(R.id.growing_item_bottom_layout, new BitmapDrawable(
                loadBitmap(R.drawable.growing_center_bottom_bg, bottomBgCacheKey)));
        holder.setImageBitmap(R.id.growing_item_bottom_image, loadBitmap(R.drawable.growing_center_bottom, bottomCacheKey));

        LevelHistUserVo top10 = userList.get(userList.size() - 1);
        LevelHistUserVo top9 = userList.get(userList.size() - 2);
        LevelHistUserVo top8 = userList.get(userList.size() - 3);
        LevelHistUserVo top7 = userList.get(userList.size() - 4);
        LevelHistUserVo top6 = userList.get(userList.size() - 5);
        LevelHistUserVo top5 = userList.get(userList.size() - 6);
        LevelHistUserVo top4 = userList.get(userList.size() - 7);
        LevelHistUserVo top3 = userList.get(userList.size() - 8);
        LevelHistUserVo top2 = userList.get(userList.size() - 9);
        LevelHistUserVo top1 = userList.get(userList.size() - 10);
        // A cloud is hidden when its entry's user id is empty, so padding entries without an id
        // leave their slots invisible.
        holder.getView(R.id.growing_item_bottom_cloud10).setVisibility(StringUtils.isEmpty(top10.getUserId()) ? View.GONE : View.VISIBLE);
        holder.getView(R.id.growing_item_bottom_cloud9).setVisibility(StringUtils.isEmpty(top9.getUserId()) ? View.GONE : View.VISIBLE);
        holder.getView(R.id.growing_item_bottom_cloud8).setVisibility(StringUtils.isEmpty(top8.getUserId()) ? View.GONE : View.VISIBLE);
        holder.getView(R.id.growing_item_bottom_cloud7).setVisibility(StringUtils.isEmpty(top7.getUserId()) ? View.GONE : View.VISIBLE);
        holder.getView(R.id.growing_item_bottom_cloud6).setVisibility(StringUtils.isEmpty(top6.getUserId()) ? View.GONE : View.VISIBLE);
        holder.getView(R.id.growing_item_bottom_cloud5).setVisibility(StringUtils.isEmpty(top5.getUserId()) ? View.GONE : View.VISIBLE);
        holder.getView(R.id.growing_item_bottom_cloud4).setVisibility(StringUtils.isEmpty(top4.getUserId()) ? View.GONE : View.VISIBLE);
        holder.getView(R.id.growing_item_bottom_cloud3).setVisibility(StringUtils.isEmpty(top3.getUserId()) ? View.GONE : View.VISIBLE);
        holder.getView(R.id.growing_item_bottom_cloud2).setVisibility(StringUtils.isEmpty(top2.getUserId()) ? View.GONE : View.VISIBLE);
        holder.getView(R.id.growing_item_bottom_cloud1).setVisibility(StringUtils.isEmpty(top1.getUserId()) ? View.GONE : View.VISIBLE);

        // Avatar, name, level and date for each entry go to the slot with the same number.
        holder.loadImage(R.id.layout_bottom_cloud_avatar10, top10.getAvatar(), avatarOptions, ImageLoader.getInstance(), 2 == centerType);
        holder.loadImage(R.id.layout_bottom_cloud_avatar9, top9.getAvatar(), avatarOptions, ImageLoader.getInstance(), 2 == centerType);
        holder.loadImage(R.id.layout_bottom_cloud_avatar8, top8.getAvatar(), avatarOptions, ImageLoader.getInstance(), 2 == centerType);
        holder.loadImage(R.id.layout_bottom_cloud_avatar7, top7.getAvatar(), avatarOptions, ImageLoader.getInstance(), 2 == centerType);
        holder.loadImage(R.id.layout_bottom_cloud_avatar6, top6.getAvatar(), avatarOptions, ImageLoader.getInstance(), 2 == centerType);
        holder.loadImage(R.id.layout_bottom_cloud_avatar5, top5.getAvatar(), avatarOptions, ImageLoader.getInstance(), 2 == centerType);
        holder.loadImage(R.id.layout_bottom_cloud_avatar4, top4.getAvatar(), avatarOptions, ImageLoader.getInstance(), 2 == centerType);
        holder.loadImage(R.id.layout_bottom_cloud_avatar3, top3.getAvatar(), avatarOptions, ImageLoader.getInstance(), 2 == centerType);
        holder.loadImage(R.id.layout_bottom_cloud_avatar2, top2.getAvatar(), avatarOptions, ImageLoader.getInstance(), 2 == centerType);
        holder.loadImage(R.id.layout_bottom_cloud_avatar1, top1.getAvatar(), avatarOptions, ImageLoader.getInstance(), 2 == centerType);

        holder.setNameText(R.id.layout_bottom_cloud_name10, top10.getNickName(), 2 == centerType);
        holder.setNameText(R.id.layout_bottom_cloud_name9, top9.getNickName(), 2 == centerType);
        holder.setNameText(R.id.layout_bottom_cloud_name8, top8.getNickName(), 2 == centerType);
        holder.setNameText(R.id.layout_bottom_cloud_name7, top7.getNickName(), 2 == centerType);
        holder.setNameText(R.id.layout_bottom_cloud_name6, top6.getNickName(), 2 == centerType);
        holder.setNameText(R.id.layout_bottom_cloud_name5, top5.getNickName(), 2 == centerType);
        holder.setNameText(R.id.layout_bottom_cloud_name4, top4.getNickName(), 2 == centerType);
        holder.setNameText(R.id.layout_bottom_cloud_name3, top3.getNickName(), 2 == centerType);
        holder.setNameText(R.id.layout_bottom_cloud_name2, top2.getNickName(), 2 == centerType);
        holder.setNameText(R.id.layout_bottom_cloud_name1, top1.getNickName(), 2 == centerType);

        holder.setText(R.id.layout_bottom_cloud_level10, Reflect2LevelUserUtils.getSmiledText(getContext(), top10.getUserLevel()));
        holder.setText(R.id.layout_bottom_cloud_level9, Reflect2LevelUserUtils.getSmiledText(getContext(), top9.getUserLevel()));
        holder.setText(R.id.layout_bottom_cloud_level8, Reflect2LevelUserUtils.getSmiledText(getContext(), top8.getUserLevel()));
        holder.setText(R.id.layout_bottom_cloud_level7, Reflect2LevelUserUtils.getSmiledText(getContext(), top7.getUserLevel()));
        holder.setText(R.id.layout_bottom_cloud_level6, Reflect2LevelUserUtils.getSmiledText(getContext(), top6.getUserLevel()));
        holder.setText(R.id.layout_bottom_cloud_level5, Reflect2LevelUserUtils.getSmiledText(getContext(), top5.getUserLevel()));
        holder.setText(R.id.layout_bottom_cloud_level4, Reflect2LevelUserUtils.getSmiledText(getContext(), top4.getUserLevel()));
        holder.setText(R.id.layout_bottom_cloud_level3, Reflect2LevelUserUtils.getSmiledText(getContext(), top3.getUserLevel()));
        holder.setText(R.id.layout_bottom_cloud_level2, Reflect2LevelUserUtils.getSmiledText(getContext(), top2.getUserLevel()));
        holder.setText(R.id.layout_bottom_cloud_level1, Reflect2LevelUserUtils.getSmiledText(getContext(), top1.getUserLevel()));

        // Each date is the upgrade time run through DateUtil.formatTime and inserted into the
        // growing_update format string.
        holder.setText(R.id.layout_bottom_cloud_date10, String.format(getString(R.string.growing_update),
                DateUtil.formatTime(top10.getUpgradeTime())));
        holder.setText(R.id.layout_bottom_cloud_date9, String.format(getString(R.string.growing_update),
                DateUtil.formatTime(top9.getUpgradeTime())));
        holder.setText(R.id.layout_bottom_cloud_date8, String.format(getString(R.string.growing_update),
                DateUtil.formatTime(top8.getUpgradeTime())));
        holder.setText(R.id.layout_bottom_cloud_date7, String.format(getString(R.string.growing_update),
                DateUtil.formatTime(top7.getUpgradeTime())));
        holder.setText(R.id.layout_bottom_cloud_date6, String.format(getString(R.string.growing_update),
                DateUtil.formatTime(top6.getUpgradeTime())));
        holder.setText(R.id.layout_bottom_cloud_date5, String.format(getString(R.string.growing_update),
                DateUtil.formatTime(top5.getUpgradeTime())));
        holder.setText(R.id.layout_bottom_cloud_date4, String.format(getString(R.string.growing_update),
                DateUtil.formatTime(top4.getUpgradeTime())));
        holder.setText(R.id.layout_bottom_cloud_date3, String.format(getString(R.string.growing_update),
                DateUtil.formatTime(top3.getUpgradeTime())));
        holder.setText(R.id.layout_bottom_cloud_date2, String.format(getString(R.string.growing_update),
                DateUtil.formatTime(top2.getUpgradeTime())));
        holder.setText(R.id.layout_bottom_cloud_date1, String.format(getString(R.string.growing_update),
                DateUtil.formatTime(top1.getUpgradeTime())));
    }

    /**
     * Draws one middle row for user, with resId and cacheKey choosing which of the four mid
     * artworks appears. If the inflated layout has no peach view, the method returns before
     * binding anything else.
     */
    private void bindMidItem(ViewHolder holder, LevelHistUserVo user, int resId, String cacheKey) {
        ImageView peach = (ImageView) holder.getView(R.id.growing_item_mid_peach);
        if (peach == null) {
            return;
        }
        // Reusing the user's animation keeps its random start offset, so a row does not change
        // timing when it scrolls away and back.
        Animation animation = animationCache.get(user);
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.peach_swing);
            // The delay is 20 plus a random value below 40, giving 20 up to just under 60 ms,
            // which staggers the swings of neighbouring rows.
            animation.setStartOffset((long) (20.0 + Math.random() * 20 * 2));
            animationCache.put(user, animation);
        }
        peach.setAnimation(animation);
        // Rebinding a recycled row reattaches the running cached animation without restarting it;
        // one cancelled with an earlier view is started again.
        if (!animation.hasStarted() || animation.hasEnded()) {
            animation.start();
        }

        // The background and the row artwork come from the shared cache, so every middle row
        // reuses the same decoded bitmaps.
        holder.setBackground(R.id.growing_item_mid_layout, new BitmapDrawable(loadBitmap(R.drawable.growing_center_mid_bg, midBgCacheKey)));
        holder.setImageBitmap(R.id.growing_item_mid_image, loadBitmap(resId, cacheKey));
        holder.loadImage(R.id.layout_cloud_avatar, user.getAvatar(), avatarOptions, ImageLoader.getInstance(), 2 == centerType);
        holder.setNameText(R.id.layout_cloud_name, user.getNickName(), 2 == centerType);
        holder.setText(R.id.layout_cloud_level, Reflect2LevelUserUtils.getSmiledText(getContext(), user.getUserLevel()));
        holder.setText(R.id.layout_cloud_rank, SpannableUtil.toSpanned(String.format(getString(R.string.growing_rank),
                String.valueOf(user.getRank()))));
        holder.setText(R.id.layout_cloud_date, String.format(getString(R.string.growing_update),
                DateUtil.formatTime(user.getUpgradeTime())));
    }

    /**
     * When centerType is 1 and the level is shorter than three characters or exactly V10 (for
     * example "V9"), this is the same test that makes loadGrowingList skip its request, and the
     * layout is shown with the growing_dialog_tv tip. Otherwise it shows the no-data text. Note
     * that a false isShowNotDataLayout means the layout is shown.
     */
    private void updateEmptyView() {
        boolean isShowNotDataLayout = true;
        if (1 == centerType &&
                (3 > userLevel.length() || "V10".equals(userLevel))) {
            isShowNotDataLayout = false;
            notDataTip.setText(getContext().getString(R.string.growing_dialog_tv));
        } else {
            notDataTip.setText(getContext().getString(R.string.empty_noData));
        }
        // A successful load leaves at least ten entries, so outside the level case the layout
        // stays visible only before the first answer or after a failed or rejected one.
        notDataLayout.setVisibility((userList.size() < 1 || !isShowNotDataLayout) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds four fixed-size layout params for the top picture, all 375 dp wide and 291, 280,
     * 276.5 and 273.5 dp high. It then attaches an adapter whose row count, layout choice and
     * binding all read userList and the mid position sets.
     */
    private void initListView(View view) {
        final RelativeLayout.LayoutParams topImageLayoutParams4 = new RelativeLayout.LayoutParams(
                CollectionUtil.dip2px(getActivity(), 375), CollectionUtil.dip2px(getActivity(), 280));
        final RelativeLayout.LayoutParams topImageLayoutParams3 = new RelativeLayout.LayoutParams(
                CollectionUtil.dip2px(getActivity(), 375), CollectionUtil.dip2px(getActivity(), 276.5f));
        final RelativeLayout.LayoutParams topImageLayoutParams2 = new RelativeLayout.LayoutParams(
                CollectionUtil.dip2px(getActivity(), 375), CollectionUtil.dip2px(getActivity(), 273.5f));
        final RelativeLayout.LayoutParams topImageLayoutParams1 = new RelativeLayout.LayoutParams(
                CollectionUtil.dip2px(getActivity(), 375), CollectionUtil.dip2px(getActivity(), 291));
        // The same param objects are reused each time the top row is bound; each one only centres
        // the image horizontally.
        topImageLayoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.growing_item_top_layout);
        topImageLayoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.growing_item_top_layout);
        topImageLayoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.growing_item_top_layout);
        topImageLayoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.growing_item_top_layout);

        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter = new MultiLayoutAdapter<LevelHistUserVo>(getActivity(), userList, layoutIds) {
            @Override
            public int getLayoutIndex(int position) {
                // With n = size - 10, position 0 is the top row, positions 1 to n are middle rows
                // and anything above n is the bottom row; getCount makes n + 1 the last position.
                // Example: 14 users give n = 4, so position 5 is the bottom row.
                int startBottomItemPosition = userList.size() - 10;
                if (0 == position) {
                    return viewTypeTop;
                } else if (position > startBottomItemPosition) {
                    return viewTypeBottom;
                } else if (position <= startBottomItemPosition && -1 != mid1Indexes.get(position, -1)) {
                    return viewTypeMid1;
                } else if (position <= startBottomItemPosition && -1 != mid2Indexes.get(position, -1)) {
                    return viewTypeMid2;
                } else if (position <= startBottomItemPosition && -1 != mid3Indexes.get(position, -1)) {
                    return viewTypeMid3;
                } else {
                    return viewTypeMid4;
                }
            }

            @Override
            public void convert(ViewHolder holder, LevelHistUserVo item) {
                switch (getItemViewType(holder.getPosition())) {
                    case viewTypeTop:
                        ImageView toping = (ImageView) holder.getView(R.id.growing_item_top_image);
                        holder.setBackground(R.id.growing_item_top_layout, new BitmapDrawable(loadBitmap(R.drawable.growing_center_top_bg, topBgCacheKey)));
                        // The top artwork follows n % 4, where n = size - 10, which fixes the kind
                        // of middle row just beneath it: remainders 0, 1, 2 and 3 put mid 4, 1, 2
                        // and 3 at position 1, and the top image with the same number is used.
                        // Example: 15 users give n = 5, remainder 1, so position 1 is mid 1 and
                        // top_1 is shown with the 280 dp params.
                        if (0 == (userList.size() - 10) % 4) {
                            toping.setLayoutParams(topImageLayoutParams1);
                            holder.setImageBitmap(R.id.growing_item_top_image, loadBitmap(R.drawable.growing_center_top_4, topImage4CacheKey));
                        } else if (1 == (userList.size() - 10) % 4) {
                            toping.setLayoutParams(topImageLayoutParams4);
                            holder.setImageBitmap(R.id.growing_item_top_image, loadBitmap(R.drawable.growing_center_top_1, topImage1CacheKey));
                        } else if (2 == (userList.size() - 10) % 4) {
                            toping.setLayoutParams(topImageLayoutParams3);
                            holder.setImageBitmap(R.id.growing_item_top_image, loadBitmap(R.drawable.growing_center_top_2, topImage2CacheKey));
                        } else {
                            toping.setLayoutParams(topImageLayoutParams2);
                            holder.setImageBitmap(R.id.growing_item_top_image, loadBitmap(R.drawable.growing_center_top_3, topImage3CacheKey));
                        }
                        break;
                    case viewTypeMid1:
                        // The user drawn is the entry just before the first list entry equal to
                        // item, not item itself.
                        bindMidItem(holder, userList.get(userList.indexOf(item) - 1), R.drawable.growing_center_mid_1, mid1CacheKey);
                        break;
                    case viewTypeMid2:
                        bindMidItem(holder, userList.get(userList.indexOf(item) - 1), R.drawable.growing_center_mid_2, mid2CacheKey);
                        break;
                    case viewTypeMid3:
                        bindMidItem(holder, userList.get(userList.indexOf(item) - 1), R.drawable.growing_center_mid_3, mid3CacheKey);
                        break;
                    case viewTypeMid4:
                        bindMidItem(holder, userList.get(userList.indexOf(item) - 1), R.drawable.growing_center_mid_4, mid4CacheKey);
                        break;
                    case viewTypeBottom:
                        // The bottom row ignores item and reads the last ten entries straight from
                        // userList.
                        bindBottomItem(holder);
                        break;
                }
            }

            @Override
            public int getCount() {
                // One top row, one row per user beyond the last ten, and one bottom row for those
                // ten. Example: 14 users give 6 rows. No rows before the first load (empty list).
                return Math.max(0, userList.size() - 10 + 2);
            }
        });
        // This mode turns pulling off; the pull-down listener below still holds the path that
        // stamps the label, records the time and reloads.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label shows the current date and time in abbreviated form, formatted for the
                // activity's locale.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                lastRefreshTime = System.currentTimeMillis();
                loadGrowingList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    // Marks the list positions drawn with the mid_1, mid_2 and mid_3 layouts; the rest use mid_4.
    private void resetPositionIndexes() {
        // Clearing first matters, because the list length can change between loads, and that
        // shifts every middle position.
        mid1Indexes.clear();
        mid2Indexes.clear();
        mid3Indexes.clear();
        int userCount = userList.size();
        // loopCount is n / 4 rounded up, for n = size - 10: one pass for each group of four middle
        // rows, counted upward from the bottom row. Example: 15 users give n = 5 and two passes:
        // mid 1 at 5 and 1, mid 2 at 4 and 0, mid 3 at 3 and -1, which leaves 2 for mid 4. Keys at
        // 0 or below are never looked up.
        int loopCount = 0 == (userCount - 10) % 4 ? (userCount - 10) / 4 : (userCount - 10) / 4 + 1;
        for (int index = 0; index < loopCount; index++) {
            mid1Indexes.put(userCount - 10 - index * 4, userCount - 10 - index * 4);
            mid2Indexes.put(userCount - 11 - index * 4, userCount - 11 - index * 4);
            mid3Indexes.put(userCount - 12 - index * 4, userCount - 12 - index * 4);
        }
    }

    /**
     * Finds the empty-state views; tapping the image retries the load. The layout starts hidden,
     * but onCreateView calls updateEmptyView right after, which shows it while the list is still
     * empty.
     */
    private void initEmptyView(View view) {
        notDataLayout = (LinearLayout) view.findViewById(R.id.notData_layout);
        ImageView notDataImage = (ImageView) view.findViewById(R.id.notData_image);
        notDataTip = (TextView) view.findViewById(R.id.notData_tip);
        notDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGrowingList();
            }
        });
        notDataImage.setImageBitmap(getResBitmap(R.drawable.ic_not_data_sorrowful));
        notDataTip.setText(getString(R.string.empty_noData));
        notDataLayout.setVisibility(View.GONE);
    }

    /**
     * Makes no request at all under the same centerType 1 level test as updateEmptyView. Otherwise
     * it shows progress and asks ApiClient for the growth list of userId, and both callbacks
     * finish through onRefreshViewComplete.
     */
    private void loadGrowingList() {
        if (1 == centerType && (3 > userLevel.length() || "V10".equals(userLevel))) {
            return;
        }
        showProgress(true);
        ApiClient.getInstance(getActivity()).requestGrowth(centerType, userId, new ResponseCallback() {
            @Override
            public void onSuccess(Object... obj) {
                try {
                    // Called first so that progress ends even if parsing throws; any exception in
                    // this block is only logged, and the previous list stays on screen.
                    onRefreshViewComplete();
                    Result localResult = (Result) JsonUtil.parseJSonObject(Result.class, (String) obj[0]);
                    if (null != localResult) {
                        // Status 0 means the users are parsed from the response's "list" field;
                        // any other status shows the response's decr text as a toast and keeps the
                        // old list.
                        if (0 == localResult.status) {
                            List<JsonParseInterface> userList = JsonUtil.parseJSonList(LevelHistUserVo.class,
                                    (String) obj[0], "list");
                            if (null != userList) {
                                // The layout always needs at least ten entries; pad the front with empty V0 users.
                                if (userList.size() < 10) {
                                    // One empty instance fills every missing slot. With 7 users,
                                    // three references to the same V0 object go to the front, and
                                    // the real users keep their order at indexes 3 to 9.
                                    LevelHistUserVo user = new LevelHistUserVo();
                                    user.setUserLevel("V0");
                                    while (userList.size() < 10) {
                                        userList.add(0, user);
                                    }
                                }
                                // The local list hides the field, hence the qualified assignment;
                                // the cast through Object retypes the parsed JsonParseInterface
                                // list for the adapter.
                                GrowingCenterFragment.this.userList = (List<LevelHistUserVo>) (Object) userList;
                                // Indexes must be rebuilt before setData, because the redraw calls
                                // getLayoutIndex, which reads them.
                                resetPositionIndexes();
                                adapter.setData(GrowingCenterFragment.this.userList);
                                // With at least ten entries now present, and the level case having
                                // returned earlier, this always hides the empty view.
                                updateEmptyView();
                            }
                        } else {
                            showToast(localResult.decr);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                // On failure only progress and refresh state are reset; the list and the empty
                // view keep their current state.
                onRefreshViewComplete();
            }
        });
    }

    /**
     * Returns the decoded drawable for cacheKey from the application-wide cache, reading and
     * decoding the raw resource on a miss and storing the result. On out-of-memory or any other
     * error it logs and returns null without caching anything, so the next call tries again.
     */
    public Bitmap loadBitmap(int resId, String cacheKey) {
        Bitmap bitmap = bitmapCache.get(cacheKey);
        if (bitmap == null) {
            try {
                bitmap = BitmapUtil.readBitmap(getResources().openRawResource(resId));
                bitmapCache.put(cacheKey, bitmap);
            } catch (OutOfMemoryError e) {
                Logger.e(e.getMessage());
                bitmap = null;
            } catch (Exception e) {
                Logger.e(e.getMessage());
                bitmap = null;
            }
        }
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString("userId");
        centerType = getArguments().getInt("centerType");
        // Defaulting to an empty string lets the length and equality tests on userLevel run
        // without a null check; an empty level counts as shorter than three characters.
        userLevel = getArguments().getString("userLevel") == null ? "" : getArguments().getString("userLevel");

        // These are created once per fragment instance, not in onCreateView, so they and the
        // animation map outlive a recreated view.
        mid1Indexes = new SparseIntArray();
        mid2Indexes = new SparseIntArray();
        mid3Indexes = new SparseIntArray();
        // The cache comes from the application object, so decoded artwork is shared with other
        // instances of this fragment.
        bitmapCache = MelritiaApplication.getInstance().diskCache;
        animationCache = new HashMap<LevelHistUserVo, Animation>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_growing_center, container, false);
        // Order matters here. The options and the adapter exist before any row binds, and the
        // empty views are found before updateEmptyView reads them. The progress bar is also set up
        // before onViewCreated starts the first load, which calls showProgress.
        initImageOptions();
        initListView(view);
        initEmptyView(view);
        initProgressBar(view);
        updateEmptyView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The map itself is kept, so each user keeps the same animation and start offset when
            // a new view binds them.
            for (Map.Entry<LevelHistUserVo, Animation> entry : animationCache.entrySet()) {
                Animation ani = entry.getValue();
                if (null != ani && ani.hasStarted()) {
                    ani.cancel();
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    @Override
    public void onRefreshViewComplete() {
        super.onRefreshViewComplete();
        try {
            // listView is assigned only in initListView, so this check covers calls made before
            // the view is built.
            if (null != listView) {
                listView.onRefreshComplete();
                lastRefreshTime = System.currentTimeMillis();
            }
            // Progress is hidden even when listView is null; any exception here is logged and
            // dropped.
            showProgress(false);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view creation requests the list again; until that request answers, the adapter
        // shows whatever list the fragment still holds.
        loadGrowingList();
    }

}
