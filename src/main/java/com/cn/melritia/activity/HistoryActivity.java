/*
 * Shows the logged-in user's watch history in a pull-to-refresh list, ten records per page.
 * Pulling down reloads page 1; pulling up asks for nextPage while nextPage is at most totalPages.
 * firstPage, nextPage, totalPages and anchorList are shared between the pull listeners, onResume
 * and the loadHistory callback, and firstPage decides whether a response replaces or extends the
 * list. onResume resets paging and reloads page 1 each time the screen returns, and when logged
 * out it shows the login prompt instead. The empty view swaps between a login prompt and a no-data
 * text by the MemberPrefs login flag.
 */
package com.cn.melritia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.nineshowslibrary.adapter.CommonAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 观看记录
 */
public class HistoryActivity extends YActivity {
  /**
   * Bound to anchorList; setData is called whenever the list is replaced or extended.
   */
  private CommonAdapter<Anchorinfo> historyAdapter;
  private DisplayImageOptions avatarOptions;
  private List<Anchorinfo> anchorList;
  /**
   * 是否是第一页的数据
   */
  private boolean firstPage = true;
  /**
   * Stamped at each refresh start and end; refreshIfStale compares against it with a 40-second
   * limit.
   */
  private long lastRefreshTime = 0;
  private PullToRefreshListView listView;
  /**
   * Used both as the request page size and as the divisor when totalPages is derived from the
   * record count.
   */
  private int pageSize = 10;
  /**
   * Page the next pull-up asks for: 2 after a first page loads, then one higher after each
   * appended page.
   */
  private int nextPage = 1;
  /**
   * Starts at 1, so the first pull-up after a reset may ask for page 1 before a real count is
   * known.
   */
  private int totalPages = 1;
  private TextView noDataText;
  private TextView unLoginText;
  private TextView unLoginHintText;
  private ImageView unLoginIcon;

  /**
   * Needs both uid and session id; if either is empty, it ends the refresh, toasts, broadcasts a
   * login-state change with "logout" true and sends no request.
   */
  private void loadHistory(final int page) {
    String uid = UserInfoPrefs.getInstance(HistoryActivity.this).getString("uid");
    String sessionId = MemberPrefs.getInstance(HistoryActivity.this).getSessionId();
    if (!AppInfoUtil.bothNotEmpty(uid, sessionId)) {
      showProgress(false);
      onRefreshViewComplete();
      showToastByResId(R.string.toast_login_invalid);
      Intent intent = new Intent();
      intent.setAction(AppInfoUtil.getLoginStateChangeAction(HistoryActivity.this));
      intent.putExtra("logout", true);
      sendBroadcast(intent);
      return;
    }
    Page reqPage = ApiClient.getInstance(HistoryActivity.this).buildPage(page, pageSize);
    showProgress(true);
    ApiClient.getInstance(HistoryActivity.this).requestPageForSession(uid, sessionId, reqPage, new ResponseCallback() {
      @Override
      public void onFailure() {
        // A failed request ends the progress and refresh views and leaves the list and paging as
        // they were.
        try{
          showProgress(false);
          onRefreshViewComplete();
        } catch (Exception e) {
          Logger.error(e.getMessage());
        }
      }

      @Override
      public void onSuccess(Object... args) {
        try{
          showProgress(false);
          onRefreshViewComplete();
          Result retData = (Result) JsonUtil.parseJSonObject(Result.class, (String) args[0]);
          // A null parse result or an empty "data" array leaves the paging counters untouched. An
          // empty "data" array on the first page empties the list.
          if (retData == null) return;
          if (retData.status == 0) {
            List<JsonParseInterface> data = JsonUtil.parseJSonList(Anchorinfo.class, (String) args[0], "data");
            if (data == null || data.size() < 1) {
              if (firstPage) {
                anchorList = new ArrayList<Anchorinfo>();
                historyAdapter.setData(anchorList);
              }
              return;
            }
            if (firstPage) {
              // The raw List cast is needed because parseJSonList returns JsonParseInterface
              // items.
              anchorList = (List<Anchorinfo>) (List) data;
              nextPage = 2;
            } else {
              anchorList.addAll((List<Anchorinfo>) (List) data);
              nextPage++;
            }
            historyAdapter.setData(anchorList);
            // The record count is read from the same response body as the data.
            Page dataPage = (Page) JsonUtil.parseJSonObject(Page.class, (String) args[0]);
            if (dataPage != null) {
              int totalCount = StringUtils.isEmpty(dataPage.getCount()) ? 0 : Integer.parseInt(dataPage.getCount());
              // Rounds up: a count of "23" gives 23 / 10 = 2 plus 1 for the remainder 3, so 3
              // pages; "20" gives exactly 2; an empty count gives 0. A non-numeric count throws
              // after the list is already updated, and the catch below logs it.
              totalPages = totalCount / pageSize;
              if (totalCount % pageSize > 0) {
                totalPages += 1;
              }
            }
          } else {
            // A nonzero status shows the server's decr text and leaves the list unchanged.
            showToast(retData.decr);
          }
        } catch (Exception e) {
          Logger.error(e.getMessage());
        }

      }
    });
  }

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

