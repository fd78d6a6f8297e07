package com.cn.welnetec;

import android.graphics.Canvas;

/**
 * Something an {@link AnimationItem} draws each frame.
 */
public interface AnimationTarget {

    /**
     * Draw the target to canvas at position (x, y) with size, scaled and then rotated (degrees).
     */
    void draw(Canvas canvas, float x, float y, int size, float scaleX, float scaleY, float rotation);
}
