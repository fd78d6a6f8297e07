/*
 * A horizontal ProgressBar that writes its progress as a whole-number percent, centred over the
 * bar in white 10sp text. onDraw lets ProgressBar paint the bar first, then measures the text and
 * draws it on top.
 */
package com.cn.melritia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 带文字的水平进度条：在进度条中间画出当前进度的百分比
 * (经验进度、PK 进度、蜜桃计划各项进度)。max 默认 100，调用方传入 0~100 的进度。
 */
public class TextProgressView extends ProgressBar {

    private Paint textPaint;
    private Rect textBounds = new Rect();

    public TextProgressView(Context context) {
        this(context, null);
    }

    public TextProgressView(Context context, AttributeSet attrs) {
        // Defaulting to progressBarStyleHorizontal gives the horizontal bar look when no style is
        // supplied.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 百分比按 max 换算，max 为 0 时显示 0%
        int percent = getMax() > 0 ? getProgress() * 100 / getMax() : 0;
        // Integer division truncates. For example, progress 37 of max 150 gives 3700/150 = 24%.
        String text = percent + "%";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float x = (getWidth() - textBounds.width()) / 2f;
        // Text bounds are relative to the baseline, so their centerY is negative. Subtracting it
        // moves the baseline down far enough for the glyphs to be vertically centred.
        float y = getHeight() / 2f - textBounds.centerY();
        canvas.drawText(text, x, y, textPaint);
    }
}
