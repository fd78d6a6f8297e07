/*
 * A GridView that measures every row and reports the full content height instead of a scrolling
 * window, by replacing the height spec before measuring.
 */
package com.cn.melritia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 表情页的网格：按内容撑开全部行，不在自身内部滚动（一页表情由ViewPager翻页）
 */
public class ExpandGridView extends GridView {

    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec can carry makes GridView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height is opened up; the parent's width spec is passed through unchanged, so
        // the column layout still follows the given width.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
