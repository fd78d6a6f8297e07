/*
 * Shows one ranking board in a pull-to-refresh list, paging through results fetched by
 * ApiClient.requestRank for the rankType and kind passed to newInstance. Each successful reply is
 * parsed for status, page count and the "data" list. The first page's top three entries go to a
 * separate header row, and later pages are appended as ordinary rows. The adapter binds position 0
 * as that header and every other position as a numbered row whose level text, count text and tap
 * target depend on rankType. Refreshes start from initData, a visible-hint change, the empty view
 * or a pull gesture, and both request callbacks end the refresh through onRefreshViewComplete.
 */
package com.cn.melritia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cn.display.Logger;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.UserInfoActivity;
import com.cn.melritia.custom.YStatedFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.Reflect2LevelAnchorUtils;
import com.cn.nineshowslibrary.adapter.MultiLayoutAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list state shared by the pull listeners, the adapter and the network callback: anchors
 * and topThree change only in onSuccess, and nextPage and pageCount decide whether a pull-up asks
 * for more.
 */
public class RankingChildFragment extends YStatedFragmentV4 {

    /**
     * Selects the count format, level text, count field and tap target. Branches test 1, 2, 4, 5
     * and 6, and any other value falls into the else branches.
     */
    private int rankType;//榜单类型
    private PullToRefreshListView listView;//下拉刷新listview
    /**
     * Position 0 is the header placeholder, which splitTopThree fills with the third entry (or the
     * last one if fewer came back); real rows start at position 1.
     */
    private List<Anchorinfo> anchors;//列表数据（首项为头部占位）
    /**
     * Assigned only by splitTopThree. Since anchors gains items only after that call, topThree is
     * set before the header row is bound.
     */
    private List<Anchorinfo> topThree;//存储前排三位的Anchor
    private String countFormat;//贡献财富格式化text
    /**
     * Page requested by the next pull-up; set to 2 after a first page and incremented after each
     * later one.
     */
    private int nextPage = 1;//下一页的序号从1开始
    private MultiLayoutAdapter<Anchorinfo> adapter;//主播列表的显示Adaper
    /**
     * Derived in onSuccess as the server count divided by pageSize, rounded up.
     */
    private int pageCount = 1;//共计多少页
    private int pageSize = 10;//每页的大小，默认是10
    private String kind;//榜单种类
    /**
     * Tells onSuccess whether to replace the list (true) or append to it (false); pull-down sets
     * it true and pull-up sets it false.
     */
    private boolean firstPage = true;//是否第一页
    private DisplayImageOptions imageOptions;//图片显示选项
    /**
     * Set in onViewCreated and cleared whenever setUserVisibleHint reports the fragment hidden, so
     * a refresh on becoming visible needs a view created since the last hide.
     */
    private boolean viewCreated = false;//默认没有加载
    /**
     * Time of the last refresh start or completion; startRefresh compares it against a 40-second
     * window.
     */
    private long lastRefreshTime=0;

