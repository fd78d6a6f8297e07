/*
 * Shows a pull-to-refresh list of report entries, starting from the list handed over in the
 * launching intent and replacing it with the server's list on each pull-down. bindBackButton wires
 * the list: a pull-down stamps the header label and calls requestNewspapers, whose success and
 * failure paths both pass through onRefreshViewComplete so the spinner stops. The adapter picks
 * one of two row layouts by media type, and a tap opens either a web page or PExplainActivity.
 * onCreate must read the intent list before bindBackButton, because the adapter is built around
 * that list, and setEmptyView needs the listView that bindBackButton finds.
 */
package com.cn.melritia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.display.Logger;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.GwFilesVo;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.nineshowslibrary.adapter.MultiLayoutAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.List;

/**
 * 报道列表
 */
public class NewspaperActivity extends YActivity {
    /**
     * Holds two row layouts: index 0 for image entries and index 1 for text entries.
     */
    private MultiLayoutAdapter<GwFilesVo> adapter;
    /**
     * Read by both getLayoutIndex and the click handler. A successful refresh replaces it and
     * hands the same list to the adapter, so row positions and list indexes stay aligned.
     */
    private List<GwFilesVo> newspapers;
    /**
     * Found in bindBackButton; null until then, which refreshIfStale and onRefreshViewComplete
     * check for.
     */
    private PullToRefreshListView listView;
    /**
     * 图文，点击打开网页
     */
    private final int imageType = 0;
    /**
     * 文本
     */
    private final int textType = 1;
    /**
     * 最后更新时间
     */
    private long lastRefreshTime = 0;

