/*
 * Shows one live channel as a pull-to-refresh grid of anchors, fetched page by page from the API
 * and rendered with status, decoration, activity and medal icons. A pull-down or refresh() loads
 * page 1 and replaces the list. A pull-up loads nextPage and appends until maxPage is passed. The
 * response callback updates the shared anchors list, the grid adapter, the application-wide anchor
 * list and the polling TimerUpdateService together. Subclasses supply onRefreshData and must call
 * initGridView during view creation, because onActivityCreated uses anchorAdapter directly.
 */
package com.cn.melritia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.WebviewActivity;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.DecoratePackageVo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个频道
 *
 */
public abstract class LiveTypeBaseFragment extends YFragmentV4 {
	
	public boolean isRefresh = true;//是否刷新，如果不是刷新表明是加载下一页
	public List<Anchorinfo> anchors;//当前显示的主播列表
	public BaseListAdapter<Anchorinfo> anchorAdapter;
	public PullToRefreshGridView refreshGridView;//刷新控件
	public long lastRefreshTime = 0;//上次刷新的时间
	
	public boolean useSpecialIcon = true;//是否使用特殊图标
	//每页显示的数量
	public int pageSize = 36;
	//下一页数据的页数
	public int nextPage = 1;
	//最大页数
	public int maxPage = 1;
	public int kindId;//频道id
	public ArrayMap<String, RecyclerBaseAdapter> medalAdapters;//按主播id缓存的勋章列表适配器
	/**
	 * Set by onViewCreated and cleared whenever the fragment is hidden, so setUserVisibleHint
	 * refreshes only while a view exists.
	 */
	private boolean viewCreated = false;//当前视图是否已被创建
	
	public DisplayImageOptions logoOptions;//logo

	/**
	 * A new manager is made for each bind because a RecyclerView LayoutManager can be attached to
	 * only one RecyclerView at a time.
	 */
	private LinearLayoutManager createLayoutManager(){
		//创建横向的layout
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		return manager;
	}