    /**
     * The type and kind go into the arguments bundle so onCreate can read them back, including
     * when the framework recreates the fragment.
     */
    public static RankingChildFragment newInstance(int type, String kind) {
        RankingChildFragment fragment = new RankingChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("rankType", type);
        bundle.putString("kind", kind);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        // Loads page 1 only if this fragment is the one the user sees; hidden fragments rely on
        // setUserVisibleHint to start a refresh later.
        if (getUserVisibleHint()) {
            Logger.debug("RankingChildFragment==onFirstTimeLaunched",kind);
            // Resetting paging first makes onSuccess treat the reply as a fresh first page and set
            // nextPage to 2.
            nextPage = 1;
            pageCount = 1;
            firstPage = true;
            requestRanking(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments bundle exists, which holds when the fragment is built through
        // newInstance.
        rankType = getArguments().getInt("rankType");
        kind = getArguments().getString("kind");
        anchors = new ArrayList<>();
        // Types 1, 2, 4 and 5 each have their own count format; every other type, including 6,
        // uses the fortune format.
        if (rankType == 1) {
            countFormat = this.getResources().getString(R.string.ranking_wealth_count);
        } else if (rankType == 2) {
            countFormat = this.getResources().getString(R.string.ranking_star_count);
        } else if (rankType == 4) {
            countFormat = this.getResources().getString(R.string.ranking_popularity_count);
        } else if (rankType == 5) {
            countFormat = this.getResources().getString(R.string.ranking_wealth_lucky);
        } else {
            countFormat = this.getResources().getString(R.string.ranking_wealth_fortune);
        }
        initImageOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_ranking_child, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        //如何处理数据的加载
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Builds an abbreviated date-and-time string for the pull header's last-updated
                // label.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Marks the start of this refresh for the 40-second check in startRefresh.
                lastRefreshTime=System.currentTimeMillis();
                // Pull-down always reloads from page 1 and makes onSuccess replace the list
                // instead of appending to it.
                firstPage = true;
                requestRanking(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                firstPage = false;
                // After a first page nextPage is 2, so pull-up keeps requesting while nextPage <=
                // pageCount and otherwise shows the no-more-data toast without a request.
                if (nextPage <= pageCount) {
                    requestRanking(nextPage);
                } else {
                    onPullUpToRefresh2Main();
                    showToast(R.string.toast_noMoreData);
                }
            }
        });
        // Layout index 0 is the top-three header and index 1 an ordinary row; getLayoutIndex maps
        // only position 0 to the header.
        adapter = new MultiLayoutAdapter<Anchorinfo>(getActivity(), anchors, new int[]{R.layout.layout_ranking_listview_head, R.layout.lv_item_ranking_child}) {
            @Override
            public int getLayoutIndex(int i) {
                return i == 0 ? 0 : 1;
            }

            @Override
            public void convert(ViewHolder helper, final Anchorinfo item) {
                // Turns the adapter position into its layout index, so 0 binds the header and 1
                // binds a row.
                int position = getItemViewType(helper.getPosition());
                // Captured once per bind; the tap listeners below test this snapshot rather than
                // the live list.
                final int topSize = topThree.size();
                // Used as the count for top slots with no entry, which setCountText then shows
                // through its small-count format.
                long zero = 0;
                switch (position) {
                    case 0://前三，设置前三点击事件及其颜色大小等
                        ImageView mRankingBgNo1 = helper.getView(R.id.ranking_list_head_bg_no1);
                        ImageView mRankingBgNo2 = helper.getView(R.id.ranking_list_head_bg_no2);
                        ImageView mRankingBgNo3 = helper.getView(R.id.ranking_list_head_bg_no3);

                        RelativeLayout rlNo1 = helper.getView(R.id.ranking_list_head_content_no1);
                        RelativeLayout rlNo2 = helper.getView(R.id.ranking_list_head_content_no2);
                        RelativeLayout rlNo3 = helper.getView(R.id.ranking_list_head_content_no3);

                        // Each of the three slots is filled only when topThree has an entry for
                        // it. A missing slot gets an empty icon URI, which imageOptions turns into
                        // the default avatar, plus an empty name and a count of 0.
                        mRankingBgNo1.setImageResource(R.drawable.rank_avatar_no1);
                        mRankingBgNo2.setImageResource(R.drawable.rank_avatar_no2);
                        mRankingBgNo3.setImageResource(R.drawable.rank_avatar_no3);

                        //头像
                        helper.displayImage(R.id.ranking_list_head_avatar_no1, topSize > 0 ? topThree.get(0).getIcon() : "", imageOptions, ImageLoader.getInstance());
                        helper.displayImage(R.id.ranking_list_head_avatar_no2, topSize > 1 ? topThree.get(1).getIcon() : "", imageOptions, ImageLoader.getInstance());
                        helper.displayImage(R.id.ranking_list_head_avatar_no3, topSize > 2 ? topThree.get(2).getIcon() : "", imageOptions, ImageLoader.getInstance());
                        //名字
                        helper.setText(R.id.ranking_list_head_name_no1, topSize > 0 ? topThree.get(0).getNickName() : "");
                        helper.setText(R.id.ranking_list_head_name_no2, topSize > 1 ? topThree.get(1).getNickName() : "");
                        helper.setText(R.id.ranking_list_head_name_no3, topSize > 2 ? topThree.get(2).getNickName() : "");

                        rlNo1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Guarded so an empty slot ignores taps instead of indexing past
                                // the end of topThree.
                                if (topSize > 0)
                                    openAnchor(topThree.get(0));
                            }

                        });
                        rlNo2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (topSize > 1)
                                    openAnchor(topThree.get(1));
                            }

                        });
                        rlNo3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (topSize > 2)
                                    openAnchor(topThree.get(2));
                            }

                        });
                        // Count field per type: 1 uses sum, 2 gold and 4 renqi, while 5 and every
                        // other type use prizeGold. The rows below use the same mapping.
                        if (rankType == 1) {//财富榜
                            setCountText(helper, R.id.ranking_list_head_count_no1, topSize > 0 ? topThree.get(0).getSum() : zero);
                            setCountText(helper, R.id.ranking_list_head_count_no2, topSize > 1 ? topThree.get(1).getSum() : zero);
                            setCountText(helper, R.id.ranking_list_head_count_no3, topSize > 2 ? topThree.get(2).getSum() : zero);
                        } else if (rankType == 2) {//星曜榜
                            setCountText(helper, R.id.ranking_list_head_count_no1, topSize > 0 ? topThree.get(0).getGold() : zero);
                            setCountText(helper, R.id.ranking_list_head_count_no2, topSize > 1 ? topThree.get(1).getGold() : zero);
                            setCountText(helper, R.id.ranking_list_head_count_no3, topSize > 2 ? topThree.get(2).getGold() : zero);
                        } else if (rankType == 4) {//人气榜
                            setCountText(helper, R.id.ranking_list_head_count_no1, topSize > 0 ? topThree.get(0).getRenqi() : zero);
                            setCountText(helper, R.id.ranking_list_head_count_no2, topSize > 1 ? topThree.get(1).getRenqi() : zero);
                            setCountText(helper, R.id.ranking_list_head_count_no3, topSize > 2 ? topThree.get(2).getRenqi() : zero);
                        } else if (rankType == 5) {//福星榜
                            setCountText(helper, R.id.ranking_list_head_count_no1, topSize > 0 ? topThree.get(0).getPrizeGold() : zero);
                            setCountText(helper, R.id.ranking_list_head_count_no2, topSize > 1 ? topThree.get(1).getPrizeGold() : zero);
                            setCountText(helper, R.id.ranking_list_head_count_no3, topSize > 2 ? topThree.get(2).getPrizeGold() : zero);
                        } else {
                            setCountText(helper, R.id.ranking_list_head_count_no1, topSize > 0 ? topThree.get(0).getPrizeGold() : zero);
                            setCountText(helper, R.id.ranking_list_head_count_no2, topSize > 1 ? topThree.get(1).getPrizeGold() : zero);
                            setCountText(helper, R.id.ranking_list_head_count_no3, topSize > 2 ? topThree.get(2).getPrizeGold() : zero);
                        }

                        break;
                    case 1:
                        RelativeLayout relativeLayout = helper.getView(R.id.ranking_gv_item_content);
                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // openAnchor decides between the live room and the user profile
                                // from rankType.
                                openAnchor(item);
                            }
                        });
                        helper.displayImage(R.id.ranking_gv_item_avatar, item.getIcon(), imageOptions, ImageLoader.getInstance());//头像
                        // Types 1 and 4 show the anchor level through getSmiledText after turning
                        // every "s" and "v" into "S", so "v3" becomes "S3"; an empty level is
                        // passed through unchanged.
                        if (rankType == 1) {//财富榜
                            if (StringUtils.isEmpty(item.getAnchorLevel())){
                                helper.setText(R.id.ranking_gv_item_series, Reflect2LevelAnchorUtils.getSmiledText(getContext(), item.getAnchorLevel()));//等级
                            }else{
                                helper.setText(R.id.ranking_gv_item_series, Reflect2LevelAnchorUtils.getSmiledText(getContext(), item.getAnchorLevel().replace("s","S").replace("v","S")));//等级
                            }

                        } else if (rankType==4){//人气榜
                            if (StringUtils.isEmpty(item.getAnchorLevel())){
                                helper.setText(R.id.ranking_gv_item_series, Reflect2LevelAnchorUtils.getSmiledText(getContext(), item.getAnchorLevel()));//等级
                            }else{
                                helper.setText(R.id.ranking_gv_item_series, Reflect2LevelAnchorUtils.getSmiledText(getContext(), item.getAnchorLevel().replace("s","S").replace("v","S")));//等级
                            }
                        } else if (rankType ==5){//福星榜
                            // Type 5 shows the anchor level as plain text. An empty level becomes
                            // "LV.1"; otherwise the lowercased value has its "s" replaced (or its
                            // "v" when there is no "s"), so "S12" becomes "LV.12". A value with
                            // neither letter is shown as it is.
                            if (StringUtils.isEmpty(item.getAnchorLevel())){
                                helper.setText(R.id.ranking_gv_item_series, "LV.1");//等级
                            }else{
                                if (item.getAnchorLevel().toLowerCase().contains("s")) {
                                    helper.setText(R.id.ranking_gv_item_series, item.getAnchorLevel().toLowerCase().replace("s", "LV."));
                                }else if (item.getAnchorLevel().toLowerCase().contains("v")){
                                    helper.setText(R.id.ranking_gv_item_series, item.getAnchorLevel().toLowerCase().replace("v", "LV."));
                                }else{
                                    helper.setText(R.id.ranking_gv_item_series, item.getAnchorLevel());
                                }
                            }
                        }
                        else if (rankType == 2 || rankType == 6) {//用户等级
                            // Types 2 and 6 show the user level with the same conversion, but an
                            // empty level becomes "LV.0". Types not covered by these branches
                            // don't set the level text.
                            if (StringUtils.isEmpty(item.getUserLevel())){
                                helper.setText(R.id.ranking_gv_item_series, "LV.0");//等级
                            }else{
                                if (item.getUserLevel().toLowerCase().contains("s")) {
                                    helper.setText(R.id.ranking_gv_item_series, item.getUserLevel().toLowerCase().replace("s", "LV."));
                                }else if (item.getUserLevel().toLowerCase().contains("v")){
                                    helper.setText(R.id.ranking_gv_item_series, item.getUserLevel().toLowerCase().replace("v", "LV."));
                                }else{
                                    helper.setText(R.id.ranking_gv_item_series, item.getUserLevel());
                                }
                            }
                        }

                        // Uses the countFormat chosen in onCreate, so the value field and its
                        // format come from the same rankType.
                        if (rankType == 1) {//财富榜
                            helper.setText(R.id.ranking_gv_item_value, String.format(countFormat, item.getSum()));
                        } else if (rankType == 2) {//星曜榜
                            helper.setText(R.id.ranking_gv_item_value, String.format(countFormat, item.getGold()));
                        } else if (rankType == 4) {//人气榜
                            helper.setText(R.id.ranking_gv_item_value, String.format(countFormat, item.getRenqi()));
                        } else if (rankType == 5) {//福星榜
                            helper.setText(R.id.ranking_gv_item_value, String.format(countFormat, item.getPrizeGold()));
                        } else {
                            helper.setText(R.id.ranking_gv_item_value, String.format(countFormat, item.getPrizeGold()));
                        }
                        //隐藏签名
                        helper.getView(R.id.ranking_gv_item_signature).setVisibility(View.GONE);
                        //背景
                        helper.setImageResource(R.id.ranking_imv_item_rankbg, R.drawable.transparent_bg);//背景
                        // The rank comes from the index set in onSuccess; for example, the row at
                        // position 1 has index 4.
                        helper.setText(R.id.ranking_gv_item_number, String.format(getString(R.string.ranking_number), String.valueOf(item.getIndex())));//名次
                        helper.setText(R.id.ranking_gv_item_name, item.getNickName());//主播（用户）名
                        // The remark is still written into the signature view, which stays hidden
                        // by the GONE set above.
                        helper.setText(R.id.ranking_gv_item_signature, item.getRemark());//签名
                        break;
                    default:
                        break;
                }
            }
        };
        listView.setAdapter(adapter);
        // 滚动及快速滑动时暂停加载图片
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        initEmptyView();
        return view;
    }

    /**
     * 设置贡献财富的内容，格式。
     */
    public void setCountText(ViewHolder helper, int id, long count) {
        // Counts above 9,999,999 are shown in units of 100,000,000 with one decimal. For
        // 123,456,789: divided gives 1.2346, times 10 gives 12.35, rounded gives 12, over 10 gives
        // 1.2. Smaller counts are shown in full with the second format.
        if (count > 9999999) {
            float value = Math.round((float) count / 100000000 * 10) / (float) 10;
            helper.setText(id, String.format(getString(R.string.ranking_count_simplify), String.valueOf(value)));
        } else {
            helper.setText(id, String.format(getString(R.string.ranking_count_simplify2), String.valueOf(count)));
        }
    }

    /**
     * 触发下拉刷新；列表已有内容时，距上次刷新超过40秒或头部不可见才结束刷新状态
     */
    public void startRefresh() {
        // Does nothing before onCreateView has created the list.
        if (listView != null) {
            // An idle list starts a pull-down refresh, limited to pull-from-start until
            // onRefreshViewComplete restores both directions.
            if (listView.getState() == PullToRefreshBase.State.RESET&&!listView.isRefreshing()) {
                lastRefreshTime=System.currentTimeMillis();
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.setRefreshing(true);
            } else if (System.currentTimeMillis() - lastRefreshTime > 40 * 1000 || listView.getHeaderLayout().getVisibility() == View.INVISIBLE) {
                lastRefreshTime=System.currentTimeMillis();
                listView.onRefreshComplete();
            }
        }
    }

    /**
     * One options object serves every avatar in the list. RGB_565 decoding uses two bytes per
     * pixel instead of four, giving up transparency, and avatars are drawn as circles.
     */
    private void initImageOptions() {
        // 默认头像、缓存及解码选项
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
                .build();
    }

    /**
     * 设置列表为空时显示的视图，点击后重新刷新。
     */
    private void initEmptyView() {
        final LayoutInflater inflater2 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and handed to the list as its empty view, so it covers the
        // case where a reply's empty data list leaves anchors empty.
        View view = inflater2.inflate(R.layout.layout_emptydata, null, false);
        // Tapping the empty view starts a pull-down refresh through startRefresh.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startRefresh();
            }
        });
        listView.setEmptyView(view);
    }

    /**
     * 打开主播
     */
    private void openAnchor(Anchorinfo item) {
        // Rank types 1, 4 and 5 open the entry's live room and need both a room id and a user id;
        // every other type opens the user's profile and needs only the user id.
        if (1 == rankType || 4 == rankType || 5 == rankType) {
            String roomId = item.getRoomId();
            String anchorId = item.getUserId();
            if (StringUtils.isEmpty(roomId)) {
                showToast("找不到该房间");
            } else if (StringUtils.isEmpty(anchorId)) showToast("主播信息错误");
            else {
                Intent intent = new Intent(getActivity(), LiveActivity.class);
                intent.putExtra("roomId", roomId);
                intent.putExtra("targetId", anchorId);
                intent.putExtra("isAttention", item.getAttention());
                intent.putExtra("attentionCount", item.getAttentionCount());
                intent.putExtra("avatar",item.getIcon());
                intent.putExtra("nikename", item.getNickName());
                intent.putExtra("targetUserlevel", item.getUserLevel());
                intent.putExtra("targetAnchorlevel", item.getAnchorLevel());
                startActivity(intent);
            }
        } else {
            String anchorId = item.getUserId();
            if (StringUtils.isEmpty(anchorId)) {
                showToast("用户信息错误");
            } else {
                Intent userinfoIntent = new Intent(getActivity(), UserInfoActivity.class);
                userinfoIntent.putExtra("currIndex", 0);
                userinfoIntent.putExtra("userId", anchorId);
                startActivity(userinfoIntent);
            }
        }
    }

    /**
     * 请求网络
     */
    private void requestRanking(int page) {
        // The page number and pageSize are wrapped by ApiClient into the paging object sent with
        // the request.
        Page mPage = ApiClient.getInstance(getActivity()).buildPage(page, pageSize);
        ApiClient.getInstance(getActivity()).requestRank(rankType, kind, mPage, new ResponseCallback() {
            @Override
            public void onFailure() {
                // A failed request only ends the refresh; the list and paging fields stay as they
                // were.
                try {
                    onRefreshViewComplete();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onSuccess(Object... args) {

                try {
                    // The refresh ends before parsing, so even a reply that fails to parse
                    // releases the pull state.
                    onRefreshViewComplete();
                    // args[0] is the raw JSON text; status, paging and the "data" list are all
                    // parsed from it.
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) args[0]);
                    List<Anchorinfo> list = (List<Anchorinfo>) (List) JsonUtil.parseJSonList(Anchorinfo.class, (String) args[0], "data");
                    // Only a status of 0 changes the list or paging; any other status leaves both
                    // untouched.
                    if (result != null && result.status == 0) {

                        // 分页解析
                        Page page = (Page) JsonUtil.parseJSonObject(Page.class,
                                (String) args[0]);
                        if (page != null) {
                            int count = 0;
                            // A non-numeric count makes parseInt throw, which the outer catch
                            // logs, so that reply's list is not applied either.
                            if (StringUtils.isEmpty(page.getCount())) {
                                count = 0;
                            } else {
                                count = Integer.parseInt(page.getCount());
                            }
                            // Rounds up: count 25 gives 25 / 10 = 2, then 3 for the remainder of
                            // 5. Count 0 gives 0, so the next pull-up finds no more pages.
                            pageCount = count / pageSize;
                            if (count % pageSize > 0)
                                pageCount++;
                        }
                        if (list != null) {
                            // A first page replaces the list and moves its top three into the
                            // header; the next page to fetch becomes 2.
                            if (firstPage) {
                                anchors = splitTopThree(list);
                                nextPage = 2;
                            } else {
                                // An empty list on a later page is treated like a first page, so
                                // the header still gets its top three.
                                if (anchors.size() < 1) {
                                    anchors = splitTopThree(list);
                                } else {
                                    anchors.addAll(list);
                                }
                                nextPage++;
                            }
                            // Ranks are renumbered over the whole list, and the placeholder at
                            // position 0 gets index 3, so position i is rank i + 3. With a first
                            // page of 10, positions 1 to 7 hold ranks 4 to 10, and a second page
                            // appended at positions 8 to 17 gets ranks 11 to 20.
                            for (int i = 0; i < anchors.size(); i++) {
                                anchors.get(i).setIndex(i + 3);
                            }
                            adapter.setData(anchors);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    /**
     * 把list分割成top3和剩余的List，剩余List的首项作为头部占位。
     */
    private List<Anchorinfo> splitTopThree(List<Anchorinfo> list) {
        // For [A, B, C, D] this gives topThree [A, B, C] and remain [C, D]; [A, B] gives [A, B]
        // and [B]; an empty list gives two empty lists.
        List<Anchorinfo> remain = new ArrayList<>();
        // Replaced on every call, so a refresh drops the previous header entries.
        topThree = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (i < 3) {
                topThree.add(list.get(i));
                // The third entry, or the last one when fewer than three arrive, becomes remain's
                // first item, giving the adapter a position 0 for the header.
                if (i == 2 || i == size - 1)
                    remain.add(list.get(i));
            } else {
                remain.add(list.get(i));
            }
        }
        return remain;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets setUserVisibleHint start a refresh only once the list view exists.
        viewCreated = true;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Paging is reset before startRefresh so the refresh it begins counts pages from the
        // start.
        if (isVisibleToUser&&viewCreated){
            Logger.debug("RankingChildFragment==setUserVisibleHint",kind);
            nextPage = 1;
            pageCount = 1;
            startRefresh();
        } else {
            viewCreated =false;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 刷新完成
     */
    @Override
    public void onRefreshViewComplete() {
        super.onRefreshViewComplete();
        // Guards against a reply arriving before onCreateView has assigned listView.
        if (listView != null) {
            // Re-enables pull-up after startRefresh limited the list to pull-down.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.onRefreshComplete();
            // Stamping the completion time makes startRefresh's 40-second window count from the
            // end of the last request.
            lastRefreshTime=System.currentTimeMillis();
        }

    }
}
