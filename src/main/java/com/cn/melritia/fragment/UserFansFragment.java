/*
 * Lists the followers of the signed-in user with a follow-back button on each row, and for anyone
 * else's profile shows an empty view with a different tip. onCreate reads the viewed user id and
 * prepares an empty list and avatar options. onCreateView finds the views, and onActivityCreated
 * builds the adapter, wires refresh and item clicks, then starts the first load. Both pull-down
 * and pull-up call loadFans, which fetches one page of up to 2000 entries for the signed-in uid
 * and replaces the whole list. A successful follow sends a broadcast with the app's attention
 * action.
 */
package com.cn.melritia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.activity.UserInfoDetailActivity;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝
 */
public class UserFansFragment extends YFragmentV4 {
	/** 无数据提示 */
	private LinearLayout notDataLayout;
	/** 滚动列表 */
	private XRecyclerView recyclerView;
	/** 列表adapter */
	private RecyclerBaseAdapter<Anchorinfo> fansAdapter;
	/** 粉丝列表 */
	private List<Anchorinfo> anchorInfos;
	/** 是否刷新操作 */
	private boolean refreshing = true;
	/** 查看的用户id */
	private String userId;
	/** 头像参数 */
	private DisplayImageOptions imageOptions;

	/** 初始化头像参数 */
	private void initImageOptions() {
		// Avatars show the default icon while loading, for an empty URI and on failure. They are
		// cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4 for
		// ARGB_8888) and drawn as circles.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_default)
				.showImageForEmptyUri(R.drawable.icon_user_default)
				.showImageOnFail(R.drawable.icon_user_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
	}
	
	/**
	 * The id is kept in the arguments bundle so it survives fragment re-creation; onCreate reads
	 * it back under the same key.
	 */
	public static UserFansFragment newInstance(String userId) {
		UserFansFragment fragment = new UserFansFragment();
		Bundle args = new Bundle();
		args.putString("userId", userId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 初始化无数据提示
	 */
	private void initNotData(View view) {
		notDataLayout = (LinearLayout) view.findViewById(R.id.notData_layout);
		ImageView notDataImage = (ImageView) view.findViewById(R.id.notData_image);
		TextView notDataTip = (TextView) view.findViewById(R.id.notData_tip);
		notDataImage.setImageBitmap(getResBitmap(R.drawable.ic_not_data_sorrowful));
		notDataTip.setText(getString(R.string.notData_fans_tip));
		// Any viewer other than the signed-in user gets the cannot-view tip, which replaces the
		// default tip set just above.
		if (!UserInfoPrefs.getInstance(getActivity()).getString("uid").equals(userId)){
			notDataTip.setText(getString(R.string.notData_fans_cantLook_tip));
		}
		notDataLayout.setVisibility(View.GONE);
	}

	/** 更新无数据提示 */
	private void updateEmptyView() {
		try {
			// anchorInfos starts as an empty list in onCreate, so before any load this shows the
			// empty view.
			notDataLayout.setVisibility(anchorInfos.size() > 0 ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/** 刷新数据 */
	private void refreshData() {
		loadFans();
	}

	/**
	 * 加载粉丝列表
	 */
	private void loadFans() {
		showProgress(true);
		// The request is always page 1 with size 2000; load-more repeats this same request.
		Page page = ApiClient.getInstance(getActivity()).buildPage(1, 2000);
		// This local userId is the signed-in uid from preferences and shadows the field; the
		// loading listener only makes the request when the two are equal.
		String userId = UserInfoPrefs.getInstance(getActivity()).getString(
				"uid");
		String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();
		ApiClient.getInstance(getActivity()).requestPageWithSession(page, userId,
				sessionId, new ResponseCallback() {
					@Override
					public void onFailure() {
						// On failure the list and the empty view stay as they were.
						onRefreshViewComplete();
						showProgress(false);
					}

					@Override
					public void onSuccess(Object... results) {
						try {
							onRefreshViewComplete();
							showProgress(false);
							Result result = (Result) JsonUtil.parseJSonObject(
									Result.class, (String) results[0]);
							// A failed parse or a non-zero status leaves the current list
							// unchanged and shows no toast.
							if (result == null || result.status != 0)
								return;
							List<JsonParseInterface> datas = JsonUtil
									.parseJSonList(Anchorinfo.class,
											(String) results[0], "data");
							if (datas == null)
								return;
							// The parsed list replaces the field outright; the double cast goes
							// through List<?> because parseJSonList returns
							// List<JsonParseInterface>.
							anchorInfos = (List<Anchorinfo>) (List<?>) datas;
							fansAdapter.setItems(anchorInfos);
							updateEmptyView();
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					}
				});
	}

	/** 刷新适配器 */
	public void notifyAdapter(){
		try{
			// fansAdapter is created only in onActivityCreated; an earlier call throws, and the
			// exception is only logged.
			fansAdapter.notifyDataSetChanged();
		} catch (Exception e){
			Logger.error(e.getMessage());
		}
	}

	/**
	 * 刷新list
	 */
	public void refreshList(){
		try{
			recyclerView.refresh();
		} catch (Exception e){
			Logger.error(e.getMessage());
		}
	}

	/**
	 * 用户关注
	 */
	private void followUser(final int position, final String uid, final boolean isCancel) {
		String sourceUserId = UserInfoPrefs.getInstance(getActivity()) .getString("uid");
		String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();
		// isCancel maps to 0 and a follow to 1; the only caller in this fragment passes false.
		int followAction = isCancel ? 0 : 1;
		showProgress(true);
		ApiClient.getInstance(getActivity()).requestAttention( sourceUserId, uid, sessionId, followAction, new ResponseCallback() {
					@Override
					public void onFailure() {
						showProgress(false);
					}

					@Override
					public void onSuccess(Object... results) {
						showProgress(false);
						Result result = (Result) JsonUtil.parseJSonObject( Result.class, (String) results[0]);
						if (result == null)
							showToast(isCancel ? R.string.toast_unAttention_fail : R.string.toast_attention_fail);
						else if (result.status == 0) {
							showToast(isCancel ? R.string.toast_unAttention_succeed : R.string.toast_attention_succeed);
							try {
								Intent intent = new Intent();
								// The broadcast uses the app's attention action, with the extra
								// isShowFailToast set to false.
								intent.setAction(AppInfoUtil.getAttentionAction(getActivity()));
								intent.putExtra("isShowFailToast", false);
								getActivity().sendBroadcast(intent);
							} catch (Exception e) {
								Logger.error(e.getMessage());
							}
						} else
							showToast(result.decr);
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getArguments().getString("userId");
		// The list must exist before onActivityCreated hands it to the adapter and before
		// updateEmptyView reads its size.
		anchorInfos = new ArrayList<>();
		initImageOptions();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_user_attention_or_fans, container, false);
		recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
		initProgressBar(view);
		initNotData(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		fansAdapter = new RecyclerBaseAdapter<Anchorinfo>(getActivity(), R.layout.lv_item_new_my_attention, anchorInfos) {
			@Override
			public void fillItem(final RecyclerViewHolder holder, final Anchorinfo anchorInfo) {
				// Rows are recycled, so every bind sets the button's text, colors, background and
				// click listener for both states.
				holder.displayImage(R.id.attentionOrHistory_lv_item_avatar, anchorInfo.getIcon(), imageOptions, ImageLoader.getInstance());
				holder.setVisible(R.id.attentionOrHistory_lv_item_cancelAttention, true);
				//已关注
				if (MelritiaApplication.getInstance().stringCache.containsKey(anchorInfo.getUserId())){
					holder.setTextString(R.id.attentionOrHistory_lv_item_cancelAttention,getString(R.string.live_isAttention));
					holder.setTextColorRes(R.id.attentionOrHistory_lv_item_cancelAttention,R.color.public_light_gray);
					holder.setBackgroundRes(R.id.attentionOrHistory_lv_item_cancelAttention,R.drawable.selector_gray_r15);
					// Clearing the listener stops a follow click left over from a row bound
					// earlier from firing on an already followed user.
					holder.findView(R.id.attentionOrHistory_lv_item_cancelAttention).setOnClickListener(null);
				}
				//未关注
				else{
					holder.setTextString(R.id.attentionOrHistory_lv_item_cancelAttention,getString(R.string.personal_info_attention));
					holder.setTextColorRes(R.id.attentionOrHistory_lv_item_cancelAttention,R.color.public_orange);
					holder.setBackgroundRes(R.id.attentionOrHistory_lv_item_cancelAttention,R.drawable.selector_frame_orange_r15);
					holder.findView(R.id.attentionOrHistory_lv_item_cancelAttention).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The position passed is the adapter position minus one, but the user
							// to follow is the row's user id, captured when the row was bound.
							followUser(holder.getAdapterPosition() - 1, anchorInfo.getUserId(), false);
						}
					});
				}
				// Concatenating with an empty string turns a null nick name or remark into the
				// text null rather than failing.
				holder.setTextString(R.id.attentionOrHistory_lv_item_name, ""+ anchorInfo.getNickName());
				holder.setTextString(R.id.attentionOrHistory_lv_item_signature, ""+ anchorInfo.getRemark());
			}
		};
		recyclerView.setAdapter(fansAdapter);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				final UserInfoPrefs userInfoPrefs = UserInfoPrefs.getInstance(getActivity());
				// Only the signed-in user's own followers are loaded; for anyone else the
				// indicator is stopped and the list stays empty.
				if (userInfoPrefs.getString("uid").equals(userId))
					refreshData();
				else onRefreshViewComplete();
			}

			@Override
			public void onLoadMore() {
				// Load-more reloads the same full list as refresh; only the flag differs, and it
				// decides which indicator onRefreshViewComplete stops.
				refreshing = false;
				final UserInfoPrefs userInfoPrefs = UserInfoPrefs.getInstance(getActivity());
				if (userInfoPrefs.getString("uid").equals(userId))
					refreshData();
				else onRefreshViewComplete();
			}
		});
		fansAdapter.setItemClickListener(new RecyclerBaseAdapter.RecyclerItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				try {
					Intent intent = new Intent(getActivity(), UserInfoDetailActivity.class);
					// position is used directly as an index into anchorInfos; an out-of-range
					// index or a null entry is caught and printed.
					intent.putExtra("userId", anchorInfos.get(position).getUserId());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// onActivityCreated runs on the main thread, so runOnUiThread runs this at once and the
		// 100 ms sleep holds that thread before the first load starts.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// For the owner, a list refresh loads the followers; any other viewer goes
				// straight to the empty view with the cannot-view tip.
				if (UserInfoPrefs.getInstance(getActivity()).getString("uid").equals(userId)){
					refreshList();
				}
				else {
					updateEmptyView();
				}
			}
		});
	}
	
	@Override
	public void onRefreshViewComplete() {
		super.onRefreshViewComplete();
		// The flag left by the last refresh or load-more decides whether the header or the footer
		// indicator is stopped.
		if (refreshing)
			recyclerView.refreshComplete();
		else
			recyclerView.loadMoreComplete();
	}
}
