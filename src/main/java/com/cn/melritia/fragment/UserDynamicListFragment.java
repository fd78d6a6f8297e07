/*
 * Shows one user's posts as a paged pull-to-refresh list, with a bottom bar for follow, private
 * chat, comment messages and share. The fragment is created with newInstance and reads the user id
 * in onCreate. It builds its views in onCreateView and wires the list in onActivityCreated, whose
 * first refresh requests page one. loadDynamicPage turns each response into DynamicBean items,
 * then either replaces or extends the inherited dynamicBeans according to the refreshing flag, and
 * moves pageIndex forward. Post counts, private chat and share are passed to the host activity
 * through DynamicActionListener, and onAttach requires the host to implement it.
 */
package com.cn.melritia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.DynamicCommentMsgActivity;
import com.cn.melritia.activity.DynamicDetailsActivity;
import com.cn.melritia.listener.DynamicActionListener;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.DynamicBean;
import com.cn.melritia.entity.DynamicCommentMsgBean;
import com.cn.melritia.entity.DynamicInfoVo;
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
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户动态列表
 */
public class UserDynamicListFragment extends DynamicBaseFragment {

	/** 评论信息未读提示 */
	private TextView commentUnreadCount;
	/** 无数据提示 */
	private LinearLayout notDataLayout;
	/** 滚动列表 */
	private XRecyclerView recyclerView;
	/** 是否刷新操作 */
	private boolean refreshing = true;
	/** 请求列表数量 */
	private int pageSize = 36;
	/** 请求页数 */
	private int pageIndex = 1;
	/** 总页数 */
	private int totalPages = 1;
	/** 动态所属用户id */
	private String userId;
	/**
	 * Follow button label; its text, selected state and left icon follow whether userId is a key
	 * in the application's stringCache.
	 */
	private TextView attentionText;
	/** activity回调接口 */
	private DynamicActionListener listener;

