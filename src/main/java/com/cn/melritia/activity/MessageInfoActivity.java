/*
 * Displays a paged, pull-to-refresh list of stored conversations of one kind, chosen by the
 * msgType extra, and opens a chat when a type 3 row is tapped. Rows come from MessageDao after a
 * 200 ms delay and are filtered. They then either replace the list for a first page or are
 * appended to it. Pull-down, onResume and the empty-view tap all lead back to a first-page load,
 * while pull-up asks for the next page index kept in page. Each trigger sets firstPage right
 * before loadMessages, and the delayed task reads it when it runs.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.MessageDao;
import com.cn.melritia.account.MessageDao2;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.manager.upload.MainHandler;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.Reflect2SmileUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息详情
 */
public class MessageInfoActivity extends YActivity {
	
	private PullToRefreshListView listView;
	private BaseListAdapter<MsgData> msgAdapter;
	private List<MsgData> messages;
	/**
	 * When the list last began or ended a refresh; refreshIfStale uses it to judge whether a
	 * refresh has been running for more than 40 seconds.
	 */
	private long lastRefreshTime = 0;
	private DisplayImageOptions avatarOptions;
	/**
	 * Decides, at the moment the delayed load runs, whether results replace the list or are
	 * appended to it.
	 */
	private boolean firstPage = true;
	private int pageSize = 50;
	/**
	 * Index passed on the next pull-up load. First-page loads set it to 1, and each non-empty
	 * appended page adds one.
	 */
	private int page = 1;
	/**
	 * Read from the intent in onCreate; only 3 and 4 load rows, and any other value yields an
	 * empty list.
	 */
	private int msgType;
	
