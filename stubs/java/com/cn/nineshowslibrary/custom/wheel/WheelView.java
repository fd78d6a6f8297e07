// Stands in for the maker's library class com.cn.nineshowslibrary.custom.wheel.WheelView (not available); written from its callers.
package com.cn.nineshowslibrary.custom.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.cn.nineshowslibrary.custom.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the texts of its adapter, of which the middle row is the current item.
 * Dragging or flinging turns the wheel; when it stops it settles on the nearest item. A change of
 * the current item is reported to the changing listeners.
 */
public class WheelView extends View {

    private WheelViewAdapter adapter;
    /** Rows shown at once; the middle one is the current item. */
    private int visibleItems = 5;
    private int currentItem;
    /** Offset of the wheel from the current item, in pixels (positive = dragged down). */
    private int scrollOffset;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private final Scroller scroller;
    private final int minimumFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastY;
    private int lastScrollerY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = Math.round(40 * density);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(Math.max(1f, density));
        scroller = new Scroller(context);
        minimumFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /** Shows the adapter's items; the current item is kept if still in range, else becomes the last item. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        scrollOffset = 0;
        if (currentItem >= itemCount()) {
            setCurrentItem(Math.max(0, itemCount() - 1));
        }
        invalidate();
    }

    /** Rows shown at once (odd numbers keep the current item in the middle). */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes index (clamped to the items) the current item and reports the change. */
    public void setCurrentItem(int index) {
        int newIndex = Math.max(0, Math.min(index, itemCount() - 1));
        scrollOffset = 0;
        if (newIndex != currentItem) {
            int old = currentItem;
            currentItem = newIndex;
            notifyChanged(old, newIndex);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(Math.round(80 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2;
        int range = visibleItems / 2 + 1;
        for (int i = -range; i <= range; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= itemCount()) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            // Rows fade with their distance from the middle.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (range)));
            textPaint.setColor(i == 0 && scrollOffset == 0 ? Color.BLACK : Color.DKGRAY);
            textPaint.setAlpha(Math.round(255 * (1f - 0.7f * distance)));
            canvas.drawText(adapter.getItemText(index).toString(), centerX, y + baselineShift, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(Math.round(event.getY() - lastY));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = Math.round(velocityTracker.getYVelocity());
                velocityTracker.recycle();
                velocityTracker = null;
                lastScrollerY = 0;
                if (Math.abs(velocity) > minimumFlingVelocity) {
                    scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * itemCount(), itemHeight * itemCount());
                } else {
                    settle();
                }
                invalidate();
                return true;
        }
        return false;
    }

    /** Turns the wheel by dy pixels, moving the current item as whole rows pass the middle. */
    private void scrollBy(int dy) {
        scrollOffset += dy;
        int rows = scrollOffset / itemHeight;
        if (rows != 0) {
            int target = currentItem - rows;
            int clamped = Math.max(0, Math.min(target, itemCount() - 1));
            scrollOffset -= (currentItem - clamped) * itemHeight;
            if (clamped != currentItem) {
                int old = currentItem;
                currentItem = clamped;
                notifyChanged(old, clamped);
            }
            // At either end the wheel does not turn further than half a row.
            if (target != clamped) {
                scrollOffset = Math.max(-itemHeight / 2, Math.min(scrollOffset, itemHeight / 2));
            }
        }
        invalidate();
    }

    /** Snaps to the nearest row. */
    private void settle() {
        if (Math.abs(scrollOffset) > itemHeight / 2) {
            scrollBy(scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset);
        }
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, -scrollOffset, 150);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            if (scroller.isFinished() && scrollOffset != 0) {
                settle();
            }
            invalidate();
        }
    }
}
