/*
 * Lists comment messages on posts, page by page, in a pull-to-refresh XRecyclerView. onCreate
 * fills commentMsgs from the intent and starts a refresh. The loading listener sets refreshing and
 * calls loadCommentMsgs. That callback either replaces commentMsgs (refresh) or appends to it
 * (load more), moves nextPage on and recomputes totalPages from the server's count. The same
 * refreshing flag decides which spinner onRefreshViewComplete stops. Tapping an item opens
 * DynamicDetailsActivity for the post it belongs to.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.cn.display.Logger;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.CommentVo;
import com.cn.melritia.entity.DynamicCommentMsgBean;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.Reflect2SmileUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态评论消息：别人对我的动态的评论。先显示传入的"dynamicCommentMsgBeanList"，再从服务器刷新；
 * 点击一条进入该动态的详情页
 */
public class DynamicCommentMsgActivity extends YActivity {

	private XRecyclerView recyclerView;
	private RecyclerBaseAdapter<DynamicCommentMsgBean> adapter;
	/**
	 * This list backs the adapter's rows. A refresh replaces it with a new list, so every load
	 * hands it to adapter.setItems.
	 */
	private List<DynamicCommentMsgBean> commentMsgs;
	private View notDataLayout;
	private DisplayImageOptions avatarOptions;
	/** 是否刷新操作 */
	private boolean refreshing = true;
	/**
	 * A refresh always requests page 1. nextPage is the page the next load more asks for, and
	 * totalPages is the last page the server reported, so load more stops once nextPage exceeds
	 * totalPages.
	 */
	private int pageSize = 36;
	private int nextPage = 1;
	private int totalPages = 1;

	private void initImageOptions() {
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_default)
				.showImageForEmptyUri(R.drawable.icon_user_default)
				.showImageOnFail(R.drawable.icon_user_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
				.build();
	}

	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		notDataLayout = findViewById(R.id.notData_layout);
		recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new RecyclerBaseAdapter<DynamicCommentMsgBean>(this, R.layout.rv_item_dynamic_comment_msg, commentMsgs) {
			@Override
			public void fillItem(RecyclerViewHolder holder, DynamicCommentMsgBean item) {
				CommentVo comment = item.getCommentVo();
				holder.displayImage(R.id.comment_msg_avatar, comment.getAvatar(), avatarOptions, ImageLoader.getInstance());
				holder.setTextString(R.id.comment_msg_name, comment.getNickname());
				holder.setText2(R.id.comment_msg_content, Reflect2SmileUtils.getSmiledText(DynamicCommentMsgActivity.this,
						StringUtils.isEmpty(comment.getContent()) ? "" : comment.getContent().trim()));
				holder.setTextString(R.id.comment_msg_time, DateUtil.formatTime(comment.getCommentTime()));
				holder.setTextString(R.id.comment_msg_dynamic, item.getDynamicInfoVo() == null ? ""
						: item.getDynamicInfoVo().getDiaryTextInfo());
				// readFlag为0表示未读
				holder.setVisible(R.id.comment_msg_unread, comment.getReadFlag() == 0);
			}
		};
		adapter.setItemClickListener(new RecyclerBaseAdapter.RecyclerItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The clicked row's bean is taken from commentMsgs at the clicked position.
				openDetails(commentMsgs.get(position));
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				loadCommentMsgs(1);
			}

