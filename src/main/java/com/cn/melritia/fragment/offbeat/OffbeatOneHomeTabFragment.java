/*
 * Home tab that lists anchors in the grid set up by LiveTypeBaseFragment, with header entries for
 * search, followed anchors and history. loadPage requests one page through ApiClient and reads the
 * same JSON string three times: as a Result for the status, as an Anchorinfo list under "data",
 * and as a Page for the total count. Depending on isRefresh, the new anchors either replace the
 * shared anchors list or are appended to it. The list is then handed to the adapter and stored
 * application-wide. A failed request only stops the refresh spinner.
 */
package com.cn.melritia.fragment.offbeat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.HistoryActivity;
import com.cn.melritia.activity.SearchActivity;
import com.cn.melritia.activity.offbeat.AttentionActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.fragment.LiveTypeBaseFragment;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.widget.MyEditText;
import com.cn.nineshowslibrary.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页Tab直播类型
 */
public class OffbeatOneHomeTabFragment extends LiveTypeBaseFragment implements View.OnClickListener {

    public static OffbeatOneHomeTabFragment newInstance(
            int tabKindId, int preMaxPage, ArrayList<Parcelable> preAnchorList){
        OffbeatOneHomeTabFragment f = new OffbeatOneHomeTabFragment();
        Bundle args = new Bundle();
        // Sets the class loader so Anchorinfo parcelables in the list can be unparcelled from
        // these arguments.
        args.setClassLoader(Anchorinfo.class.getClassLoader());
        args.putInt("kindId",tabKindId);
        args.putInt("preMaxPage",preMaxPage);
        args.putParcelableArrayList("preAnchorList",preAnchorList);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onRefreshData() {
    }

    @Override
    public void loadPage(int currentPage) {
        // A detached fragment sends no request.
        if (getActivity() == null) {
            return;
        }

        Page page = ApiClient.getInstance(getActivity()).buildPage(currentPage, pageSize);
        ApiClient.getInstance(getContext()).requestAnchorPackage(page, 1, new ResponseCallback() {
            @Override
            public void onSuccess(Object... data) {
                // The spinner stops before parsing, so it stops for any status, including error
                // responses.
                onRefreshViewComplete();

                Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) data[0]);
                if (result == null) {
                    return;
                }

                // Any non-zero status ends the callback and leaves the list unchanged.
                if (result.status != 0) {
                    return;
                }

                List<Anchorinfo> anchorInfos = JsonUtil.parseJSonList(Anchorinfo.class, (String) data[0], "data");
                Page page = (Page) JsonUtil.parseJSonObject(Page.class, (String) data[0]);
                Logger.debug("主页page信息", page);
                if (page != null) {
                    // maxPage is the page count rounded up. For example, count 45 with pageSize 20
                    // gives 45 / 20 = 2, and remainder 5 raises it to 3. An empty count gives 0.
                    int count = StringUtils.isEmpty(page.getCount()) ? 0 : Integer.parseInt(page.getCount());
                    maxPage = count / pageSize;
                    if (count % pageSize > 0) {
                        maxPage = maxPage + 1;
                    }
                }
                if (anchorInfos != null) {
                    // A refresh loaded page 1, so nextPage becomes 2 and medalAdapters is cleared.
                    // Otherwise the page is appended and nextPage moves up by one.
                    if (isRefresh) {
                        medalAdapters.clear();
                        anchors = anchorInfos;
                        nextPage = 2;
                    } else {
                        anchors.addAll(anchorInfos);
                        nextPage++;
                    }
                    // The same list object is shared with the application and with the adapter, so
                    // a later append changes all of them.
                    MelritiaApplication.getInstance().setAllAnchorList(anchors);
                    anchorAdapter.setData(anchors);

                    startUpdateService();
                }
            }

            @Override
            public void onFailure() {
                // Only stops the spinner. The current list and page counters stay as they were.
                try {
                    onRefreshViewComplete();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    @Override
    public void initGridView(View view) {
        super.initGridView(view);

        ImageView attentionImageView = (ImageView) view.findViewById(R.id.home_attention);
        attentionImageView.setOnClickListener(this);
        ImageView historyImageView = (ImageView) view.findViewById(R.id.home_history);
        historyImageView.setOnClickListener(this);

        MyEditText searchEditText = (MyEditText) view.findViewById(R.id.search_input_et);
        searchEditText.setOnClickListener(this);
        // TYPE_NULL keeps the keyboard from opening, so a tap on the field just opens
        // SearchActivity through onClick.
        searchEditText.setInputType(InputType.TYPE_NULL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_input_et:
                MobclickAgent.onEvent(getActivity(), "home_search");
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.home_attention:
                MobclickAgent.onEvent(getActivity(), "home_attention");
                startActivity(new Intent(getActivity(), AttentionActivity.class));
                break;
            case R.id.home_history:
                MobclickAgent.onEvent(getActivity(), "home_history");
                startActivity(new Intent(getActivity(), HistoryActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offbeat_one_activity_home, container, false);
        // Sets up the base grid and then the three header controls before the view is returned.
        initGridView(view);
        return view;
    }
}
