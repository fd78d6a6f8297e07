package com.cn.welnetec;

import android.graphics.Canvas;

/**
 * A child of {@link FPSSurfaceView}. Holds the item's current {@link AnimationState}; each frame
 * the animator set with {@link #setAnimator(Animation2)} advances that state, then the item draws
 * itself with it.
 */
public abstract class AnimationItem {

    protected final AnimationState state = new AnimationState(0, 0);
    private volatile Animation2 animator;

    /**
     * Starts animator on this item: it is set up for the surface's frame rate and the item jumps
     * to the animator's starting state. Replaces any animator set before.
     */
    public void setAnimator(Animation2 animator) {
        animator.setFrameRate(FPSSurfaceView.FPS);
        AnimationState start = animator.getTarget();
        synchronized (state) {
            state.x = start.x;
            state.y = start.y;
            state.alpha = start.alpha;
            state.scaleX = start.scaleX;
            state.scaleY = start.scaleY;
            state.rotation = start.rotation;
            this.animator = animator;
        }
    }

    /**
     * Advances one frame and draws; called by the surface's drawing thread.
     */
    void drawFrame(Canvas canvas) {
        synchronized (state) {
            Animation2 current = animator;
            if (current != null) {
                current.draw(canvas, getWidth(), getHeight());
                current.applyTo(state);
            }
            draw(canvas, state);
        }
    }

    protected abstract float getWidth();

    protected abstract float getHeight();

    /**
     * Draw the item in the given state.
     */
    protected abstract void draw(Canvas canvas, AnimationState state);
}
