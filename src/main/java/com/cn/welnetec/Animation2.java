package com.cn.welnetec;

import android.graphics.Canvas;

/**
 * Drives an {@link AnimationState} one frame at a time; set on an item with
 * {@link AnimationItem#setAnimator(Animation2)}.
 */
public interface Animation2 {

    /**
     * @return the state the animation starts from.
     */
    AnimationState getTarget();

    /**
     * Called before the first frame with the frames per second the animation is played at.
     */
    void setFrameRate(long fps);

    /**
     * Called each frame before {@link #applyTo(AnimationState)}, with the canvas drawn to and the
     * animated item's width and height.
     */
    void draw(Canvas canvas, float width, float height);

    /**
     * Advances one frame and writes the new state into to.
     */
    void applyTo(AnimationState to);
}
