package com.cn.welnetec.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.cn.welnetec.AnimationTarget;

@SuppressWarnings("WeakerAccess")
public abstract class BaseShapeDrawer implements AnimationTarget {

    /**
     * Pivots are offsets from the drawn position (x, y), so the default 0 pivots on that position
     * itself.
     */
    protected float scaleCenterX = 0, scaleCenterY = 0;
    protected float rotateCenterX = 0, rotateCenterY = 0;

    protected final Paint paint;

    /**
     *
     * @param paint the paint to use when {@link #draw(Canvas, float, float, int)} is called.
     */
    public BaseShapeDrawer(Paint paint) {
        this.paint = paint;
    }

    /**
     * Draw target to canvas at position (x, y) with size.
     * @param canvas The canvas to draw to.
     * @param x X position of the target.
     * @param y Y position of the target.
     * @param size The size of the target.
     */
    protected abstract void draw(Canvas canvas, float x, float y, int size);

    @Override
    public void draw(Canvas canvas, float x, float y, int size, float scaleX, float scaleY, float rotation) {
        // save/restore keeps this scale and rotation from leaking into later draws on the same
        // canvas. Canvas concatenates transforms, so the shape is rotated first and then scaled,
        // each about its pivot offset from (x, y).
        canvas.save();
        canvas.scale(scaleX, scaleY, scaleCenterX + x, scaleCenterY + y);
        canvas.rotate(rotation, rotateCenterX + x, rotateCenterY + y);
        draw(canvas, x, y, size);
        canvas.restore();
    }
}
