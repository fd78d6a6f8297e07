/*
 * Shows the signed-in user's followed anchors in a pull-to-refresh list. When that list is empty,
 * it swaps in a recommendation list that is inflated from a ViewStub and filled from the
 * application's all-anchor list. A pull-down sends a broadcast instead of calling the API. The
 * receiver registered in onCreate later reads the application's anchorList, keeps entries whose
 * getIsAnchor() is 1 as liveAnchors, rebinds the adapter and chooses between the list and the
 * recommendations. Follow and unfollow buttons go through changeAttention, which edits the local
 * lists and the application copy on success, and the host activity must implement LoginCallback.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.broadcast.UpdateAttentionResultBroadcastReceiver;
import com.cn.melritia.listener.LoginCallback;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.widget.GifView;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshListView;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class LiveAttentionFragment extends YFragmentV4 {

	/**
	 * Full followed list as last read from the application object; changeAttention removes
	 * unfollowed entries from it and writes it back to the application.
	 */
	private List<Anchorinfo> allAttention;
	/**
	 * Subset of allAttention whose getIsAnchor() is 1; the receiver replaces it with a new list on
	 * each update rather than editing it in place.
	 */
	public List<Anchorinfo> liveAnchors;
	/**
	 * Stays null until initRecommendList first runs, when the recommendation layout is first
	 * shown.
	 */
	private List<Anchorinfo> recommendAnchors;
	
	private BaseListAdapter<Anchorinfo> liveAdapter;
	private BaseListAdapter<Anchorinfo> recommendAdapter;
	
	public PullToRefreshListView refreshListView;
	
	private DisplayImageOptions displayOptions;
	
	/**用户未登录显示的View*/
	private TextView unLoginText;
	private ImageView unLoginIcon;
	/**没有数据时显示的View*/
	private TextView noDataText;
	private TextView unLoginHintText;
	
	/**
	 * Root of the inflated ViewStub. Once inflated, the stub is no longer in the view tree, so
	 * this reference is the only way back to the layout, and null means it has not been inflated
	 * yet.
	 */
	private View recommendLayout;
	
	/**
	 * Set to true on resume and on pull-down, and set to false on pull-up.
	 */
	private boolean hasMoreData = true;
	/**
	 * The host activity, cast in onAttach; the login prompt in the empty view calls reLogin on it.
	 */
	private LoginCallback loginCallback;
	
	private UpdateAttentionResultBroadcastReceiver attentionResultReceiver;
	
	/**上次刷新时间*/
	private long lastRefreshTime = 0;
	
	public static LiveAttentionFragment newInstance() {
		return new LiveAttentionFragment();
	}
	
	/**
	 * Sends a follow (followType 1) or unfollow (followType 0) request for anchorId using the
	 * stored uid and session id. After a parsed status of 0, an unfollow removes row position from
	 * liveAnchors and the first allAttention entry with a matching user id. It then drops that
	 * anchor from stringCache, stores allAttention in the application and broadcasts the
	 * update-succeed action, which this fragment's own receiver is also registered for. A follow
	 * instead hides the recommendations and starts a refresh, so position matters only when
	 * cancleAttention is true.
	 */
	private void changeAttention(final int position, final String anchorId, final boolean cancleAttention) {
		String user = UserInfoPrefs.getInstance(getActivity()).getString("uid");
		String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();
		int followType = cancleAttention ? 0 : 1;

		ApiClient.getInstance(getActivity()).requestAttention(user, anchorId, sessionId, followType, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object... values) {
				Result result = JsonUtil.parseJSonObject(Result.class, (String) values[0]);
				// A body that does not parse as a Result counts as a failure, while a parsed
				// non-zero status shows the server's decr text instead.
				if (result == null) {
					showToast(cancleAttention ? R.string.toast_unAttention_fail : R.string.toast_attention_fail);
				} else if (result.status == 0) {
					showToast(cancleAttention ? R.string.toast_unAttention_succeed : R.string.toast_attention_succeed);
					// Errors while updating the lists are logged, not thrown, and by then the
					// success toast has already been shown.
					try {
						if (cancleAttention) {
							if (liveAnchors != null) {
								liveAnchors.remove(position);
								liveAdapter.setData(liveAnchors);
								// 如果直播列表没有人了,显示推荐列表
								if (liveAnchors.size() < 1) {
									// An empty live list after removal, for example after
									// unfollowing the only row, switches to the recommendations.
									showRecommend(true);
								}
							}
							for (int i = 0; i < allAttention.size(); i++) {
								if (anchorId.equals(allAttention.get(i).getUserId())) {
									allAttention.remove(i);
									break;
								}
							}
							//去除关注列表缓存
							MelritiaApplication.getInstance().stringCache.remove(anchorId);
							// 更新Application
							MelritiaApplication.getInstance().anchorList = allAttention;
							Intent intent = new Intent();
							intent.setAction(AppInfoUtil.getUpdateAttentionSucceedAction(getActivity()));
							getActivity().sendBroadcast(intent);
						} else {
							// 关注成功后重新加载数据
							showRecommend(false);
							autoRefresh();
						}
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
				} else {
					showToast(result.decr);
				}
			}
			
			@Override
			public void onFailure() {
			}
		});
	}
	
	/**
	 * Broadcasts the attention action with the isShowFailToast flag; the pull-down handler calls
	 * it with false as its only loading step.
	 */
	private void sendShowFailBroadcast(boolean result) {
		Intent intent = new Intent();
		intent.setAction(AppInfoUtil.getAttentionAction(getActivity()));
		intent.putExtra("isShowFailToast", result);
		getActivity().sendBroadcast(intent);
	}
	
	/**
	 * Avatar options shared by both adapters: the default user icon while loading, for an empty
	 * URI and on failure, plus memory and disk caching, RGB_565 bitmaps and a circular crop.
	 */
	private void initDisplayOptions() {
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_user_default).showImageForEmptyUri(R.drawable.icon_user_default)
		.showImageOnFail(R.drawable.icon_user_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
	}
	
	/**
	 * Switches between the followed list and the recommendation layout. The first show inflates
	 * the stub through the activity's view tree and builds its list. Later shows reuse the layout
	 * and reload recommendations from the application only when the current list is empty. Hiding
	 * always makes the followed list visible again, and exceptions from either path are logged.
	 */
	private void showRecommend(boolean show) {
		try {
			if (show) {
				if (recommendLayout == null) {
					recommendLayout = ((ViewStub) getActivity().findViewById(R.id.attention_viewStub_recommendLayout)).inflate();
					
					refreshListView.setVisibility(View.GONE);
					
					initRecommendList();
				} else{
					recommendLayout.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					
					if (recommendAnchors.size() < 1) {
						recommendAnchors = MelritiaApplication.getInstance().getAllAnchorList();
						recommendAdapter.setData(recommendAnchors);
					}
				}
				onListStateChanged(false);
			} else {
				refreshListView.setVisibility(View.VISIBLE);
				if (recommendLayout != null) {
					recommendLayout.setVisibility(View.GONE);
				}
				onListShown();
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}
	
	/**
	 * No-op hooks that showRecommend calls after each switch, left for subclasses to override.
	 */
	public void onListShown(){}
	public void onListStateChanged(boolean showRecommend){}
	
	/**
	 * Builds the view that the refresh list shows when liveAnchors is empty: a login prompt that
	 * calls back into the host activity and a no-data text that retries by refreshing. It must run
	 * after initListView, because it attaches to refreshListView.
	 */
	private void initEmptyView() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView =  inflater.inflate(R.layout.layout_emptydata_or_unlogin_view, null, false);
		
		unLoginText = (TextView) emptyView.findViewById(R.id.empty_unLogin);
		noDataText = (TextView) emptyView.findViewById(R.id.empty_noData);
		unLoginHintText = (TextView) emptyView.findViewById(R.id.empty_unLogin_hint);
		unLoginIcon = (ImageView) emptyView.findViewById(R.id.empty_unLogin_icon);
		
		unLoginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginCallback.reLogin();
			}
		});
		
		noDataText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoRefresh();
			}
		});
		
		updateEmptyView();
		refreshListView.setEmptyView(emptyView);
	}
	
	/**
	 * Chooses the visible empty-state widgets from the stored login flag. The guard skips calls
	 * made before initEmptyView has built the widgets, such as receiver callbacks after onCreate,
	 * and calls made when there is no host.
	 */
	private void updateEmptyView() {
		if (unLoginText == null || getHost() == null || getActivity() == null)
			return;
		
		if (MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
			unLoginText.setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
			unLoginHintText.setVisibility(View.GONE);
			unLoginIcon.setVisibility(View.GONE);
		} else {
			unLoginText.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
			unLoginHintText.setVisibility(View.VISIBLE);
			unLoginIcon.setVisibility(View.VISIBLE);
			
			// When logged out, the recommendations are hidden so that the list and its login
			// prompt are what the user sees.
			showRecommend(false);
		}
	}
	
	/**
	 * Starts a pull-from-start refresh when the list is idle. If a refresh already seems to be
	 * running, it is force-completed when more than 40 s have passed since lastRefreshTime or when
	 * the header is invisible. For example, a refresh started 45,000 ms ago is ended, while one
	 * started 10,000 ms ago with a visible header is left alone.
	 */
	private void autoRefresh() {
		if (refreshListView != null) {
			if (refreshListView.getState() == PullToRefreshBase.State.RESET && !refreshListView.isRefreshing()) {
				lastRefreshTime = System.currentTimeMillis();

				// The mode is narrowed so that the refresh runs from the top;
				// onRefreshViewComplete restores BOTH.
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				refreshListView.setRefreshing(true);
			} else if (System.currentTimeMillis() - lastRefreshTime > 40000l
					|| refreshListView.getHeaderLayout().getVisibility() == View.INVISIBLE) {
				lastRefreshTime = System.currentTimeMillis();

				refreshListView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * Wires the main list: a pull-down refresh when logged in, a pull-up that never pages, the
	 * followed-anchor adapter, and row clicks that open LiveActivity.
	 */
	public void initListView(View mainView) {
		refreshListView = (PullToRefreshListView) mainView.findViewById(R.id.listView);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 判断是否已经登录
				if (MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
					// The refresh header's label shows the current date and time as the last
					// update.
					String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
							System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					lastRefreshTime = System.currentTimeMillis();
					// 尝试加载数据
					hasMoreData = true;
					// No request is made here. The list stays refreshing until
					// onRefreshViewComplete runs from a receiver callback.
					sendShowFailBroadcast(false);
				} else {
					onPullUpToRefresh2Main();
					showToast(R.string.toast_please_login_first);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(MemberPrefs.getInstance(getActivity()).getIfUserLogin()){
					// 取消加载更多,直接显示已加载所有
					hasMoreData = false;
					onPullUpToRefresh2Main();
					showToast(R.string.toast_noMoreData);
				} else{
					onPullUpToRefresh2Main();
					showToast(R.string.toast_please_login_first);
				}
			}
		});
		
		refreshListView.setAdapter(liveAdapter= new BaseListAdapter<Anchorinfo>(getActivity(), liveAnchors,
				R.layout.lv_item_attention_2live) {
			@Override
			public void convert(final ViewHolder holder, final Anchorinfo anchor) {

				holder.displayImage(R.id.attentionOrHistory_lv_item_avatar, anchor.getIcon(), displayOptions, ImageLoader
						.getInstance());

				holder.getView(R.id.attentionOrHistory_lv_item_cancelAttention).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The holder's position is passed on as the index to remove from
								// liveAnchors once the unfollow succeeds.
								changeAttention(holder.getPosition(), anchor.getUserId(), true);
							}
						});

				// Concatenating with "" turns the value into text, so a null nickname or remark
				// shows as the word null.
				holder.setText(R.id.attentionOrHistory_lv_item_name, "" + anchor.getNickName());
				holder.setText(R.id.attentionOrHistory_lv_item_signature, "" + anchor.getRemark());

				// A status of 1 shows the animated on-air badge; any other status hides it.
				if (anchor.getStatus() == 1) {
					((GifView) holder.getView(R.id.attentionOrHistory_lv_item_state_imv))
							.setMovieResource(R.raw.gif_onlive);
					holder.getView(R.id.attentionOrHistory_lv_item_state_imv).setVisibility(View.VISIBLE);
				} else {
					holder.getView(R.id.attentionOrHistory_lv_item_state_imv).setVisibility(View.GONE);
				}
			}
		});
		
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The refresh list's own header takes position 0, so row position p maps to
					// liveAnchors index p - 1. The recommendation list has no such header and uses
					// the position directly.
					String roomId = liveAnchors.get(position - 1).getRoomId();
					String anchorId = liveAnchors.get(position - 1).getUserId();
					
					// Both ids must be non-empty before the room opens. The other extras pass the
					// anchor's follow state, follower count, avatar, name and levels to
					// LiveActivity.
					if (StringUtils.isEmpty(roomId)) {
						showToast("找不到该房间");
					} else if (StringUtils.isEmpty(anchorId)) {
						showToast("主播信息错误");
					} else {
						Intent intentLive = new Intent(getActivity(), LiveActivity.class);
						intentLive.putExtra("roomId", roomId);
						intentLive.putExtra("targetId", anchorId);
						intentLive.putExtra("isAttention", liveAnchors.get(position -1).getAttention());
						intentLive.putExtra("attentionCount", liveAnchors.get(position -1).getAttentionCount());
						intentLive.putExtra("avatar", liveAnchors.get(position -1).getIcon());
						intentLive.putExtra("nikename", liveAnchors.get(position -1).getNickName());
						intentLive.putExtra("targetUserlevel", liveAnchors.get(position -1).getUserLevel());
						intentLive.putExtra("targetAnchorlevel", liveAnchors.get(position -1).getAnchorLevel());
						startActivity(intentLive);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// 设置listView滚动监听
		refreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so refreshListView already exists for the empty view.
		initEmptyView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement LoginCallback fails when the fragment attaches, not
			// on the first login click.
			loginCallback = (LoginCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "未实现Go2LoginCallback接口");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both lists exist before the views are built, so initListView's adapter starts with an
		// empty list.
		allAttention = new ArrayList<Anchorinfo>();
		liveAnchors = new ArrayList<Anchorinfo>();
		
		initDisplayOptions();
		// The receiver is registered here and unregistered in onDestroy, so updates arrive for the
		// fragment's whole lifetime, including while its views are hidden.
		registerReceiver2();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.layout_my_attention, container, false);
		initListView(mainView);
		return mainView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is printed and swallowed so that destruction can
		// continue.
		unregisterReceiver2();
	}
	
	@Override
	public void onRefreshViewComplete() {
		super.onRefreshViewComplete();
		if (refreshListView != null) {
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			
			refreshListView.onRefreshComplete();
			lastRefreshTime = System.currentTimeMillis();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		hasMoreData = true;
	}

	
	/**
	 * Creates the receiver only once and registers it with the host activity for the
	 * update-succeed and update-fail actions.
	 */
	private void registerReceiver2() {
		if (attentionResultReceiver == null) {
			attentionResultReceiver = new UpdateAttentionResultBroadcastReceiver(new UpdateAttentionResultBroadcastReceiver.AttentionResultListener() {
				@Override
				public void onAttentionUpdated() {
					// Rebuilds liveAnchors from the application's anchorList. For example, a list
					// of three followed users, two with getIsAnchor() equal to 1, yields two rows.
					allAttention = MelritiaApplication.getInstance().anchorList;
					// 过滤直播用户
					List<Anchorinfo> tmpList = new ArrayList<Anchorinfo>();
					for(Anchorinfo anchor : allAttention){
						if(1 == anchor.getIsAnchor()){
							tmpList.add(anchor);
						}
					}
					liveAnchors = tmpList;
					
					liveAdapter.setData(liveAnchors);
					
					// The refresh gesture is finished before the view switch, and an empty result
					// shows the recommendations.
					onRefreshViewComplete();
					showRecommend(liveAnchors.size() < 1);

					updateEmptyView();
				}
				@Override
				public void onAttentionUpdateFailed() {
					try {
						onRefreshViewComplete();
						
						// On failure the list is emptied, so the empty view's login prompt or
						// retry text shows instead.
						liveAnchors.clear();
						liveAdapter.setData(liveAnchors);
						
						updateEmptyView();
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
				}
			});
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppInfoUtil.getUpdateAttentionSucceedAction(getActivity()));
		filter.addAction(AppInfoUtil.getUpdateAttentionFailAction(getActivity()));

		getActivity().registerReceiver(attentionResultReceiver, filter);
	}
	private void unregisterReceiver2() {
		try {
			getActivity().unregisterReceiver(attentionResultReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the recommendation list from the application's all-anchor list. Each row's follow
	 * button calls changeAttention with cancel set to false, so the position of 0 is never used.
	 */
	private void initRecommendList() {
		ListView recommendList = (ListView) recommendLayout.findViewById(R.id.default_listView);
		recommendAnchors = MelritiaApplication.getInstance().getAllAnchorList();
		recommendList.setAdapter(recommendAdapter = new BaseListAdapter<Anchorinfo>(getActivity(), recommendAnchors,
				R.layout.lv_item_my_attention_2_recommend) {
			@Override
			public void convert(ViewHolder holder, final Anchorinfo anchor) {

				holder.displayImage(R.id.attentionOrHistory_lv_item_avatar, anchor.getIcon(), displayOptions,
						ImageLoader.getInstance());

				holder.getView(R.id.attentionOrHistory_lv_item_attention).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								changeAttention(0, anchor.getUserId(), false);
							}
						});

				holder.setText(R.id.attentionOrHistory_lv_item_name, "" + anchor.getNickName());
				holder.setText(R.id.attentionOrHistory_lv_item_signature, "" + anchor.getRemark());
			}
		});

		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// This is a plain ListView with no header row, so position indexes
					// recommendAnchors directly.
					String roomId = recommendAnchors.get(position).getRoomId();
					String anchorId = recommendAnchors.get(position).getUserId();
					
					if (StringUtils.isEmpty(roomId)) {
						showToast("找不到该房间");
					} else if (StringUtils.isEmpty(anchorId)) {
						showToast("主播信息错误");
					} else {
						Intent intentLive = new Intent(getActivity(), LiveActivity.class);
						intentLive.putExtra("roomId", roomId);
						intentLive.putExtra("targetId", anchorId);
						intentLive.putExtra("isAttention", recommendAnchors.get(position).getAttention());
						intentLive.putExtra("attentionCount", recommendAnchors.get(position).getAttentionCount());
						intentLive.putExtra("avatar", recommendAnchors.get(position).getIcon());
						intentLive.putExtra("nikename", recommendAnchors.get(position).getNickName());
						intentLive.putExtra("targetUserlevel", recommendAnchors.get(position).getUserLevel());
						intentLive.putExtra("targetAnchorlevel", recommendAnchors.get(position).getAnchorLevel());
						startActivity(intentLive);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
