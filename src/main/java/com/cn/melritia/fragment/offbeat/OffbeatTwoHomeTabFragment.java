/*
 * Shows the home tab's paged grid of anchors, with search and history buttons in its header. Each
 * loadPage call requests package type 2 from ApiClient and parses one JSON string three times: as
 * a Result status, as the anchor list under "data", and as a Page holding the total count. A
 * refresh replaces the anchor list, while a later page appends to it. Either way the list goes to
 * the adapter and the application-wide list, and the inherited update service starts. maxPage,
 * nextPage, anchors and pageSize belong to LiveTypeBaseFragment.
 */
package com.cn.melritia.fragment.offbeat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.HistoryActivity;
import com.cn.melritia.activity.SearchActivity;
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

public class OffbeatTwoHomeTabFragment extends LiveTypeBaseFragment implements View.OnClickListener{

    public static OffbeatTwoHomeTabFragment newInstance(int kindId, int preMaxPage, ArrayList<Parcelable> anchorList){
        OffbeatTwoHomeTabFragment fragment = new OffbeatTwoHomeTabFragment();
        Bundle args = new Bundle();
        // Setting the class loader lets the Anchorinfo parcelables in preAnchorList be
        // unmarshalled when the arguments are read back.
        args.setClassLoader(Anchorinfo.class.getClassLoader());
        args.putInt("kindId", kindId);
        args.putInt("preMaxPage", preMaxPage);
        args.putParcelableArrayList("preAnchorList", anchorList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.offbeat_two_activity_home, container, false);
        initGridView(rootView);
        return rootView;
    }

    @Override
    public void loadPage(final int page){
        // Nothing is requested while detached, because ApiClient is obtained from the activity's
        // context.
        if(getActivity() != null){
            Page pageMsg = ApiClient.getInstance(getActivity()).buildPage(page, pageSize);
            ApiClient.getInstance(getContext()).requestAnchorPackage(pageMsg, 2, new ResponseCallback(){
                @Override
                public void onFailure(){
                    try{
                        onRefreshViewComplete();
                    }catch(Exception e){
                        Logger.error(e.getMessage());
                    }
                }

                @Override
                public void onSuccess(Object... args){
                    // The refresh animation is stopped before parsing, so it ends even when the
                    // status is non-zero or parsing yields null.
                    onRefreshViewComplete();
                    // Despite its name, url holds the response JSON text that all three parses
                    // read.
                    String url = (String) args[0];
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class, url);
                    if(null != result){
                        if(result.status == 0){
                            List<Anchorinfo> anchorInfos = JsonUtil.parseJSonList(Anchorinfo.class, url, "data");
                            // 分页功能
                            Page page = (Page) JsonUtil.parseJSonObject(Page.class, url);
                            Logger.debug("主页page信息", page);
                            if(page != null){
                                int count = 0;
                                if(!StringUtils.isEmpty(page.getCount())){
                                    count = Integer.parseInt(page.getCount());
                                }
                                // 计算这一次的 MaxPage
                                maxPage = count / pageSize;
                                if((count % pageSize) > 0){
                                    maxPage++;
                                }
                            }
                            if(anchorInfos != null){
                                // After a refresh page 1 has been loaded, so the next page is 2,
                                // and only this branch clears medalAdapters; a non-refresh load
                                // appends and moves on by one page.
                                if(isRefresh){
                                    medalAdapters.clear();
                                    anchors = anchorInfos;
                                    nextPage = 2;
                                }else{
                                    anchors.addAll(anchorInfos);
                                    nextPage++;
                                }
                                // The shared application list and the adapter get the same list
                                // object.
                                MelritiaApplication.getInstance().setAllAnchorList(anchors);
                                anchorAdapter.setData(anchors);
                                startUpdateService();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRefreshData(){

    }

    @Override
    public void onClick(View view){
        Intent intent;
        switch(view.getId()){
            case R.id.home_search:
                // 搜索
                MobclickAgent.onEvent(getActivity(), "home_search");
                intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.home_history:
                MobclickAgent.onEvent(getActivity(), "home_history");
                startActivity(new Intent(getActivity(), HistoryActivity.class));
        }
    }

    /**
     * The base grid setup runs first, then the two header icons are wired to onClick, which opens
     * search or history and logs an analytics event.
     */
    @Override
    public void initGridView(View rootView){
        super.initGridView(rootView);
        ((ImageView) rootView.findViewById(R.id.home_search)).setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.home_history)).setOnClickListener(this); // 历史
    }
}
