/*
 * An EditText that turns taps on its left or right compound drawable into callbacks. onTouchEvent
 * tests each ACTION_UP's x position against the drawable areas measured from the padding edges. A
 * hit calls the matching listener and consumes the event; otherwise the normal text-field touch
 * handling runs.
 */
package com.cn.melritia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框：点击左侧图标（drawableLeft）时回调 DrawableLeftListener，例如搜索框的放大镜；
 * 点击右侧图标（drawableRight）时回调 OnDrawableRightClickListener，例如清空、显示密码
 */
public class MyEditText extends EditText {

    private DrawableLeftListener drawableLeftListener;
    private OnDrawableRightClickListener drawableRightListener;

    public interface DrawableLeftListener {
        void onDrawableLeftClick(View drawableLeft);
    }

    public interface OnDrawableRightClickListener {
        void onDrawableRightClick(View view);
    }

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableLeftListener(DrawableLeftListener listener) {
        this.drawableLeftListener = listener;
    }

    public void setDrawableRightListener(OnDrawableRightClickListener listener) {
        this.drawableRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getCompoundDrawables is ordered left, top, right, bottom. A missing drawable is
            // null, and its check is then skipped.
            Drawable left = getCompoundDrawables()[0];
            // The right area counts back from the right padding. For example, width 300,
            // paddingRight 10 and a 40-wide icon mean any x at or beyond 250 hits.
            Drawable right = getCompoundDrawables()[2];
            // 抬起点落在左侧图标范围内
            if (drawableLeftListener != null && left != null
                    && event.getX() <= getPaddingLeft() + left.getBounds().width()) {
                // Only x is tested, and only on release, so a press that starts elsewhere and
                // lifts over the icon column counts. For example, paddingLeft 10 with a 40-wide
                // icon hits for x up to 50. The left side is checked first.
                drawableLeftListener.onDrawableLeftClick(this);
                // Returning true consumes the up event, so the field does not also treat it as an
                // ordinary tap.
                return true;
            }
            // 抬起点落在右侧图标范围内
            if (drawableRightListener != null && right != null
                    && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                drawableRightListener.onDrawableRightClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
