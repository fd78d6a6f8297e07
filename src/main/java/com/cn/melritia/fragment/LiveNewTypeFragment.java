/*
 * Shows the anchors of one category (kindId) in the grid the base class builds and loads them page
 * by page from the anchor-live-type API. newInstance packs the category, a page count and an
 * initial anchor list into the arguments. loadPage either replaces the list on a refresh or
 * appends to it, recomputes maxPage from the reported total and stores the whole list in the
 * application object.
 */
package com.cn.melritia.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class LiveNewTypeFragment extends LiveTypeBaseFragment{
	
	public static LiveNewTypeFragment newInstance(int kindId, int pageCount, ArrayList<Parcelable> preAnchorList) {
		LiveNewTypeFragment fragment = new LiveNewTypeFragment();

		Bundle args = new Bundle();
		args.putInt("kindId", kindId);
		args.putInt("preMaxPage", pageCount);
		args.putParcelableArrayList("preAnchorList", preAnchorList);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set after the base onCreate, so this category always ends up with useSpecialIcon false.
		useSpecialIcon = false;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_live_new_type, container, false);

		initGridView(view);

		return view;
	}

	@Override
	public void onRefreshData() {
	}

	@Override
	public void loadPage(final int page) {
		// A detached fragment sends no request.
		if (getActivity() != null) {
			Page pager = ApiClient.getInstance(getActivity()).buildPage(page, pageSize);
			Anchorinfo anchor = new Anchorinfo();
			// The anchor sent with the request carries only the category as its anchor style.
			anchor.setAnchorStyle(kindId);
			ApiClient.getInstance(getContext()).requestAnchorLiveType(pager, anchor, new ResponseCallback() {
				@Override
				public void onSuccess(Object... values) {
					// The refresh view is completed before parsing, so it ends even when the
					// response is rejected or fails to parse.
					onRefreshViewComplete();

					Result result = JsonUtil.parseJSonObject(Result.class, (String) values[0]);
					if (result != null && result.status == 0) {
						List<Anchorinfo> tmpList = JsonUtil.parseJSonList(Anchorinfo.class, (String) values[0], "data");
						
						Page pager = JsonUtil.parseJSonObject(Page.class, (String) values[0]);
						Logger.log(new Object[]{"主页page信息", pager});
						if(pager != null){
							// maxPage is the ceiling of count divided by pageSize. For example, a
							// count of 45 with a pageSize of 20 gives 2, then 3 for the remainder
							// of 5, while an empty count gives 0.
							int totalCount = StringUtils.isEmpty(pager.getCount()) ? 0 : Integer.parseInt(pager.getCount());
							maxPage = totalCount / pageSize;
							if(totalCount % pageSize > 0){
								maxPage += 1;
							}
						}
						
						if (tmpList != null) {
							// A refresh replaces the list and sets nextPage to 2, because page 1
							// was just loaded; loading more appends the page and advances nextPage
							// by one.
							if (isRefresh) {
								medalAdapters.clear();
								anchors = tmpList;
								nextPage = 2;
							} else {
								anchors.addAll(tmpList);
								nextPage++;
							}

							// The whole accumulated list, not just this page, is stored in the
							// application before the adapter is rebound.
							MelritiaApplication.getInstance().setAllAnchorList(anchors);
							
							anchorAdapter.setData(anchors);

							startUpdateService();
						}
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
	}

}
