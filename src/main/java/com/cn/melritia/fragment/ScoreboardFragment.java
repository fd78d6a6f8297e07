/*
 * Shows a ranked list for one kind and user, loaded page by page through ApiClient into a
 * pull-to-refresh list. newInstance stores the arguments, onCreate reads them, and onCreateView
 * wires the list, its adapter and the pull listeners. A load of page 1 comes from initData when
 * the fragment is visible, from a pull-down, or from startRefresh. A pull-up loads nextPage until
 * pageCount is passed. loadPage's callback uses the shared firstPage flag to replace or extend
 * anchorList, renumbers the ranks and always finishes through onRefreshViewComplete.
 * setUserVisibleHint and viewCreated decide when a newly shown page refreshes.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.display.Logger;
import com.cn.melritia.custom.YStatedFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.Reflect2OtherUtils;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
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
 * 排行榜
 */
public class ScoreboardFragment extends YStatedFragmentV4 {

	/**
	 * Created in onCreateView, so it is null before then; startRefresh and onRefreshViewComplete
	 * check for that.
	 */
	private PullToRefreshListView pullToRefreshListView;
	private BaseListAdapter<Anchorinfo> adapter;
	/**
	 * Holds every row loaded so far, starting empty in onCreate; the first page replaces it and
	 * each later page is appended to it.
	 */
	private List<Anchorinfo> anchorList;
	
	private String kind;
	private String userId;
	
	private String roomId;
	
	/**
	 * Set by the pull listeners and initData before loadPage runs, and read only when the response
	 * arrives, to choose between replacing and appending.
	 */
	private boolean firstPage = true;
	/**
	 * Set in onViewCreated and cleared once the view is gone, so setUserVisibleHint refreshes only
	 * while a list exists.
	 */
	private boolean viewCreated = false;
	
	// 下拉刷新
	private long lastRefreshTime = 0;
	
	// 分页
	private int pageSize = 20;
	/**
	 * The page the next pull-up asks for; set to 2 after a first page and raised by one after each
	 * appended page.
	 */
	private int nextPage = 1;
	/**
	 * Total pages reported by the server, computed in loadPage's callback.
	 */
	private int pageCount = 1;
	
	private DisplayImageOptions displayOptions;
	
	public static ScoreboardFragment newInstance(String kind, String userId, String roomId) {
		ScoreboardFragment fragment = new ScoreboardFragment();
		Bundle bundle = new Bundle();
		bundle.putString("kind", kind);
		bundle.putString("userId", userId);
		bundle.putString("roomId", roomId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Builds a page request of pageSize rows and hands the JSON reply to the callback below; the
	 * callback parses the same string three times, once each as Result, list and Page.
	 */
	private void loadPage(int newPage) {
		Page page = ApiClient.getInstance(getActivity()).buildPage(newPage, pageSize);
		ApiClient.getInstance(getActivity()).requestRankByUser(kind, userId, page,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object... values) {
						try {
							onRefreshViewComplete();
							Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
							List<Anchorinfo> list = (List) JsonUtil.parseJSonList(Anchorinfo.class, (String) values[0],
									"data");
							if (result != null && result.status == 0) {
								Page page = (Page) JsonUtil.parseJSonObject(Page.class, (String) values[0]);
								if (page != null) {
									int count = 0;
									if (StringUtils.isEmpty(page.getCount()))
										count = 0;
									else
										count = Integer.parseInt(page.getCount());
									// Ceiling division. For example, count 45 with pageSize 20
									// gives 45/20 = 2 with remainder 5, so pageCount becomes 3; an
									// empty count gives 0 pages.
									pageCount = count / pageSize;
									if ((count % pageSize) > 0)
										pageCount = pageCount + 1;
								}
								if (list != null) {
									// A first page resets paging so the next pull-up asks for page
									// 2; otherwise the rows are appended and the counter moves on.
									if (firstPage) {
										anchorList = list;
										nextPage = 2;
									} else {
										anchorList.addAll(list);
										nextPage = nextPage + 1;
									}
									// 设置排名索引
									for (int i = 0; i < anchorList.size(); i++) {
										anchorList.get(i).setIndex(i);
									}
									adapter.setData(anchorList);
								}
							}
						} catch (Exception e) {
							Logger.e(e.getMessage());
						}
					}

					@Override
					public void onFailure() {
						try {
							// Failure still completes the refresh so the list does not stay in its
							// loading state.
							onRefreshViewComplete();
						} catch (Exception e) {
							Logger.e(e.getMessage());
						}
					}
				});
	}

	
	private void initImageOptions() {
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_default)
				.showImageForEmptyUri(R.drawable.icon_user_default)
				.showImageOnFail(R.drawable.icon_user_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
	}
	