	/** 初始化底部栏 */
	private void initBottomBar(View view){
		RelativeLayout attentionLayout = (RelativeLayout) view.findViewById(R.id.userDynamic_bottom_attentionLayout);
		attentionText = (TextView) view.findViewById(R.id.userDynamic_bottom_attentionTV);
		RelativeLayout pChatLayout = (RelativeLayout) view.findViewById(R.id.userDynamic_bottom_pChatLayout);
		RelativeLayout commentLayout = (RelativeLayout) view.findViewById(R.id.userDynamic_bottom_commentLayout);
		commentUnreadCount = (TextView) view.findViewById(R.id.userDynamic_bottom_comment_unReadCount);
		RelativeLayout shareLayout = (RelativeLayout) view.findViewById(R.id.userDynamic_bottom_shareLayout);
		//查看自己的动态时隐藏关注和私聊
		if (UserInfoPrefs.getInstance(getActivity()).getString("uid").equals(userId)){
			// The owner keeps comment and share; the else branch leaves follow, private chat and
			// share for any other viewer.
			attentionLayout.setVisibility(View.GONE);
			pChatLayout.setVisibility(View.GONE);
		}
		//查看他人的动态
		else {
			//隐藏评论图层
			commentLayout.setVisibility(View.GONE);
		}
		//更新关注状态
		updateAttentionState();
		//更新评论红点
		updateCommentBadge();
		//关注
		attentionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on an already followed user does nothing, so this button never
				// unfollows.
				if (!MelritiaApplication.getInstance().stringCache.containsKey(userId))
					attentionUser(userId);
			}
		});
		//私聊
		pChatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPrivateChat();
			}
		});
		//评论信息
		commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DynamicCommentMsgActivity.class);
				intent.setExtrasClassLoader(DynamicCommentMsgBean.class.getClassLoader());
				// The comment message screen is always opened with an empty list under this key;
				// no messages are passed from here.
				intent.putParcelableArrayListExtra("dynamicCommentMsgBeanList", new ArrayList<DynamicCommentMsgBean>());
				startActivity(intent);
			}
		});
		//分享
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onShare();
			}
		});
	}
	
	/**
	 * The id is kept in the arguments bundle, which the framework retains across fragment
	 * re-creation; onCreate reads it back under the same userId key.
	 */
	public static UserDynamicListFragment newInstance(String uId) {
		UserDynamicListFragment fragment = new UserDynamicListFragment();
		Bundle args = new Bundle();
		args.putString("userId", uId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 初始化无数据提示
	 */
	private void initNotData(View view) {
		notDataLayout = (LinearLayout) view.findViewById(R.id.notData_layout);
		ImageView notDataImage = (ImageView) view
				.findViewById(R.id.notData_image);
		TextView notDataTip = (TextView) view.findViewById(R.id.notData_tip);
		notDataImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty-state image retries by starting a list refresh, which goes
				// through onRefresh and requests page one again.
				recyclerView.refresh();
			}
		});
		notDataImage.setImageBitmap(getResBitmap(R.drawable.ic_not_data_happy));
		notDataTip.setText(getString(R.string.empty_noData));
		// Stays hidden until a load finishes and updateEmptyView finds no items.
		notDataLayout.setVisibility(View.GONE);
	}

	/** 设置关注图标 */
	private void setAttentionIcon(int drawableId){
		Drawable drawable = getResources().getDrawable(drawableId);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		attentionText.setCompoundDrawables(drawable, null, null, null);
	}
	
	/** 更新关注操作布局 */
	private void updateAttentionState() {
		//已关注
		if (MelritiaApplication.getInstance().stringCache.containsKey(userId)){
			attentionText.setText(getString(R.string.live_isAttention));
			attentionText.setSelected(true);
			setAttentionIcon(R.drawable.ic_heart_follow_down);
		}
		//未关注
		else {
			attentionText.setText(getString(R.string.live_Attention));
			attentionText.setSelected(false);
			setAttentionIcon(R.drawable.ic_heart_follow_up);
		}
	}

	/** 加载动态列表
	 * @param pageIndex 请求页 */
	private void loadDynamicPage(int pageIndex) {
		// Requests the given page using the fixed pageSize of 36; the callbacks below run when the
		// server answers.
		Page page = ApiClient.getInstance(getContext()).buildPage(pageIndex, pageSize);
		ApiClient.getInstance(getContext()).requestAnchorInfoPage(userId, page, new ResponseCallback() {
			@Override
			public void onFailure() {
				try {
					// Both outcomes first stop the active spinner; on failure the list keeps its
					// items and only the empty view is checked again.
					onRefreshViewComplete();
					updateEmptyView();
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}

			@Override
			public void onSuccess(Object... results) {
				try {
					onRefreshViewComplete();
					// results[0] is the raw JSON text; a null Result means it could not be parsed,
					// otherwise status 0 means success and decr holds the server's message.
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) results[0]);
					if (result == null)
						showToast(getString(R.string.request_fail));
					else if (result.status == 0){
						// The list field is read three times: as Page for the total count, as
						// Anchorinfo for the owner's profile, and for its dynamicInfovo array of
						// posts.
						Page page = (Page) JsonUtil.parseJSonObject(Page.class, new JSONObject((String) results[0]).getString("list"));
						String str = new JSONObject((String) results[0]).getString("list");
						Anchorinfo anchorinfo = (Anchorinfo) JsonUtil.parseJSonObject(Anchorinfo.class, str);
						List<JsonParseInterface> newDynamicList = JsonUtil.parseJSonList(DynamicInfoVo.class, str, "dynamicInfovo");
						if (page != null){
							// Example: a count of 80 gives 80 / 36 = 2 with remainder 8, so
							// totalPages becomes 3; an empty count gives 0 pages.
							int totalItems = StringUtils.isEmpty(page.getCount()) ? 0 : Integer.parseInt(page.getCount());
							totalPages = totalItems / pageSize;
							if (totalItems % pageSize > 0)
								totalPages += 1;
						}
						if (newDynamicList != null){
							List<DynamicBean> newDynamicBeanList = new ArrayList<>();
							DynamicBean dynamicBean;
							// Every post on the page shares the one Anchorinfo parsed above, so
							// each item carries the same owner.
							for (JsonParseInterface json : newDynamicList){
								dynamicBean = new DynamicBean();
								dynamicBean.setDynamicInfoVo((DynamicInfoVo) json);
								dynamicBean.setAnchorinfo(anchorinfo);
								newDynamicBeanList.add(dynamicBean);
							}
							// A refresh replaces the list and sets the next page to 2, while a
							// load-more appends and moves on one page. Example: after a refresh,
							// two load-mores request pages 2 and 3 and leave pageIndex at 4.
							if (refreshing){
								dynamicBeans = newDynamicBeanList;
								UserDynamicListFragment.this.pageIndex = 2;
							}
							else
							{
								dynamicBeans.addAll(newDynamicBeanList);
								UserDynamicListFragment.this.pageIndex++;
							}
							adapter.setItems(dynamicBeans);
						}
						// Reported even when no posts were parsed, so the host gets the current
						// item count after every response with status 0.
						listener.onDynamicCountChanged(dynamicBeans.size());
						updateEmptyView();
					}
					else
						showToast(result.decr);
				} catch (JSONException e) {
					Logger.error(e.getMessage());
				}
			}
		});
	}

	/** 更新评论信息提示 */
	private void updateCommentBadge(){
		// Only a boolean flag is stored, so the badge is either shown or hidden and carries no
		// number.
		boolean showBadge = MemberPrefs.getInstance(getActivity()).isCommentMsgUnRead();
		commentUnreadCount.setVisibility(showBadge ? View.VISIBLE : View.GONE);
	}

	/** 无数据提示 */
	private void updateEmptyView() {
		try {
			// Any exception while reading the inherited list is logged instead of thrown.
			notDataLayout.setVisibility(dynamicBeans.size() > 0 ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/** 更新点赞或者评论数量
	 * @param commentTotalNum 评论总数
	 * @param prizeTotalNum 点赞总数 */
	public void updateLikeOrCommentCount(int commentTotalNum, int prizeTotalNum) {
		try{
			// selectedPosition indexes dynamicBeans. An index out of range, or a missing
			// DynamicInfoVo, ends in the catch and is only logged.
			int commentSize = dynamicBeans.get(selectedPosition).getDynamicInfoVo().getCommentTotalNum();
			int prizeSize = dynamicBeans.get(selectedPosition).getDynamicInfoVo().getPrizeTotalNum();
			Logger.debug("UserDynamicListFragment==评论新旧数：",commentTotalNum, commentSize,
					"点赞新旧数", prizeTotalNum, prizeSize, selectedPosition);
			// The adapter is notified only when either count differs, so matching counts cause no
			// full rebind.
			if (commentSize != commentTotalNum || prizeSize != prizeTotalNum){
				dynamicBeans.get(selectedPosition).getDynamicInfoVo().setCommentTotalNum(commentTotalNum);
				dynamicBeans.get(selectedPosition).getDynamicInfoVo().setPrizeTotalNum(prizeTotalNum);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e){
			Logger.error("UserDynamicListFragment===updateLikeOrCommentSize", e.getMessage());
		}
	}

	/** 更新关注操作 */
	@Override
	public void onAttentionChanged() {
		// The base class handles the change first, then the follow label and icon are redrawn from
		// the cache.
		super.onAttentionChanged();
		updateAttentionState();
	}

	/**
	 * 刷新列表
	 */
	public void refreshData() {
		try {
			// The widget's refresh goes through the onRefresh listener set in onActivityCreated;
			// before onCreateView, recyclerView is null and the exception is only logged.
			recyclerView.refresh();
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}
	
	@Override
	public void onAvatarClick(int position) {
	}

	@Override
	public void onReplyClick(int position) {
		Intent intent = new Intent(getContext(), DynamicDetailsActivity.class);
		// The detail screen receives the post, its owner and the owner's id as extras.
		intent.putExtra("anchorinfo", dynamicBeans.get(position).getAnchorinfo());
		intent.putExtra("dynamicInfoVo", dynamicBeans.get(position).getDynamicInfoVo());
		intent.putExtra("userId", dynamicBeans.get(position).getAnchorinfo().getUserId());
		// Started from the host activity with request code 0, so the result goes to the activity's
		// onActivityResult, not to this fragment's.
		getActivity().startActivityForResult(intent, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are present only when the fragment was built through newInstance or given a
		// bundle by other means.
		userId = getArguments().getString("userId");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_user_dynamic_list, container, false);
		// The inherited adapter must exist before onActivityCreated attaches it, and userId from
		// onCreate is already set when initBottomBar compares it with the signed-in uid.
		initAdapter();
		recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
		initBottomBar(view);
		initNotData(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				// A pull-down always restarts at page one; the flag tells the response handler to
				// replace the list instead of appending to it.
				refreshing = true;
				loadDynamicPage(1);
			}

			@Override
			public void onLoadMore() {
				refreshing = false;
				// pageIndex already points at the next page not yet requested, so loading goes on
				// while it does not exceed totalPages; otherwise onPullUpToRefresh2Main runs and a
				// no-more-data toast is shown.
				if (pageIndex <= totalPages)
					loadDynamicPage(pageIndex);
				else{
					onPullUpToRefresh2Main();
					showToast(R.string.toast_noMoreData);
				}
			}
		});
		// Starts the first load once the adapter and the listener are attached.
		refreshData();
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
	    try {
		    // The host activity must implement DynamicActionListener; otherwise attaching fails
		    // with a ClassCastException that carries a custom message.
		    listener = (DynamicActionListener) context;
	    } catch (ClassCastException e) {
		    throw new ClassCastException("OnUserAttentionOrFansCallback未实现回调接口");
	    }
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reads the unread flag again each time the fragment is shown or hidden, so the badge
		// matches the stored value.
		updateCommentBadge();
	}

	@Override
	public void onRefreshViewComplete() {
		super.onRefreshViewComplete();
		// refreshing still holds the kind of the last request, so the header or footer indicator
		// that matches it is stopped.
		if (refreshing)
			recyclerView.refreshComplete();
		else
			recyclerView.loadMoreComplete();
	}
}
