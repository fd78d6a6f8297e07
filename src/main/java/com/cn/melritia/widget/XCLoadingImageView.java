/*
 * An ImageView that draws a semi-transparent black mask over the lower part of its image, and the
 * mask's height shrinks to zero over maskAnimDuration. startMaskAnim runs a linear ValueAnimator
 * from 1 to 0 into maskProgress and invalidates on each update. onDraw paints the bottom
 * maskProgress fraction of the view. cancelMaskAnim stops the animator and clears the mask;
 * detaching stops the animator only.
 */
package com.cn.melritia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 红包雨倒计时图标：图片上盖一层半透明遮罩，遮罩在设定时长内从上往下退去
 */
public class XCLoadingImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 遮罩还盖着的比例，1为全部盖住，0为全部露出
     */
    private float maskProgress = 0f;
    /**
     * Read only when startMaskAnim builds the animator, so a change affects the next run only.
     */
    private long maskAnimDuration = 1000L;
    private ValueAnimator maskAnimator;

    public XCLoadingImageView(Context context) {
        super(context);
        init();
    }

    public XCLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XCLoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Black at alpha 150 of 255 is about 59% opaque.
        maskPaint.setColor(Color.argb(150, 0, 0, 0));
    }

    /**
     * 设置遮罩动画时长（毫秒）
     */
    public void setMaskAnimDuration(int duration) {
        // A negative duration becomes 0. An animator with zero duration jumps straight to its end
        // value 0, removing the mask.
        maskAnimDuration = duration > 0 ? duration : 0;
    }

    /**
     * 开始遮罩动画
     */
    public void startMaskAnim() {
        // Cancelling first stops an earlier animator from writing maskProgress. This also zeroes
        // maskProgress before the line below sets it to 1.
        cancelMaskAnim();
        maskAnimator = ValueAnimator.ofFloat(1f, 0f);
        maskAnimator.setDuration(maskAnimDuration);
        maskAnimator.setInterpolator(new LinearInterpolator());
        maskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                maskProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Set to 1 before start so the full mask shows even before the first update arrives.
        maskProgress = 1f;
        maskAnimator.start();
    }

    /**
     * 取消遮罩动画并去掉遮罩
     */
    public void cancelMaskAnim() {
        if (maskAnimator != null) {
            maskAnimator.cancel();
            maskAnimator = null;
        }
        // cancel() leaves the last animated value in maskProgress, so it is zeroed here to remove
        // the mask.
        maskProgress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskProgress > 0f) {
            // For example, height 200 and progress 0.25 give a rectangle from y=150 to 200,
            // covering the bottom quarter.
            canvas.drawRect(0, getHeight() * (1f - maskProgress), getWidth(), getHeight(), maskPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (maskAnimator != null) {
            // Detaching cancels but keeps maskProgress, so the mask stays at its last height if
            // the view is shown again.
            maskAnimator.cancel();
        }
    }
}