	/**
	 * The empty-data view is clickable and retries through startRefresh.
	 */
	private void initEmptyView() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_emptydata, null, false);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startRefresh();
				}
			});
			pullToRefreshListView.setEmptyView(view);
	}

	@Override
	protected void initData() {
		super.initData();
		// Loads only when the fragment is the visible page, resetting paging so the reply replaces
		// the list.
		if (getUserVisibleHint() == true) {
			Logger.d(new Object[]{
					"ScoreboardFragment==onFirstTimeLaunched", kind});
			nextPage = 1;
			pageCount = 1;
			firstPage = true;
			loadPage(1);
		}
	}
	
	/**
	 * If the list is idle, limits pulling to the top and shows the refreshing header. Otherwise it
	 * forces completion only if the last refresh began more than 40000 ms ago or the header is
	 * invisible, which clears a stuck state.
	 */
	public void startRefresh() {
		if (pullToRefreshListView != null) {
			if ((pullToRefreshListView.getState() == PullToRefreshBase.State.RESET)
					&& !pullToRefreshListView.isRefreshing()) {
				lastRefreshTime = System.currentTimeMillis();
				pullToRefreshListView
						.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				pullToRefreshListView.setRefreshing(true);
			} else {
				long duration = System.currentTimeMillis() - lastRefreshTime;
				if (duration > 40000
						|| (pullToRefreshListView.getHeaderLayout()
								.getVisibility() == View.INVISIBLE)) {
					lastRefreshTime = System.currentTimeMillis();
					pullToRefreshListView.onRefreshComplete();
				}
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		anchorList = new ArrayList<Anchorinfo>();
		// Arguments come only from newInstance; without them getArguments returns null here.
		kind = getArguments().getString("kind");
		userId = getArguments().getString("userId");
		roomId = getArguments().getString("roomId");
		initImageOptions();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// 初始化页面的view
		View view = (View) inflater.inflate(R.layout.layout_new_scoreboard_2_live, container, false);
		
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView);
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						try {
							// Shows the current date and time as the header's last-updated text.
							String label = DateUtils
									.formatDateTime(
											getActivity(),
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							lastRefreshTime = System.currentTimeMillis();
							// A pull-down always restarts from page 1 and replaces the list.
							firstPage = true;
							loadPage(1);
						} catch (Exception e) {
							Logger.e(e.getMessage());
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// With pageCount 3 and nextPage 3, page 3 loads; after it nextPage is 4,
						// so the next pull only completes and shows the no-more-data toast.
						firstPage = false;
						if (nextPage <= pageCount) {
							loadPage(nextPage);
						} else {
							onPullUpToRefresh2Main();
							showToast(R.string.toast_noMoreData);
						}
					}
				});
		
		pullToRefreshListView.setAdapter(adapter = new BaseListAdapter<Anchorinfo>(
				getActivity(), anchorList, R.layout.lv_item_scoreboard_2_live) {

			@Override
			public void convert(ViewHolder holder, Anchorinfo anchor) {
				holder.displayImage(R.id.live_scoreboard_lv_item_avatar, anchor.getIcon(), displayOptions,
						ImageLoader.getInstance());
				holder.setText(R.id.live_scoreboard_lv_item_count, "" + anchor.getGold());
			 
				// Ranks 0 to 2 show the text built from "ranking_1" to "ranking_3"; the others
				// show index plus one, so index 3 displays "4".
				if (anchor.getIndex() == 0) {
					holder.setText(R.id.live_scoreboard_lv_item_ranking,
							Reflect2OtherUtils.getSmiledText(getActivity().getApplicationContext(), "ranking_1"));
				} else if (anchor.getIndex() == 1) {
					holder.setText(R.id.live_scoreboard_lv_item_ranking,
							Reflect2OtherUtils.getSmiledText(getActivity().getApplicationContext(), "ranking_2"));
				} else if (anchor.getIndex() == 2) {
					holder.setText(R.id.live_scoreboard_lv_item_ranking,
							Reflect2OtherUtils.getSmiledText(getActivity().getApplicationContext(), "ranking_3"));
				} else {
					holder.setText(R.id.live_scoreboard_lv_item_ranking, "" + (anchor.getIndex() + 1));
				}
				
				holder.setText(R.id.live_scoreboard_lv_item_name, anchor.getNickName());
			}
		});
		
		pullToRefreshListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
	   // Pauses image loading while the list is scrolled or flung.
	   pullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		// 设置空数据视图
		initEmptyView();
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefreshViewComplete() {
		super.onRefreshViewComplete();
		if (pullToRefreshListView != null) {
			// Restores pull in both directions after startRefresh limited it to PULL_FROM_START.
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			pullToRefreshListView.onRefreshComplete();
			// Marks the time of the last completion, which startRefresh uses for its 40000 ms
			// check.
			lastRefreshTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// On becoming visible after the view exists, resets paging and refreshes. firstPage is not
		// set here, so the pull-down handler sets it.
		if (isVisibleToUser && viewCreated == true) {
			Logger.d(new Object[]{
					"ScoreboardFragment==setUserVisibleHint", kind});
			nextPage = 1;
			pageCount = 1;
			startRefresh();
		} else if (getView() == null)
			viewCreated = false;
	}

}