			@Override
			public void onLoadMore() {
				refreshing = false;
				// When no pages remain, the loading footer still has to end.
				// onPullUpToRefresh2Main calls onRefreshViewComplete on the main thread, and
				// because refreshing is false it finishes load more.
				if (nextPage <= totalPages) {
					loadCommentMsgs(nextPage);
				} else {
					onPullUpToRefresh2Main();
					showToastByResId(R.string.toast_noMoreData);
				}
			}
		});
	}

	/** 进入评论所属动态的详情 */
	private void openDetails(DynamicCommentMsgBean bean) {
		Intent intent = new Intent(this, DynamicDetailsActivity.class);
		Anchorinfo anchorinfo = bean.getAnchorinfo();
		// userId is only put when anchorinfo is present. dynamicInfoVo is always passed.
		if (anchorinfo != null) {
			intent.putExtra("anchorinfo", anchorinfo);
			intent.putExtra("userId", anchorinfo.getUserId());
		}
		intent.putExtra("dynamicInfoVo", bean.getDynamicInfoVo());
		startActivity(intent);
	}

	/** 按页加载评论消息，服务器在"usermsg"里返回分页和列表 */
	private void loadCommentMsgs(int page) {
		String uid = UserInfoPrefs.getInstance(this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();
		Page reqPage = ApiClient.getInstance(this).buildPage(page, pageSize);
		ApiClient.getInstance(this).requestSessionPageFlag(uid, sessionId, reqPage, false, new ResponseCallback() {
			@Override
			public void onSuccess(Object... params) {
				try {
					// The spinner is stopped first, so it ends whatever the response holds, even
					// when parsing below throws and is only logged.
					onRefreshViewComplete();
					Result result = JsonUtil.parseJSonObject(Result.class, (String) params[0]);
					if (result == null) {
						showToastByResId(R.string.request_fail);
					} else if (result.status == 0) {
						// usermsg is read again from the raw JSON. It holds both the total count
						// and the "list" array.
						String usermsg = new JSONObject((String) params[0]).getString("usermsg");
						List<DynamicCommentMsgBean> list = new ArrayList<>();
						// An empty or "{}" usermsg leaves list empty. On a refresh this clears the
						// messages shown.
						if (!StringUtils.isEmpty(usermsg) && !"{}".equals(usermsg.trim())) {
							Page msgPage = JsonUtil.parseJSonObject(Page.class, usermsg);
							if (msgPage != null) {
								int count = StringUtils.isEmpty(msgPage.getCount()) ? 0 : Integer.parseInt(msgPage.getCount());
								// totalPages rounds up. With pageSize 36, a count of 80 gives
								// 80/36 = 2 with remainder 8, so 3 pages, and a count of 72 gives
								// exactly 2. A count of 0 gives 0 pages, so the next load more
								// shows no more data. If msgPage is null, the previous totalPages
								// is kept.
								totalPages = count / pageSize;
								if (count % pageSize > 0)
									totalPages += 1;
							}
							List<JsonParseInterface> parsed = JsonUtil.parseJSonList(DynamicCommentMsgBean.class, usermsg, "list");
							if (parsed != null)
								list = (List<DynamicCommentMsgBean>) (List) parsed;
						}
						// A refresh swaps in the new list and sets nextPage to 2 because page 1
						// was just loaded. Load more appends and moves one page on: after loading
						// page 2, nextPage becomes 3.
						if (refreshing) {
							commentMsgs = list;
							nextPage = 2;
						} else {
							commentMsgs.addAll(list);
							nextPage++;
						}
						adapter.setItems(commentMsgs);
						updateEmptyView();
					} else {
						// A non-zero status shows the text the server sent in result.decr.
						showToast(result.decr);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}

			@Override
			public void onFailure() {
				try {
					onRefreshViewComplete();
					// On failure the current list is kept; only the spinner and the empty view are
					// updated.
					updateEmptyView();
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		});
	}

	private void updateEmptyView() {
		// The empty layout shows exactly when commentMsgs has no items.
		notDataLayout.setVisibility(commentMsgs.size() > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_comment_msg);
		registerActivity();
		// The class loader is set so the parcelled DynamicCommentMsgBean list in the extras can be
		// rebuilt. A missing list becomes an empty one.
		getIntent().setExtrasClassLoader(DynamicCommentMsgBean.class.getClassLoader());
		commentMsgs = getIntent().getParcelableArrayListExtra("dynamicCommentMsgBeanList");
		if (commentMsgs == null) {
			commentMsgs = new ArrayList<>();
		}
		initImageOptions();
		// This runs after commentMsgs is set because the adapter is built on that list.
		bindBackButton();
		initProgressView();
		setTitleText(getString(R.string.title_activity_dynamic_comment_msg));
		updateEmptyView();
		// 先显示传入的列表，再刷新第一页
		recyclerView.refresh();
	}

	@Override
	public void onRefreshViewComplete() {
		super.onRefreshViewComplete();
		// refreshing, set before each request, tells which indicator to finish: the pull-down
		// header or the load-more footer.
		if (refreshing)
			recyclerView.refreshComplete();
		else
			recyclerView.loadMoreComplete();
	}
}
