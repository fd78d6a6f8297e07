// Stands in for the maker's library class com.cn.nineshowslibrary.custom.view.YNoScrollGridView (not available); written from its callers.
package com.cn.nineshowslibrary.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so it never scrolls itself; used inside scrolling
 * parents and pagers.
 */
public class YNoScrollGridView extends GridView {

    public YNoScrollGridView(Context context) {
        super(context);
    }

    public YNoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YNoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height lets the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