  private void initEmptyView() {
    LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent and handed to the list as its empty view; the four fields must be
    // assigned before updateEmptyView runs.
    View emptyView = mInflater.inflate(R.layout.layout_emptydata_or_unlogin_view, null, false);
    unLoginText = (TextView)emptyView.findViewById(R.id.empty_unLogin);
    noDataText = (TextView) emptyView.findViewById(R.id.empty_noData);
    unLoginHintText = (TextView) emptyView.findViewById(R.id.empty_unLogin_hint);
    unLoginIcon = (ImageView) emptyView.findViewById(R.id.empty_unLogin_icon);
    // 点击重新登录
    unLoginText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction(AppInfoUtil.getLoginStateChangeAction(HistoryActivity.this));
        // Tapping the login text asks for a fresh login through the login-state broadcast with
        // "reLogin" true.
        intent.putExtra("reLogin", true);
        sendBroadcast(intent);
      }
    });
    // 点击刷新
    noDataText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the no-data text starts a refresh, or ends a pending one, through
        // refreshIfStale.
        refreshIfStale();
      }
    });
    updateEmptyView();
    listView.setEmptyView(emptyView);
  }

  // 更新空界面
  private void updateEmptyView() {
    // Logged out shows the login text, hint and icon; logged in shows only the no-data text.
    if (!MemberPrefs.getInstance(HistoryActivity.this).getIfUserLogin()) {
      unLoginText.setVisibility(View.VISIBLE);
      noDataText.setVisibility(View.GONE);
      unLoginHintText.setVisibility(View.VISIBLE);
      unLoginIcon.setVisibility(View.VISIBLE);
    } else {
      unLoginText.setVisibility(View.GONE);
      noDataText.setVisibility(View.VISIBLE);
      unLoginHintText.setVisibility(View.GONE);
      unLoginIcon.setVisibility(View.GONE);
    }
  }

  @Override
  protected void bindBackButton() {
    super.bindBackButton();
    listView = (PullToRefreshListView) findViewById(R.id.listView);
    listView
            .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
              @Override
              public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling while logged out calls onPullUpToRefresh2Main, shows a toast and sends
                // no request.
                if (!MemberPrefs.getInstance(HistoryActivity.this).getIfUserLogin()) {
                  onPullUpToRefresh2Main();
                  showToastByResId(R.string.toast_please_login_first);
                  return;
                }
                // The last-updated label shows the current time formatted by DateUtils with a
                // fixed flag value.
                String label = DateUtils.formatDateTime(
                        HistoryActivity.this, System.currentTimeMillis(),
                        524305);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                lastRefreshTime = System.currentTimeMillis();
                // Makes the response replace the list and reset nextPage to 2.
                firstPage = true;
                loadHistory(1);
              }

              @Override
              public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!MemberPrefs.getInstance(HistoryActivity.this).getIfUserLogin()) {
                  onPullUpToRefresh2Main();
                  showToastByResId(R.string.toast_please_login_first);
                  return;
                }
                // With 23 records, the first pull-up sees nextPage 2 and totalPages 3 and loads
                // page 2, then page 3; at nextPage 4 it shows the no-more-data toast instead.
                firstPage = false;
                if (nextPage <= totalPages) {
                  loadHistory(nextPage);
                } else {
                  onPullUpToRefresh2Main();
                  showToastByResId(R.string.toast_noMoreData);
                }
              }
            });
    int cancelButtonTextColor;
    int cancelButtonTextColor_two;
    // The two-argument getColor exists from API 23; older versions use the deprecated one-argument
    // form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      cancelButtonTextColor = getResources().getColor(R.color.public_orange, null);
      cancelButtonTextColor_two = getResources().getColor(R.color.new_text_color_999, null);
    } else {
      cancelButtonTextColor = getResources().getColor(R.color.public_orange);
      cancelButtonTextColor_two = getResources().getColor(R.color.new_text_color_999);
    }
    // The adapter is created over anchorList and kept in historyAdapter in the same statement.
    listView.setAdapter(historyAdapter = new CommonAdapter<Anchorinfo>(HistoryActivity.this, anchorList, R.layout.lv_item_my_attention_or_history) {
      @Override
      public void convert(ViewHolder viewHolder, Anchorinfo info) {
        // 更新头像
        viewHolder.displayImage(R.id.attentionOrHistory_lv_item_avatar, info.getIcon(), avatarOptions, ImageLoader.getInstance());
        viewHolder.setText(R.id.attentionOrHistory_lv_item_name, "" + info.getNickName());
        viewHolder.setText(R.id.attentionOrHistory_lv_item_signature, "" + info.getRemark());
        // Status 1 shows the live-now text in orange; any other status shows the not-live text in
        // grey.
        if(info.getStatus() == 1) {
          viewHolder.setText(R.id.attentionOrHistory_lv_item_nowLive, getString(R.string.live_now_live));
          viewHolder.setTextColor(R.id.attentionOrHistory_lv_item_nowLive,cancelButtonTextColor);
        } else {
          viewHolder.setText(R.id.attentionOrHistory_lv_item_nowLive, getString(R.string.live_un_live));
          viewHolder.setTextColor(R.id.attentionOrHistory_lv_item_nowLive,cancelButtonTextColor_two);
        }
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
          // The position is shifted by one to skip the header row the pull-to-refresh list places
          // before the data; an index out of range is caught and logged.
          String roomId = anchorList.get(position-1).getRoomId();
          String anchorId = anchorList.get(position-1).getUserId();
          // An empty room id or anchor id shows a toast and opens nothing.
          if (StringUtils.isEmpty(roomId)) {
            showToast("找不到该房间");
            return;
          } else if (StringUtils.isEmpty(anchorId)) {
            showToast("主播信息错误");
            return;
          }
          Intent intent = new Intent(HistoryActivity.this, LiveActivity.class);
          intent.putExtra("roomId", roomId);
          intent.putExtra("targetId", anchorId);
          intent.putExtra("isAttention", anchorList.get(position-1).getAttention());
          intent.putExtra("attentionCount", anchorList.get(position-1).getAttentionCount());
          intent.putExtra("avatar", anchorList.get(position-1).getIcon());
          intent.putExtra("nikename", anchorList.get(position- 1).getNickName());
          intent.putExtra("targetUserlevel", anchorList.get(position-1).getUserLevel());
          intent.putExtra("targetAnchorlevel", anchorList.get(position-1).getAnchorLevel());
          HistoryActivity.this.startActivity(intent);
        } catch (Exception e) {
          Logger.error(e.getMessage());
        }

      }
    });
    // Image loading pauses while the list scrolls and while it flings.
    listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(),true, true));
  }

  /**
   * When the list is idle and not refreshing, it switches to pull-from-start mode and shows the
   * refreshing state from the top. Otherwise it ends the refresh only if more than 40 seconds have
   * passed since the last stamp or the header is invisible. onRefreshViewComplete later restores
   * both pull directions.
   */
  public void refreshIfStale() {
    if (listView == null) {
      return;
    }
    if (listView.getState() == PullToRefreshBase.State.RESET && !listView.isRefreshing()) {
      lastRefreshTime = System.currentTimeMillis();
      listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      listView.setRefreshing(true);

    } else if ((System.currentTimeMillis() - lastRefreshTime) > 40 * 1000 || (listView.getHeaderLayout().getVisibility() == View.INVISIBLE)) {
      lastRefreshTime = System.currentTimeMillis();
      listView.onRefreshComplete();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_history);
    registerActivity();
    // Must be created before bindBackButton, which builds the adapter around it.
    anchorList = new ArrayList<Anchorinfo>();
    initImageOptions();
    bindBackButton();
    if (AppInfoUtil.isOffbeatOne(this)) {
      setTitleText(getString(R.string.offbeatOne_title_activity_history));
    } else {
      setTitleText(getString(R.string.title_activity_history));
    }
    // Runs after bindBackButton, because it attaches the empty view to listView.
    initEmptyView();
    initProgressView();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onRefreshViewComplete() {
    super.onRefreshViewComplete();
    updateEmptyView();
    if (listView != null) {
      listView.setMode(PullToRefreshBase.Mode.BOTH);
      listView.onRefreshComplete();
      lastRefreshTime = System.currentTimeMillis();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paging resets on every return to the screen, so pages appended earlier are dropped and page
    // 1 is reloaded.
    nextPage = 1;
    totalPages = 1;
    firstPage = true;
    // Logged out: no request is sent and the login prompt is shown.
    if (!MemberPrefs.getInstance(HistoryActivity.this).getIfUserLogin()) {
      onPullUpToRefresh2Main();
      updateEmptyView();
      return;
    }
    updateEmptyView();
    loadHistory(1);
  }

}
