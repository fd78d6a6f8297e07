/*
 * ViewPager that moves to the next page on a timer. startAutoScroll posts scrollTask on a
 * main-looper Handler. Each run calls scrollOnce and posts itself again after interval plus the
 * time the page animation still needs, until stopAutoScroll or a touch removes it. initScroller
 * uses reflection to swap ViewPager's private scroller for a DurationScroller, so scrollTask can
 * stretch only its own page animations by autoScrollDurationFactor. dispatchTouchEvent pauses on
 * finger down and resumes on up or cancel, but only when the touch caused the pause.
 */
package com.cn.melritia.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动翻页的ViewPager：每页停留interval毫秒后翻到下一页，cycle为true时到最后一页后回到第一页；
 * 手指按下时暂停，抬起后继续。翻页动画时长按autoScrollDurationFactor放大。
 */
public class AutoScrollViewPager extends ViewPager {

    /** 默认翻页间隔 */
    public static final int DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private boolean cycle = true;
    /**
     * autoScroll stops a run that was already taken off the queue from acting after a stop.
     * stoppedByTouch records that a touch caused the pause, so only that pause is undone when the
     * finger lifts.
     */
    private boolean autoScroll = false;
    private boolean stoppedByTouch = false;
    private double autoScrollDurationFactor = 1.0;
    /**
     * This stays null if the reflection in initScroller fails. Page animations then keep
     * ViewPager's own duration.
     */
    private DurationScroller scroller;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) {
                return;
            }
            // 自动翻页用放大后的动画时长，手动滑动仍用默认时长
            if (scroller != null) {
                // The factor must be set before scrollOnce, because setCurrentItem(next, true)
                // starts the animation through startScroll, which reads it. It is reset to 1.0
                // afterwards so manual swipes keep their normal speed.
                scroller.setFactor(autoScrollDurationFactor);
            }
            scrollOnce();
            long turning = 0;
            if (scroller != null) {
                // If the animation is still running, its length is added to the delay. For
                // example, with interval 1500 and a 600 ms scroll, the next run is 2100 ms later.
                // With no animation running (a jump back to page 0, or one page) it is just
                // interval.
                turning = scroller.isFinished() ? 0 : scroller.getDuration();
                scroller.setFactor(1.0);
            }
            sendScrollMessage(interval + turning);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        initScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * 用可调时长的Scroller替换ViewPager内部的Scroller
     */
    private void initScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // sInterpolator is static, so it is read with a null instance.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 翻到下一页；最后一页时cycle为真则回到第一页，否则不动
     */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count;
        // With no adapter or fewer than two pages there is nothing to move to, but the timer keeps
        // posting.
        if (adapter == null || (count = adapter.getCount()) <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            if (cycle) {
                // Wrapping to the first page jumps there without animation. With cycle false, the
                // pager stays on the last page.
                setCurrentItem(0, false);
            }
        } else {
            setCurrentItem(next, true);
        }
    }

    private void sendScrollMessage(long delay) {
        // Any pending run is removed first, so at most one scrollTask is queued at a time.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, delay);
    }

    /**
     * 开始自动翻页，第一次在interval之后
     */
    public void startAutoScroll() {
        autoScroll = true;
        sendScrollMessage(interval);
    }

    /**
     * 停止自动翻页
     */
    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // 按下时暂停自动翻页，抬起或取消时恢复
        if (action == MotionEvent.ACTION_DOWN && autoScroll) {
            stoppedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
            stoppedByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending run is dropped when the view is detached. The autoScroll flag is left as it
        // is.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /**
     * 自动翻页时动画时长的放大倍数
     */
    public void setAutoScrollDurationFactor(double factor) {
        this.autoScrollDurationFactor = factor;
    }

    /**
     * 按倍数放大滚动时长的Scroller
     */
    private static class DurationScroller extends Scroller {
        private double factor = 1.0;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setFactor(double factor) {
            this.factor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Every scroll's duration is multiplied by the current factor and truncated. For
            // example, 600 ms with factor 1.5 becomes 900 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
