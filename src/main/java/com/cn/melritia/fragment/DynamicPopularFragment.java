/*
 * Shows a paged, pull-to-refresh feed of dynamic posts under an auto-scrolling banner, and sends
 * taps to detail, profile, web and posting screens. onCreateView builds the inherited adapter and
 * wires the views, then onViewCreated starts a refresh whose listener calls loadPage(1) and, while
 * only a placeholder banner is present, loadBanners. loadPage's callback reads the shared
 * isRefresh flag to decide whether to replace or append to dynamicBeans and which spinner to stop,
 * and it keeps nextPage and maxPage for paging. Screens launched with request code 0 report back
 * through onActivityResult, which redraws, reloads or patches one item's counts.
 */
package com.cn.melritia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.activity.DynamicDetailsActivity;
import com.cn.melritia.activity.LoginActivity;
import com.cn.melritia.activity.ReleaseTopicActivity;
import com.cn.melritia.activity.UserInfoActivity;
import com.cn.melritia.activity.WebviewActivity;
import com.cn.melritia.adapter.DiaryBannerAdapter;
import com.cn.melritia.custom.AutoScrollViewPager;
import com.cn.melritia.dialog.DynamicPermissionDialog;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.DiaryBannerVo;
import com.cn.melritia.entity.DynamicBean;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicPopularFragment extends DynamicBaseFragment{

    private TextView releaseView;
    /**
     * Set by onRefresh or onLoadMore before a request and read later in loadPage's callback and
     * onRefreshViewComplete, so it must reflect the request that is finishing.
     */
    private boolean isRefresh = true;
    private XRecyclerView recyclerView;
    private AutoScrollViewPager bannerPager;
    private DiaryBannerAdapter bannerAdapter;
    /**
     * Starts with one empty placeholder from onCreate and is replaced as a whole by loadBanners.
     */
    private List<DiaryBannerVo> banners;
    /**
     * Page size sent to the server and also the divisor used to turn the server's total count into
     * maxPage.
     */
    private int pageSize = 36;
    /**
     * nextPage is the page the next load-more will ask for; maxPage is derived from the last
     * response's count and starts at 1 so a first load-more is allowed.
     */
    private int nextPage = 1,maxPage = 1;

    private void openWebview(String uri, String title) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebviewActivity.class);
        intent.putExtra("url",uri);
        intent.putExtra("title",title);
        startActivity(intent);
    }

    private void initViews(View view)
    {
        releaseView = view.findViewById(R.id.dynamic_tv_release);
        releaseView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "dynamic_release");
                startRelease();
            }
        });

        bannerPager = view.findViewById(R.id.dynamic_scrollview_ad);
        recyclerView = view.findViewById(R.id.dynamic_recyclerView);

        //设置翻页广告
        bannerPager.setCycle(true);
        bannerPager.setAutoScrollDurationFactor(8d);
        bannerPager.setInterval(2000);
        // The adapter is built on the current banners list; later loads hand it the new list
        // through setItems rather than creating a new adapter.
        bannerPager.setAdapter(bannerAdapter = new DiaryBannerAdapter(getContext(), banners, true));
        // Starts the cycling pager midway through the int range, so the start index is far from
        // both ends.
        bannerPager.setCurrentItem(Integer.MAX_VALUE/2);
        bannerAdapter.setItemClickListener(new DiaryBannerAdapter.DiaryItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // Reads the banners field at click time, so after loadBanners swaps the list the
                // position indexes the new list.
                openWebview(banners.get(pos).getLinkUrl(),banners.get(pos).getTitle());
            }
        });

        //设置内容列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // adapter comes from the base fragment and is only set after initAdapter has run, which
        // onCreateView does before calling this method.
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadPage(1);
                // Banners are reloaded only while the list is empty or its first item has no image
                // url, which is the state of the placeholder added in onCreate or loadBanners.
                if (banners.size() < 1 || StringUtils.isEmpty(banners.get(0).getAppShowImgUrl())) {
                    loadBanners();
                }
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                // Example: after a refresh nextPage is 2; with maxPage 3 pages 2 and 3 load, then
                // nextPage 4 exceeds maxPage and the no-more-data toast shows instead.
                if (nextPage <= maxPage) {
                    loadPage(nextPage);
                } else {
                    onPullUpToRefresh2Main();
                    showToast(R.string.toast_noMoreData);
                }
            }
        });
    }

    //提示框
    private void showMessageDialog(String msg) {
        DynamicPermissionDialog dialog = new DynamicPermissionDialog(getContext(), R.style.Theme_dialog, msg);
        dialog.show();
    }

    public static DynamicPopularFragment newInstance() {
        DynamicPopularFragment fragment = new DynamicPopularFragment();
        return fragment;
    }

    /**
     * 访问广告列表
     */
    private void loadBanners() {
        // Banner items come from the "list" field of the base config response and are used only
        // when its status is 0; failures leave the current banners in place.
        ApiClient.getInstance(getActivity()).requestBaseConfig(new ResponseCallback() {
            @Override
            public void onSuccess(Object... objects) {
                String responseData = (String) objects[0];
                Result result = (Result) JsonUtil.parseJSonObject(Result.class, responseData);
                if (result != null && result.status == 0) {
                    List<JsonParseInterface> list = JsonUtil.parseJSonList(DiaryBannerVo.class, responseData, "list");
                    if (list != null) {
                        try {
                            // bannerAdapter is null until initViews has run, so a response
                            // arriving earlier is dropped.
                            if(null!=bannerAdapter) {
                                // Reinterprets the parsed list through List<?> because
                                // parseJSonList returns the generic interface type.
                                banners = (List<DiaryBannerVo>) (List<?>) list;
                                // An empty response gets one blank item so the pager always has an
                                // entry; that blank item has no image url, so the next
                                // pull-to-refresh tries loading banners again.
                                if (banners.size() < 1) {
                                    DiaryBannerVo vo = new DiaryBannerVo();
                                    banners.add(vo);
                                }
                                bannerAdapter.setItems(banners);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 发布动态，访问session是否过期
     */
    private void submitRelease()
    {
        String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();
        // Disabled while the session check is in flight so repeated taps do not start several
        // requests; both callbacks turn it back on.
        releaseView.setEnabled(false);
        ApiClient.getInstance(getActivity()).requestSessionExtra(uid, sessionId, new ResponseCallback() {
            @Override
            public void onSuccess(Object... result)
            {
                try {
                    String responseData = (String) result[0];
                    Result res = (Result) JsonUtil.parseJSonObject(Result.class, responseData);
                    if (res != null) {
                        // Status 0 means the session is accepted and the posting screen opens; any
                        // other status shows the server's decr text in a permission dialog.
                        if (res.status == 0) {
                            Intent intent = new Intent(getActivity(), ReleaseTopicActivity.class);
                            startActivityForResult(intent, 0);
                        } else {
                            showMessageDialog(res.decr);
                        }
                    }
                    releaseView.setEnabled(true);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onFailure()
            {
                try {
                    releaseView.setEnabled(true);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onReplyClick(int position) {
        MobclickAgent.onEvent(getActivity(), "dynamic_goto_details");
        Intent intent = new Intent(getContext(), DynamicDetailsActivity.class);
        intent.putExtra("anchorinfo", dynamicBeans.get(position).getAnchorinfo());
        intent.putExtra("dynamicInfoVo", dynamicBeans.get(position).getDynamicInfoVo());
        intent.putExtra("userId", dynamicBeans.get(position).getAnchorinfo().getUserId());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onAvatarClick(int position) {
        Anchorinfo anchorinfo = dynamicBeans.get(position).getAnchorinfo();
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("currIndex", position);
        intent.putExtra("userId", anchorinfo.getUserId());
        intent.putExtra("currIndex", 0);
        startActivity(intent);
    }

    /**
     * 访问分页动态列表
     * @param page
     */
    public void loadPage(int page) {
        // Each call asks for one page of pageSize items; the response carries a "diaryInfo" object
        // holding both the total count and the item list.
        Page tempPage = ApiClient.getInstance(getContext()).buildPage(page, pageSize);
        ApiClient.getInstance(getContext()).requestPage(tempPage, new ResponseCallback() {
            @Override
            public void onSuccess(Object... result) {
                try {
                    // Called before parsing so the refresh or load-more spinner stops even if
                    // parsing below throws.
                    onRefreshViewComplete();
                    String responseData = (String) result[0];
                    Result res = (Result) JsonUtil.parseJSonObject(Result.class, responseData);
                    if (res == null) {
                        showToast(getString(R.string.request_fail));
                    } else if (res.status == 0) {
                        JSONObject object = new JSONObject(responseData);
                        String diaryInfo = object.getString("diaryInfo");
                        Page tempPage = (Page) JsonUtil.parseJSonObject(Page.class, diaryInfo);
                        List list = JsonUtil.parseJSonList(DynamicBean.class, diaryInfo, "list");
                        if(null!=tempPage) {
                            // An empty count becomes 0, giving maxPage 0, so every later load-more
                            // takes the no-more-data branch.
                            int count = StringUtils.isEmpty(tempPage.getCount()) ? 0 : Integer.parseInt(tempPage.getCount());
                            // Ceiling division: count 100 with pageSize 36 gives 100/36 = 2,
                            // remainder 28 > 0, so maxPage becomes 3.
                            maxPage = count / pageSize;
                            if (count % pageSize > 0) {
                                maxPage++;
                            }
                        }
                        if (list != null) {
                            // A refresh replaces the list and sets nextPage to 2 since page 1 was
                            // just loaded; a load-more appends and advances nextPage by one.
                            if (isRefresh) {
                                dynamicBeans = list;
                                nextPage = 2;
                            } else {
                                dynamicBeans.addAll(list);
                                nextPage++;
                            }
                            adapter.setItems(dynamicBeans);
                        }
                    } else {
                        showToast(res.decr);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                try {
                    onRefreshViewComplete();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    public void refreshList() {
        // recyclerView.refresh() runs XRecyclerView's refresh flow, which reaches the onRefresh
        // listener set in initViews and reloads page 1.
        try {
            recyclerView.refresh();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 刷新列表
     */
    public void notifyAdapter(){
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 未登录时跳转登录页，否则检查后发布动态
     */
    public void startRelease()
    {
        if (!MemberPrefs.getInstance(getContext()).getIfUserLogin()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 0);
            releaseView.setEnabled(true);
        } else {
            submitRelease();
        }
    }

    /**
     * 动态详情页 日记详情页刷新点赞评论数量
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // An isUpdate result reloads the whole list and then skips the count patch, because the
        // commentSize branch is an else-if of it.
        if (data != null && data.getExtras() != null) {
            if (data.getExtras().containsKey("isAttentionResult") && data.getBooleanExtra("isAttentionResult", false)) {
                notifyAdapter();
            }
            if (data.getExtras().containsKey("isUpdate") && data.getBooleanExtra("isUpdate", false)) {
                refreshList();
            }
            //动态列表页刷新点赞评论数量
            else if (data.getExtras().containsKey("commentSize")) {
                try {
                    // Missing extras default to 0, which would then overwrite the stored counts if
                    // they differ.
                    int commentSize = data.getIntExtra("commentSize", 0);
                    int likeSize = data.getIntExtra("likeSize", 0);
                    // selectedPosition comes from the base fragment and must still index
                    // dynamicBeans. Otherwise the catch below logs the error and nothing changes.
                    int likeSize1 = dynamicBeans.get(selectedPosition).getDynamicInfoVo().getCommentTotalNum();
                    int likeSize2 = dynamicBeans.get(selectedPosition).getDynamicInfoVo().getPrizeTotalNum();
                    Logger.debug("DynamicPopularFragment==评论新旧数：",commentSize,likeSize1,"点赞新旧数",likeSize,likeSize2,selectedPosition);
                    // Counts are written and the list redrawn only when either the comment or the
                    // like count changed.
                    if(likeSize1!=commentSize||likeSize2!=likeSize) {
                        dynamicBeans.get(selectedPosition).getDynamicInfoVo().setCommentTotalNum(commentSize);
                        dynamicBeans.get(selectedPosition).getDynamicInfoVo().setPrizeTotalNum(likeSize);
                        notifyAdapter();
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One blank banner is added so the pager has an item before any banner data arrives;
        // onRefresh uses that blank item to decide to fetch banners.
        banners = new ArrayList();
        DiaryBannerVo vo = new DiaryBannerVo();
        banners.add(vo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        //初始化RecyclerView的Adapter
        initAdapter();
        // initAdapter must run before initViews, which attaches adapter to the RecyclerView.
        initViews(mView);
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != bannerPager)
            bannerPager.stopAutoScroll();
    }

    @Override
    public void onRefreshViewComplete() {
        super.onRefreshViewComplete();
        // Stops the spinner that matches the request kind recorded in isRefresh.
        if (isRefresh) {
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed; onPause stops it.
        if (null != bannerPager)
            bannerPager.startAutoScroll();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load as soon as the view exists, through the same path as a
        // pull-to-refresh.
        refreshList();
    }
}
