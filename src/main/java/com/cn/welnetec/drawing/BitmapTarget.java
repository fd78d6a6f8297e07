package com.cn.welnetec.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws a bitmap with its top left corner at the drawn position, scaled into the size given by
 * {@link #setBounds(int, int, int, int)}. Scale and rotation pivot on its centre.
 */
public class BitmapTarget extends BaseShapeDrawer {

    private final Bitmap bitmap;
    private final Rect source = new Rect();
    private final RectF destination = new RectF();
    private int width;
    private int height;

    public BitmapTarget(Bitmap bitmap) {
        super(new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        this.bitmap = bitmap;
        setBounds(bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * @param width the drawn width.
     * @param height the drawn height.
     * @param bitmapWidth the width of the bitmap part drawn, from its left edge.
     * @param bitmapHeight the height of the bitmap part drawn, from its top edge.
     * @return this target.
     */
    public BitmapTarget setBounds(int width, int height, int bitmapWidth, int bitmapHeight) {
        this.width = width;
        this.height = height;
        source.set(0, 0, bitmapWidth, bitmapHeight);
        scaleCenterX = rotateCenterX = width / 2f;
        scaleCenterY = rotateCenterY = height / 2f;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @param alpha the alpha of the next draws, from 0 - 255.
     */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * The bitmap's size comes from {@link #setBounds(int, int, int, int)}, so size is not used.
     */
    @Override
    protected void draw(Canvas canvas, float x, float y, int size) {
        destination.set(x, y, x + width, y + height);
        canvas.drawBitmap(bitmap, source, destination, paint);
    }
}
