// Stands in for the maker's library class com.cn.nineshowslibrary.pulltorefresh.PullToRefreshListView (not available); written from its callers.
package com.cn.nineshowslibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. The ListView takes the id and attributes of this control's
 * layout tag (minus the id, which stays on this control). The list's first row is the slot of the
 * pull-down header, so list positions count it: adapter item i is at list position i + 1 (the
 * callers' item click handlers read their lists at position - 1).
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }
}