	/**
	 * Tapping the empty-data layout runs refresh(), so an empty channel can be retried without a
	 * pull gesture.
	 */
	private void setupEmptyView(){
		View view = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_emptydata, null, false);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//刷新数据
				refresh();
			}
		});
		refreshGridView.setEmptyView(view);
	}

	public abstract void onRefreshData();

	public void openWebview(String url,String title){
		Intent intent = new Intent();
		intent.setClass(getActivity(),WebviewActivity.class);
		intent.putExtra("url",url);
		intent.putExtra("title",title);
		startActivity(intent);
	}

	/**
	 * 刷新数据
	 */
	public void refresh(){
		if(refreshGridView!=null){
			// Only an idle control is put into pull-down mode and refreshing, which starts the
			// first-page load.
			if(refreshGridView.getState()==PullToRefreshBase.State.RESET&&!refreshGridView.isRefreshing()){
				lastRefreshTime = System.currentTimeMillis();
				refreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				refreshGridView.setRefreshing(true);
			}else if(System.currentTimeMillis()-lastRefreshTime>40*1000
					||refreshGridView.getHeaderLayout().getVisibility()==View.INVISIBLE){
				// If a refresh seems stuck for over 40 seconds, or its header is hidden, the
				// spinner is force-completed instead of starting another load.
				lastRefreshTime = System.currentTimeMillis();
				refreshGridView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * 按页加载当前频道的主播信息
	 */
	public void loadPage(int page) {
		// Requests started after the fragment is detached are dropped, since ApiClient needs a
		// context.
		if(getActivity()==null){return;}
		Page apiPage = ApiClient.getInstance(getActivity()).buildPage(page, pageSize);
		ApiClient.getInstance(getActivity()).requestKindPage(1, kindId, apiPage, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object... args) {
				try {
					// The spinner is stopped first so it ends even if parsing below throws.
					onRefreshViewComplete();
					Result res = (Result) JsonUtil.parseJSonObject(Result.class, (String)args[0]);
					if (res != null && res.status == 0){
						List anchor_list = JsonUtil.parseJSonList(Anchorinfo.class, (String)args[0], "data");//解析主播列表
						//解析分页所需信息
						Page mPage = (Page) JsonUtil.parseJSonObject(Page.class, (String)args[0]);
						Logger.debug(new Object[]{"主页page信息",mPage});
						if (mPage != null) {
							// Example: count "73" with pageSize 36 gives 73/36 = 2 plus 1 for the
							// remainder, so maxPage = 3; an empty count gives maxPage 0.
							int count = StringUtils.isEmpty(mPage.getCount())?0:Integer.parseInt(mPage.getCount());
							maxPage = count/pageSize;
							if(count%pageSize>0){
								maxPage ++;
							}
						}
						if(anchor_list!=null){
							if(isRefresh){
								// On a first-page load the medal adapters cached by user id are
								// dropped, so rebound cells pick up new decoration lists.
								medalAdapters.clear();
								anchors = anchor_list;
								nextPage = 2;
							}else{
								// On a next-page load the page is appended, and nextPage advances
								// only when a list actually arrived.
								anchors.addAll(anchor_list);
								nextPage++;
							}
							// The application copy, the grid adapter and the update service all
							// receive the same list instance.
							MelritiaApplication.getInstance().setAllAnchorList(anchors);
							anchorAdapter.setData(anchors);
							//启动轮询更新主播数据的服务
							startUpdateService();
						}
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
	
	/**
	 * 初始化GridView
	 * @param view
	 */
	public void initGridView(View view){
		refreshGridView = (PullToRefreshGridView)view.findViewById(R.id.gridView);
		refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				//上拉加载更多数据
				isRefresh = false;
				// Past the last page no request is sent; the subclass hook runs and a no-more-data
				// toast is shown.
				if(nextPage<=maxPage){
					loadPage(nextPage);
				}else{
					onPullUpToRefresh2Main();
					//已经是最后一页了
					showToast(R.string.toast_noMoreData);
					
				}
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				//加载第一页数据
				long time = System.currentTimeMillis();
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), time, DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_ABBREV_ALL
						| DateUtils.FORMAT_SHOW_DATE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Recording the start time lets refresh() tell a stuck refresh from a running one.
				lastRefreshTime = System.currentTimeMillis();
				isRefresh = true;
				loadPage(1);
				// The subclass hook runs alongside the first-page load so it can reload its own
				// extra content.
				onRefreshData();
			}
		});
		
		anchorAdapter = new BaseListAdapter<Anchorinfo>(getActivity(), anchors, R.layout.gv_item_live_type) {
			
			@Override
			public void convert(ViewHolder holder, Anchorinfo item) {
				//主播头像
				holder.displayImage(R.id.live_lv_item_showImg, item.getShowImg(), defaultOptions, ImageLoader.getInstance());
				//状态图标设置
				if(item.getStatus()==1){
					//正在直播
					if(useSpecialIcon){
						// Special types 1 to 3 have their own live icons; any other value falls
						// back to the plain live icon.
						switch (item.getSpecialType()) {
						case 1:
							holder.setImageResource(R.id.attentionOrHistory_lv_item_nowLive, R.drawable.live_special_type_1);
							break;
						case 2:
							holder.setImageResource(R.id.attentionOrHistory_lv_item_nowLive, R.drawable.live_special_type_2);
							break;
						case 3:
							holder.setImageResource(R.id.attentionOrHistory_lv_item_nowLive, R.drawable.live_special_type_3);
							break;
						default:
							holder.setImageResource(R.id.attentionOrHistory_lv_item_nowLive, R.drawable.gv_live_icon);
							break;
						}
						
					}else{
						holder.setImageResource(R.id.attentionOrHistory_lv_item_nowLive, R.drawable.gv_live_icon);
					}
				}else{
					//直播回放
					holder.setImageResource(R.id.attentionOrHistory_lv_item_nowLive, R.drawable.gv_live_playback_icon);
				}
				if("y".equals(item.getIsDecorated())){
					holder.getView(R.id.live_lv_item_decorated).setVisibility(View.VISIBLE);
				}else{
					holder.getView(R.id.live_lv_item_decorated).setVisibility(View.GONE);
				}
				if("y".equals(item.getIsGoddessDecorated())){
					holder.getView(R.id.live_lv_item_isGoddessDecorated).setVisibility(View.VISIBLE);
				}else{
					holder.getView(R.id.live_lv_item_isGoddessDecorated).setVisibility(View.GONE);
				}
				//活动图标
				if(item.getActType()==1){
					// Activity type 1 uses a bundled image; types 2 and 3 show the remote left
					// logo only when its URL is non-empty, otherwise the icon is hidden.
					holder.getView(R.id.attentionOrHistory_lv_item_actIcon).setVisibility(View.VISIBLE);
					holder.setImageResource(R.id.attentionOrHistory_lv_item_actIcon,R.drawable.live_special_winter);
				}else if((item.getActType()==2||item.getActType()==3)&&!StringUtils.isEmpty(item.getLeftLogoUrl())){
					holder.getView(R.id.attentionOrHistory_lv_item_actIcon).setVisibility(View.VISIBLE);
					holder.displayImage(R.id.attentionOrHistory_lv_item_actIcon,item.getLeftLogoUrl(),logoOptions, ImageLoader.getInstance());
				}else{
					holder.getView(R.id.attentionOrHistory_lv_item_actIcon).setVisibility(View.GONE);
				}
				try {
					RecyclerBaseAdapter adapter;
					// One medal adapter per anchor user id is reused across binds until the next
					// first-page load clears the cache.
					adapter = medalAdapters.get(item.getUserId());
					if(adapter==null){
						adapter = new RecyclerBaseAdapter<DecoratePackageVo>(getActivity(), R.layout.rv_item_live_medal,item.getDecorateList()) {
							
							@Override
							public void fillItem(RecyclerViewHolder holder, DecoratePackageVo item) {
								holder.displayImage(R.id.imageView, item.getLightenImg(), defaultOptions, ImageLoader.getInstance());
							}
						};
						medalAdapters.put(item.getUserId(), adapter);
					}
					
					// Any failure while building the medal row is logged, so the rest of the cell
					// still shows.
					holder.setRecyclerView(R.id.medal_recyclerView, createLayoutManager(), adapter);
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
				
				// Appending an empty string turns the count into text and shows a null nickname as
				// "null" rather than failing.
				holder.setText(R.id.live_lv_item_audienceCount,item.getAudienceCount()+"");
				holder.setText(R.id.live_lv_item_nickName,item.getNickName()+"");
			}
		};
		refreshGridView.setAdapter(anchorAdapter);
		refreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is used to index anchors, so this list must stay the same
				// one the adapter was given.
				String roomId=anchors.get(position).getRoomId();
				final String targetId=anchors.get(position).getUserId();
				if(StringUtils.isEmpty(roomId)){
					showToast("找不到该房间");
					return;
				}
				if(StringUtils.isEmpty(targetId)){
					showToast("主播信息错误");
					return;
				}
				// Both the room id and the anchor user id must be non-empty before the live room
				// is opened.
				Intent intent = new Intent(getActivity(),LiveActivity.class);
				intent.putExtra("roomId", roomId);
				intent.putExtra("targetId", targetId);
				intent.putExtra("isAttention", anchors.get(position).getAttention());// 是否关注
				intent.putExtra("attentionCount", anchors.get(position).getAttentionCount());//关注数
				intent.putExtra("avatar", anchors.get(position).getIcon());//当前主播头像
				intent.putExtra("nikename", anchors.get(position).getNickName());
				intent.putExtra("targetUserlevel", anchors.get(position).getUserLevel());
				intent.putExtra("targetAnchorlevel", anchors.get(position).getAnchorLevel());
				startActivity(intent);
			}
		});
		//设置空数据的布局
		setupEmptyView();
	}
	
	/**
	 * 启动刷新频道页轮询数据的服务
	 */
	public void startUpdateService(){
		try {
			Intent updateRankIntent = new Intent(getActivity(),TimerUpdateService.class);
			updateRankIntent.setExtrasClassLoader(Anchorinfo.class.getClassLoader());
			// Each successful load restarts the service with the whole current list as parcelable
			// extras; any failure is only printed.
			updateRankIntent.putParcelableArrayListExtra("anchorInfo", (ArrayList) anchors);
			getActivity().startService(updateRankIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Paging is reset on each activity creation before the preloaded list is checked.
		nextPage = 1;
		maxPage = 1;
		isRefresh = true;
		if(getUserVisibleHint()){
			anchors = getArguments().getParcelableArrayList("preAnchorList");//由参数传入的主播列表
			// A non-empty preloaded list is shown directly with its given max page, so page 1 is
			// not fetched again.
			if(anchors!=null&&anchors.size()>0){
				maxPage = getArguments().getInt("preMaxPage");
				nextPage = 2;
				anchorAdapter.setData(anchors);
				MelritiaApplication.getInstance().setAllAnchorList(anchors);
			}else{
				// Without a preloaded list, an empty list is kept so later appends have a target,
				// and page 1 is fetched.
				if(anchors==null){
					anchors = new ArrayList<>();
				}
				loadPage(1);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The channel id comes from the arguments, so the fragment must be created with a kindId
		// argument.
		kindId=getArguments().getInt("kindId");		
		anchors = new ArrayList<>();
		medalAdapters = new ArrayMap<>();
		// Activity logos are cached in memory and on disk and decoded as RGB_565.
		logoOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefreshViewComplete() {
		super.onRefreshViewComplete();
		if(refreshGridView!=null){
			// refresh() narrows the mode to pull-down only; restoring BOTH re-enables pull-up
			// paging after every response.
			refreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
			refreshGridView.onRefreshComplete();
			 lastRefreshTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
	}

	/**
	 * 视图已创建且当前页对用户可见时刷新数据
	 * @param isVisibleToUser
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible with a view resets paging to the first page and starts a refresh.
		if(isVisibleToUser&&viewCreated){
			nextPage = 1;
			maxPage = 1;
			refresh();
		}else{
			viewCreated = false;
		}
	}
}
