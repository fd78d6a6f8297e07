package com.cn.melritia.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan for icons set inside text (levels, badges, emoticons). The drawable is centred on the
 * middle of the text instead of sitting on the baseline, so an icon lines up with the characters
 * beside it. The drawable's bounds decide its size, as with a plain ImageSpan.
 */
public class DrawableImageSpan extends ImageSpan {

    public DrawableImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * The drawable is loaded from the resource with its intrinsic size.
     */
    public DrawableImageSpan(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            // The line only grows when the icon is taller than the text; a smaller icon keeps the
            // font's own metrics.
            Paint.FontMetricsInt fontFm = paint.getFontMetricsInt();
            int centerY = (fontFm.ascent + fontFm.descent) / 2;
            int half = rect.height() / 2;
            fm.ascent = Math.min(fontFm.ascent, centerY - half);
            fm.descent = Math.max(fontFm.descent, centerY + rect.height() - half);
            fm.top = Math.min(fontFm.top, fm.ascent);
            fm.bottom = Math.max(fontFm.bottom, fm.descent);
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        Paint.FontMetricsInt fontFm = paint.getFontMetricsInt();
        // y is the baseline. The centre of the bounds is moved onto the centre of the text.
        int transY = y + (fontFm.ascent + fontFm.descent) / 2 - (rect.top + rect.bottom) / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
