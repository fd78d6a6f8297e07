// Stands in for the maker's library class com.cn.nineshowslibrary.custom.view.YViewPagerSmartScroll (not available); written from its callers.
package com.cn.nineshowslibrary.custom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that takes over a gesture only when it is more horizontal than vertical, so the
 * vertical lists and pull-to-refresh views on its pages keep their drags.
 */
public class YViewPagerSmartScroll extends ViewPager {

    private float downX;
    private float downY;

    public YViewPagerSmartScroll(Context context) {
        super(context);
    }

    public YViewPagerSmartScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