    /**
     * 打开页面
     *
     * @param newspaperUrl 路径
     * @param title        标题
     */
    private void openWebPage(String newspaperUrl, String title) {
        // Passes the address and title under the keys "url" and "title".
        Intent intent = new Intent();
        intent.setClass(NewspaperActivity.this, WebviewActivity.class);
        intent.putExtra("url", newspaperUrl);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Abbreviated date and time of this pull, shown as the header's last-updated
                // label.
                String label = DateUtils.formatDateTime(NewspaperActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Recorded so that refreshIfStale can measure how long the current refresh has
                // been running.
                lastRefreshTime = System.currentTimeMillis();
                requestNewspapers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up is handed to the inherited handler; once onRefreshViewComplete runs, the
                // mode it sets allows pull-down only.
                onPullUpToRefresh2Main();
            }
        });
        // The order of the layout array must match getLayoutIndex: lv_item_newspaper at index 0
        // for imageType 0, and lv_item_newspaper2 at index 1 for textType 1.
        adapter = new MultiLayoutAdapter<GwFilesVo>(this,
                newspapers, new int[]{R.layout.lv_item_newspaper,
                R.layout.lv_item_newspaper2}) {
            @Override
            public int getLayoutIndex(int position) {
                // The image type uses the image row. Every other media type, including unknown
                // ones, uses the text row, matching the click handling.
                return newspapers.get(position).getMediaType() == imageType ? imageType : textType;
            }

            @Override
            public void convert(ViewHolder holder, GwFilesVo gwFilesVo) {
                // Any exception while binding is logged, and the row keeps whatever was set before
                // the failure.
                try {
                    int mediaType = gwFilesVo.getMediaType();

                    // Only state 1 shows the open badge. Any other value, including unknown ones,
                    // shows the ended badge.
                    if (gwFilesVo.getState() == 1) {
                        holder.setText(R.id.newspaper_item_state, getString(R.string.newspaper_act_state_having));
                        holder.setBackgroundRes(R.id.newspaper_item_state, R.drawable.ic_newspaper_open);
                    } else {
                        holder.setText(R.id.newspaper_item_state, getString(R.string.newspaper_act_state_isOver));
                        holder.setBackgroundRes(R.id.newspaper_item_state, R.drawable.ic_newspaper_close);
                    }

                    // Type 0 fills the title, the time range and the image. Type 1 fills the title
                    // and the content. Any other type fills nothing beyond the state badge.
                    switch (mediaType) {
                        case 0:
                            holder.setText(R.id.newspaper_item_title, gwFilesVo.getTitle());
                            // The newspaper_act_time format takes the begin time and then the end
                            // time, in that order.
                            holder.setText(R.id.newspaper_item_content, String.format(getString(R.string.newspaper_act_time), gwFilesVo.getBeginTimeFormat(), gwFilesVo.getEndTimeFormat()));
                            // A blank image address is passed as an empty string. defaultOptions
                            // is prepared in onCreate by initDefaultOptions.
                            ImageLoader.getInstance().displayImage(StringUtils.isEmpty(gwFilesVo.getAppShowImg()) ? "" : gwFilesVo.getAppShowImg(), (ImageView) holder.getView(R.id.newspaper_item_image), defaultOptions);
                            break;
                        case 1:
                            holder.setText(R.id.newspaper_item_title, gwFilesVo.getTitle());
                            holder.setText(R.id.newspaper_item_content, gwFilesVo.getContent());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.log(e.getMessage());
                }
            }

        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Click positions count the list's refresh header, so the first data row arrives
                // as position 1 and maps to index 0.
                GwFilesVo gwFilesVo = newspapers.get(position - 1);
                if (gwFilesVo.getMediaType() == imageType) {
                    openWebPage(gwFilesVo.getUrl(), gwFilesVo.getTitle());
                } else {
                    // Every entry that is not an image entry, whatever its type, opens the text
                    // page with its title, content and content colour.
                    Intent intent = new Intent(NewspaperActivity.this, PExplainActivity.class);
                    intent.putExtra("title", gwFilesVo.getTitle());
                    intent.putExtra("content", gwFilesVo.getContent());
                    intent.putExtra("contentColor", gwFilesVo.getContentColor());
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * 设置空数据视图，点击后刷新
     */
    private void setEmptyView() {
        // Inflated without a parent, because the list adopts it as its empty view.
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_emptydata, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty placeholder retries through the same logic as refreshIfStale.
                refreshIfStale();
            }
        });
        listView.setEmptyView(view);
    }

    /**
     * 刷新页面
     */
    public void refreshIfStale() {
        if (listView != null) {
            // When the list is idle, it restricts the list to pull-down and asks it to start
            // refreshing from the top.
            if (listView.getState() == PullToRefreshBase.State.RESET && !listView.isRefreshing()) {
                lastRefreshTime = System.currentTimeMillis();
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.setRefreshing(true);
            } else if (System.currentTimeMillis() - lastRefreshTime > 40000 || listView.getHeaderLayout().getVisibility() == View.INVISIBLE) {
                lastRefreshTime = System.currentTimeMillis();
                listView.onRefreshComplete();
            }
        }
    }

    /**
     * 请求列表数据
     */
    private void requestNewspapers() {
        // The page argument is fixed at 2. The callback runs outside this method, so the data
        // changes only when it arrives.
        ApiClient.getInstance(this).requestBannerPage(2, new ResponseCallback() {

            @Override
            public void onSuccess(Object... obj) {
                // The first argument is the raw JSON string. It is parsed twice: once as a Result
                // for status and decr, and once for its "list" array.
                String json = (String) obj[0];
                Result result = (Result) JsonUtil.parseJSonObject(Result.class, json);
                // Called before any parsing, so the spinner stops even if the result is null or
                // parsing throws.
                onRefreshViewComplete();
                if (result != null) {
                    try {
                        // Only status 0 replaces the data. Any other status shows the server's
                        // decr message instead.
                        if (result.status == 0) {
                            List<JsonParseInterface> list = JsonUtil.parseJSonList(GwFilesVo.class, json, "list");
                            // A null list leaves the current rows on screen.
                            if (list != null) {
                                // The raw double cast holds because every element was parsed as
                                // GwFilesVo.
                                newspapers = (List<GwFilesVo>) (List) list;
                                adapter.setData(newspapers);
                            }
                        } else {
                            showToast(result.decr);
                        }
                    } catch (Exception e) {
                        Logger.print(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure() {
                // On failure only the refresh indicator is cleared, and the existing rows stay.
                onRefreshViewComplete();
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newspaper);
        registerActivity();
        // Can be null if the extra is absent. It must be set before bindBackButton, which builds
        // the adapter from it.
        newspapers = getIntent().getParcelableArrayListExtra("newspaperList");
        initDefaultOptions();
        bindBackButton();
        // Must follow bindBackButton, which assigns listView.
        setEmptyView();
        setTitleText(getString(R.string.main_msg_type_report));
    }

    @Override
    public void onRefreshViewComplete() {
        super.onRefreshViewComplete();
        try {
            if (listView != null) {
                // Resets the list to pull-down only, ends the refresh animation and restarts the
                // staleness clock that refreshIfStale uses.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.onRefreshComplete();
                lastRefreshTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }
}
