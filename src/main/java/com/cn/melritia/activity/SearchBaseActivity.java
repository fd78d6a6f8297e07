/*
 * Searches anchors by keyword with paged results, and saves each keyword that found anything to a
 * history store. At start a grid shows up to ten stored keywords. Pressing search or Enter,
 * tapping the input's left drawable, or tapping a history entry requests page 1. A non-empty
 * success hides the history area and shows a pull-to-refresh result list. Pull-down reloads page 1
 * and pull-up appends pages until totalPages is reached. Paging lives in firstPage, nextPage and
 * totalPages. Tapping a result opens LiveActivity with that anchor's room and profile data.
 * Subclasses call initialize after setContentView.
 */
package com.cn.melritia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.account.SearchHistoryStore;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.widget.MyEditText;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class SearchBaseActivity extends YActivity {

    /**
     * Built once by initImageOptions. It uses the default user icon while loading, for empty URIs
     * and on failure. Images are cached in memory and on disk, decoded as RGB_565 and drawn as
     * circles.
     */
    private DisplayImageOptions imageOptions;
    private MyEditText SearchInput;

    /**
     * Up to ten stored keywords backing the grid. It is reloaded from the store after clearing.
     */
    private List<String> historyKeywords;
    private GridView historyGrid;
    private BaseListAdapter<String> historyAdapter;
    private LinearLayout noSearchHint;
    private TextView clearButton;

    private PullToRefreshListView resultList;
    /**
     * Rows of the result list. initialize starts it empty; a first page replaces the reference and
     * later pages are appended to it.
     */
    private List<Anchorinfo> results;
    private BaseListAdapter<Anchorinfo> resultAdapter;
    /**
     * Last keyword sent, reused by pull-down and pull-up.
     */
    private String keyword;

    /**
     * When true the next successful page replaces results; when false it is appended.
     */
    private boolean firstPage = true;
    private int pageSize = 10;        // APP里面默认的请求数据大小为10个
    /**
     * Page that the next pull-up requests. It is set to 2 after a first page and incremented after
     * each appended page.
     */
    private int nextPage = 1;
    /**
     * Derived from the server's total count. Pull-up stops requesting once nextPage exceeds it.
     */
    private int totalPages = 1;

    /**
     * Fetched lazily on the first hideKeyboard call.
     */
    private InputMethodManager inputMethodManager;


    /**
     * Remembers the keyword, shows progress and requests the given page of pageSize rows. The
     * callback merges rows according to firstPage.
     */
    private void search(String kword, int page) {
        keyword = kword;
        showProgress(true);
        Page pageobj = ApiClient.getInstance(this).buildPage(page, pageSize);
        ApiClient.getInstance(this).searchAnchorByCode(kword, pageobj, new ResponseCallback() {

            @Override
            public void onSuccess(Object... abj) {
                try {
                    // Refresh and progress indicators are stopped before parsing, so they end even
                    // if parsing throws.
                    SearchBaseActivity.this.onRefreshViewComplete();
                    SearchBaseActivity.this.showProgress(false);
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) abj[0]);
                    if (null == result) {
                        showToastByResId(R.string.search_history_fail);
                    } else {
                        if (result.status == 0) {

                            List list = JsonUtil.parseJSonList(Anchorinfo.class, (String) abj[0], "data");
                            // A missing or empty list keeps the current results and only shows a
                            // no-data toast.
                            if (list != null && list.size() >= 1) {

                                // Example: page 1 replaces results and sets nextPage to 2. A
                                // pull-up then requests page 2, appends it and moves nextPage to
                                // 3.
                                if (firstPage) {
                                    results = list;
                                    nextPage = 2;

                                } else {
                                    results.addAll(list);
                                    nextPage++;
                                }
                                resultAdapter.setData(results);
                                // Switches from the history view to the result view and retitles
                                // the prompt.
                                TextView historyTitle = (TextView) findViewById(R.id.search_history_prompt);
                                historyTitle.setText(getString(R.string.search_history_result));
                                findViewById(R.id.mView).setVisibility(View.GONE);
                                findViewById(R.id.bottomLayout).setVisibility(View.GONE);
                                clearButton.setVisibility(View.GONE);
                                historyGrid.setVisibility(View.GONE);
                                resultList.setVisibility(View.VISIBLE);
                                noSearchHint.setVisibility(View.GONE);

                                // A keyword is saved to history only when it returned rows.
                                new SearchHistoryStore(SearchBaseActivity.this).save(kword);
                                // The total count comes from the same response. An empty count
                                // gives 0 and so totalPages 0. A non-numeric count throws, which
                                // the catch below only logs, after the rows are already shown.
                                Page page = (Page) JsonUtil.parseJSonObject(Page.class, (String) abj[0]);
                                if (page != null) {
                                    int count = 0;
                                    if (StringUtils.isEmpty(page.getCount())) {
                                        count = 0;
                                    } else {
                                        count = Integer.parseInt(page.getCount());
                                    }
                                    // Rounds up. Example: a count of 25 gives 25 / 10 = 2, and the
                                    // remainder 5 raises it to 3 pages.
                                    totalPages = count / pageSize;
                                    if (count % pageSize > 0) {
                                        totalPages++;
                                    }
                                }
                            } else {
                                showToastByResId(R.string.empty_noData2Search);
                            }
                        } else {
                            // A non-zero status shows the server's decr text.
                            showToast(result.decr);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                SearchBaseActivity.this.onRefreshViewComplete();
                SearchBaseActivity.this.showProgress(false);
            }
        });
    }

    private void initImageOptions() {
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default).showImageOnFail(R.drawable.icon_user_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
    }

    /**
     * Wires the whole screen, not just the back view, which uses this activity as its click
     * listener. Every view lookup needs the layout to be set already.
     */
    @Override
    protected void bindBackButton() {
        findViewById(R.id.back).setOnClickListener(this);
        noSearchHint = (LinearLayout) findViewById(R.id.no_search_hint);
        historyKeywords = new SearchHistoryStore(this).query(10);
        // The no-history hint is shown only when the store returns no keywords.
        if (historyKeywords.size() < 1) {
            noSearchHint.setVisibility(View.VISIBLE);
        }
        SearchInput = (MyEditText) findViewById(R.id.search_input_et);
        SearchInput.setDrawableLeftListener(new MyEditText.DrawableLeftListener() {
            @Override
            public void onDrawableLeftClick(View drawableLeft) {
                hideKeyboard();
                searchFromInput();
                SearchInput.clearFocus();
            }

        });

        clearButton = (TextView) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empties the store, reloads the keyword list, rebinds the grid to it and shows
                // the no-history hint.
                new SearchHistoryStore(SearchBaseActivity.this).clearAll();
                historyKeywords = new SearchHistoryStore(SearchBaseActivity.this).query(10);
                historyAdapter.setData(historyKeywords);
                noSearchHint.setVisibility(View.VISIBLE);
            }
        });
        SearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isEnter = false;
                // Fires on the IME search action or a key event with code 66, which is
                // KeyEvent.KEYCODE_ENTER. Returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == 66)) {
                    // 隐藏软键盘
                    hideKeyboard();
                    // 进行搜索
                    searchFromInput();
                    isEnter = true;
                }
                return isEnter;
            }
        });

        historyGrid = (GridView) findViewById(R.id.search_gridview);
        historyGrid.setAdapter(historyAdapter = new BaseListAdapter<String>(SearchBaseActivity.this,
                historyKeywords, R.layout.lv_item_search) {

            @Override
            public void convert(ViewHolder holder, String item) {
                holder.setText(R.id.textView, item);
            }

        });
        historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resets the page counters, then searches page 1 for the tapped keyword.
                nextPage = 1;
                totalPages = 1;
                search(historyKeywords.get(position), 1);
            }
        });

        resultList = (PullToRefreshListView) findViewById(R.id.listView_data);
        resultList.setVisibility(View.GONE);
        resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the current date and time as the last-updated label. It then forces
                // replace mode and reloads page 1 of the current keyword.
                String label = DateUtils.formatDateTime(SearchBaseActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                firstPage = true;
                search(keyword, 1);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up always appends. Example: with totalPages 3, after page 3 nextPage is 4.
                // No request is sent then; onPullUpToRefresh2Main runs and a no-more-data toast is
                // shown.
                firstPage = false;

                if (nextPage <= totalPages) {
                    search(keyword, nextPage);
                } else {
                    onPullUpToRefresh2Main();
                    showToastByResId(R.string.toast_noMoreData);
                }

            }


        });
        int orange;
        int grey;
        // The Resources.getColor overload that takes a theme exists from API 23. Older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            orange = getResources().getColor(R.color.public_orange, null);
            grey = getResources().getColor(R.color.new_text_color_999, null);

        } else {
            orange = getResources().getColor(R.color.public_orange);
            grey = getResources().getColor(R.color.new_text_color_999);

        }
        // Final copies so the anonymous adapter can capture the two colors.
        final int liveColor = orange;
        final int unliveColor = grey;
        resultList.setAdapter(resultAdapter = new BaseListAdapter<Anchorinfo>(this, results,
                R.layout.lv_item_my_attention_or_history) {

            @Override
            public void convert(ViewHolder holder, Anchorinfo anchor) {
                holder.displayImage(R.id.attentionOrHistory_lv_item_avatar, anchor.getIcon(), imageOptions,
                        ImageLoader.getInstance());
                // The "" + concatenation shows the text "null" when a field is null, rather than
                // throwing.
                holder.setText(R.id.attentionOrHistory_lv_item_name, "" + anchor.getNickName());
                holder.setText(R.id.attentionOrHistory_lv_item_signature, "" + anchor.getRemark());
                // Status 1 shows the live label in orange; any other status shows the not-live
                // label in grey.
                if (anchor.getStatus() == 1) {
                    holder.setText(R.id.attentionOrHistory_lv_item_nowLive, getString(R.string.live_now_live));
                    holder.setTextColor(R.id.attentionOrHistory_lv_item_nowLive, liveColor);
                } else {
                    holder.setText(R.id.attentionOrHistory_lv_item_nowLive, getString(R.string.live_un_live));
                    holder.setTextColor(R.id.attentionOrHistory_lv_item_nowLive, unliveColor);
                }
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions are treated as one past their index in results, so each read
                // uses position - 1.
                String liveRoomID = results.get(position - 1).getRoomId();
                String userId = results.get(position - 1).getUserId();

                // A row missing its room id or user id shows a toast instead of opening the live
                // screen.
                if (StringUtils.isEmpty(liveRoomID)) {
                    showToast("找不到该房间");
                    return;
                } else if (StringUtils.isEmpty(userId)) {
                    showToast("主播信息错误");
                    return;
                }
                Intent intent = new Intent(SearchBaseActivity.this, LiveActivity.class);
                intent.putExtra("roomId", liveRoomID);
                intent.putExtra("targetId", userId);
                intent.putExtra("isAttention", results.get(position - 1).getAttention());
                intent.putExtra("attentionCount", results.get(position - 1).getAttentionCount());
                intent.putExtra("avatar", results.get(position - 1).getIcon());
                intent.putExtra("nikename", results.get(position - 1).getNickName());
                intent.putExtra("targetUserlevel", results.get(position - 1).getUserLevel());
                intent.putExtra("targetAnchorlevel", results.get(position - 1).getAnchorLevel());
                startActivity(intent);
            }
        });

        // Pauses image loading while the list scrolls or flings.
        resultList.setOnScrollListener(
                new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * Must run after the subclass sets its layout. results is created before bindBackButton so the
     * result adapter starts with a list, then the page counters are set to their starting values.
     */
    public void initialize() {
        registerActivity();
        results = new ArrayList<>();
        initImageOptions();
        bindBackButton();
        initProgressView();
        nextPage = 1;
        totalPages = 1;
        firstPage = true;
    }

    public void searchFromInput() {
        String kWord = SearchInput.getText().toString();
        // Empty input is ignored. Otherwise all paging state resets and page 1 is requested.
        if (!StringUtils.isEmpty(kWord)) {
            nextPage = 1;
            totalPages = 1;
            firstPage = true;
            this.search(kWord, 1);
        }
    }

    public void hideKeyboard() {
        try {
            // 隐藏软键盘
            if (inputMethodManager == null) {
                // On the first call the service is fetched and the window's soft input mode is set
                // to always hidden.
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            // The keyboard is hidden from the focused view's window only when the window's current
            // soft input mode is not SOFT_INPUT_STATE_HIDDEN and some view has focus. Any
            // exception is logged.
            if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                if (getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefreshViewComplete() {
        super.onRefreshViewComplete();
        // Also ends the result list's refresh animation. The null check covers calls made before
        // bindBackButton has found the list.
        if (resultList != null) {
            resultList.onRefreshComplete();
        }
    }
}
