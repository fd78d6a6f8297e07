/*
 * A ViewPager that, on ACTION_DOWN and each ACTION_MOVE, asks its ancestors not to intercept touch
 * events, and allows interception again on ACTION_UP or ACTION_CANCEL. It then dispatches
 * normally, so a gesture that began on the pager stays with it.
 */
package com.cn.melritia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 礼物面板里的ViewPager：自己处理横向滑动，不让外层视图截走触摸事件
 */
public class InterceptViewPager extends ViewPager {

    public InterceptViewPager(Context context) {
        super(context);
    }

    public InterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Releasing the request at the end of the gesture lets the ancestors intercept the
            // next gesture again.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }
}
