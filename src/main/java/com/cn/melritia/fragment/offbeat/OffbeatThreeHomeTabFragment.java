/*
 * Home tab showing a paged grid of anchors, with buttons that open search and the attention list.
 * newInstance stores a kind ID, a preset maximum page and a preloaded anchor list in the
 * arguments. loadPage asks ApiClient for one page and parses the status, the anchor list and the
 * paging info from the same response. It then either replaces or extends the shared anchors list,
 * pushes that list to the application and the adapter, and starts periodic updates. It relies on
 * fields it shares with LiveTypeBaseFragment: pageSize, maxPage, nextPage, isRefresh, anchors and
 * the adapters.
 */
package com.cn.melritia.fragment.offbeat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.offbeat.OffbeatThreeAttentionActivity;
import com.cn.melritia.activity.offbeat.OffbeatThreeSearchActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.fragment.LiveTypeBaseFragment;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.nineshowslibrary.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class OffbeatThreeHomeTabFragment extends LiveTypeBaseFragment implements View.OnClickListener {

    public static OffbeatThreeHomeTabFragment newInstance(int kindId, int preMaxPage, ArrayList<Parcelable> preAnchorList) {
        OffbeatThreeHomeTabFragment fragment = new OffbeatThreeHomeTabFragment();

        Bundle args = new Bundle();
        // The class loader is set so that the Anchorinfo parcelables in preAnchorList can be
        // rebuilt when the arguments are read back.
        args.setClassLoader(Anchorinfo.class.getClassLoader());
        args.putInt("kindId", kindId);
        args.putInt("preMaxPage", preMaxPage);
        args.putParcelableArrayList("preAnchorList", preAnchorList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadPage(final int current_page_index) {
        // A detached fragment has no context for ApiClient, so the request is skipped.
        if (getActivity() == null) {
            return;
        }
        final Page page = ApiClient.getInstance(getActivity()).buildPage(current_page_index, pageSize);
        // The callback runs later. It reads isRefresh and the anchor list at reply time, not at
        // request time.
        ApiClient.getInstance(getContext()).requestAnchorPackage(page, 3, new ResponseCallback() {
            @Override
            public void onFailure() {
                try {
                    onRefreshViewComplete();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }

            }

            @Override
            public void onSuccess(Object... obj) {
                // The spinner stops before parsing, so a bad or rejected response still ends the
                // refresh.
                onRefreshViewComplete();

                String resp = (String) obj[0];
                Result baseEntity = (Result) JsonUtil.parseJSonObject(Result.class, resp);
                // Only status 0 is treated as success. Any other status, or a response that fails
                // to parse, leaves the current list and paging untouched.
                if (baseEntity != null && baseEntity.status == 0) {
                    List<Anchorinfo> newAnchorList = JsonUtil.parseJSonList(Anchorinfo.class, resp, "data");
                    Page page = (Page) JsonUtil.parseJSonObject(Page.class, resp);
                    Logger.debug("主页page信息", page);
                    if (page != null) {
                        // maxPage is rounded up: a count of 45 with pageSize 20 gives 2 whole
                        // pages plus a remainder of 5, so maxPage is 3. An empty count gives 0.
                        int count = StringUtils.isEmpty(page.getCount()) ? 0 : Integer.parseInt(page.getCount());
                        maxPage = count / pageSize;
                        if (count % pageSize > 0) {
                            maxPage += 1;
                        }
                    }

                    if (newAnchorList != null) {
                        // A refresh replaces the list and sets nextPage to 2, since page 1 was
                        // just loaded. Otherwise the new page is appended and nextPage moves on by
                        // one. medalAdapters is cleared only when refreshing.
                        if (isRefresh) {
                            medalAdapters.clear();
                            anchors = newAnchorList;
                            nextPage = 2;
                        } else {
                            anchors.addAll(newAnchorList);
                            nextPage += 1;
                        }

                        // The same list object goes to the application-wide store and to the
                        // adapter, so later appends change what both see.
                        MelritiaApplication.getInstance().setAllAnchorList(anchors);
                        anchorAdapter.setData(anchors);

                        startUpdateService();//开启定时刷新数据

                    }
                }
            }
        });
    }

    /**
     * Left empty on purpose: reloading goes through loadPage, not through this hook.
     */
    @Override
    public void onRefreshData() {

    }

    @Override
    public void initGridView(View rootView) {
        super.initGridView(rootView);
        // The search and attention buttons are wired after the base class has set up the grid from
        // the same root view.
        rootView.findViewById(R.id.home_search).setOnClickListener(this);
        rootView.findViewById(R.id.home_attention).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.offbeat_three_activity_home, container, false);
        initGridView(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_search:
                MobclickAgent.onEvent(getActivity(), "home_search");
                startActivity(new Intent(getActivity(), OffbeatThreeSearchActivity.class));
                break;
            case R.id.home_attention:
                MobclickAgent.onEvent(getActivity(), "home_attention");
                startActivity(new Intent(getActivity(), OffbeatThreeAttentionActivity.class));
                break;
        }
    }
}