	/**
	 * Runs the query 200 ms later through MainHandler and always ends the refresh animation first,
	 * even if no rows come back. Trace: pull-down loads index 0 and sets page to 1; a pull-up then
	 * loads index 1, and if any rows survive the filter page becomes 2. An empty page leaves page
	 * unchanged, so the next pull-up asks for the same index again.
	 */
	private void loadMessages(final int pageIndex) {
		MainHandler.getInstance().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onRefreshViewComplete();
				List<MsgData> temp = new ArrayList<MsgData>();
				// Types 3 and 4 use the same query with a different last argument, 2 and 1
				// respectively.
				if(msgType == 3) {
					temp = new MessageDao(MessageInfoActivity.this).loadFriends(
							UserInfoPrefs.getInstance(MessageInfoActivity.this).getString("uid"), pageIndex, pageSize, true, 2);
				} else if(msgType == 4) {
					temp = new MessageDao(MessageInfoActivity.this).loadFriends(
							UserInfoPrefs.getInstance(MessageInfoActivity.this).getString("uid"), pageIndex, pageSize, true, 1);
				}
				
				// 过滤数据脏数据
				try {
					// Rows lacking a user, user id, content, nickname or timestamp, or whose user id
					// contains "pesudo", are dropped; i-- keeps the index on the element that slid
					// into the removed slot.
					for(int i=0; i< temp.size(); i++){
						MsgData data = temp.get(i);
						if(data != null && data.getUser() != null && data.getUser().getUserId() != null && !data.getUser().getUserId().contains("pesudo") && 
								!StringUtils.isEmpty(data.getContent()) && !StringUtils.isEmpty(data.getUser().getNickname()) 
								&& !StringUtils.isEmpty(data.getTimestamp())) {
							
						} else {
							temp.remove(i);
							i--;
						}
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
				
				// A first page replaces the list reference, and the new list is then handed to the
				// adapter below.
				if(firstPage) {
					messages = temp;
					page = 1;
				} else {
					if(temp.size() > 0) {
						messages.addAll(temp);
						page++;
					}
				}
				msgAdapter.setData(messages);
			}
		}, 200);
	}
	
	/**
	 * Avatars fall back to the default user icon while loading, on an empty URL and on failure,
	 * and are drawn as circles.
	 */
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
	
	/**
	 * Tapping the empty view starts a refresh the same way an idle pull-down would.
	 */
	private void initEmptyView() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View emptyView = mInflater.inflate(R.layout.layout_emptydata, null, false);
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshIfStale();
			}
		});
		listView.setEmptyView(emptyView);
	}
	
	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// pull down: reload the first page
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a login no load happens; onPullUpToRefresh2Main runs and a log-in toast
				// is shown instead.
				if(!MemberPrefs.getInstance(MessageInfoActivity.this).getIfUserLogin()) {
					onPullUpToRefresh2Main();
					showToastByResId(R.string.toast_please_login_first);
					return;
				}
				// The header shows the abbreviated date and time of this refresh.
				String label = DateUtils.formatDateTime(MessageInfoActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				lastRefreshTime = System.currentTimeMillis();
				firstPage = true;
				// Index 0 is requested here, while the page counter is reset to 1 when the result
				// lands.
				loadMessages(0);
			}

			// pull up: load the next page
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!MemberPrefs.getInstance(MessageInfoActivity.this).getIfUserLogin()) {
					onPullUpToRefresh2Main();
					showToastByResId(R.string.toast_please_login_first);
					return;
				}
				firstPage = false;
				loadMessages(page);
			}
		});
		listView.setAdapter(msgAdapter = new BaseListAdapter<MsgData>(this, messages, R.layout.lv_item_inbox_info) {
			@Override
			public void convert(com.cn.nineshowslibrary.adapter.ViewHolder holder, MsgData item) {
				try {
					holder.setText(R.id.inbox_lv_item_msg, Reflect2SmileUtils.getSmiledText(MessageInfoActivity.this, item.getContent()));
					holder.setText(R.id.inbox_lv_item_time, item.getTimestamp());
					holder.setText(R.id.inbox_lv_item_nickname, item.getUser().getNickname());
					holder.displayImage(R.id.inbox_lv_item_avatar, item.getUser().getAvatar(), avatarOptions, ImageLoader.getInstance());
					// The unread badge is shown only for a positive count; its text is set either
					// way.
					if(item.getUnReadCount()>0) 	holder.getView(R.id.inbox_lv_item_count).setVisibility(View.VISIBLE);
					else								holder.getView(R.id.inbox_lv_item_count).setVisibility(View.GONE);
					holder.setText(R.id.inbox_lv_item_count, item.getUnReadCount()+"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Only type 3 rows open a chat; taps on other types do nothing.
				if(msgType == 3) {
					// The pull-to-refresh list counts its refresh header as position 0, so one is
					// subtracted to index messages.
					Chat2User user = messages.get(position-1).getUser();
					if(user != null) {
						// The chat screen receives the peer's id, nickname, avatar, levels, user
						// type and official flag as extras.
						Intent intent = new Intent(MessageInfoActivity.this, ChatActivity.class);
						intent.putExtra("userId", user.getUserId());
						intent.putExtra("nickname", user.getNickname());
						intent.putExtra("avatarUrl", user.getAvatar());
						intent.putExtra("userLevel", user.getUserLevel());
						intent.putExtra("anchorLevel", user.getAnchorLevel());
						intent.putExtra("userType", user.getUserType());
						intent.putExtra("isOfficialUser", user.isIfOfficialUser());
						startActivity(intent);
					}
				}
			}
		});
	};
	
	/**
	 * When the list is idle, it switches to pull-from-start and starts a refresh, which runs the
	 * pull-down handler. When it is not idle and the last refresh is more than 40000 ms (40 s)
	 * old, or the header is hidden, the stuck refresh is simply ended.
	 */
	public void refreshIfStale() {
		if(listView != null) {
			if (listView.getState() == PullToRefreshBase.State.RESET && !listView.isRefreshing()) {
				lastRefreshTime = System.currentTimeMillis();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				listView.setRefreshing(true);
			} else if(System.currentTimeMillis() - lastRefreshTime > 40000 || listView.getHeaderLayout().getVisibility() == View.INVISIBLE) {
				lastRefreshTime = System.currentTimeMillis();
				listView.onRefreshComplete();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_info);
		registerActivity();
		messages = new ArrayList<MsgData>();
		initImageOptions();
		bindBackButton();
		msgType = getIntent().getIntExtra("msgType", 0);
		
		setTitleText(getIntent().getStringExtra("title"));
		initEmptyView();
		// Opening a type 4 list marks the current user's messages read.
		if(msgType == 4) new MessageDao2(MessageInfoActivity.this).markMessagesRead(MelritiaApplication.getUserBaseInfo().getUserId());
	}
	
	@Override
	public void onRefreshViewComplete() {
		super.onRefreshViewComplete();
		if(listView != null) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.onRefreshComplete();
			lastRefreshTime = System.currentTimeMillis();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads the first page, which also covers the first time it is
		// shown.
		firstPage = true;
		loadMessages(0);
	}
}
