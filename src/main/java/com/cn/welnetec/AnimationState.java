package com.cn.welnetec;

/**
 * Position, alpha (0 - 255), scale and rotation (degrees) of an animated item at one moment.
 * Equality is identity: animations key their per-frame callbacks by the state objects.
 */
public class AnimationState {

    public float x;
    public float y;
    public int alpha;
    public float scaleX;
    public float scaleY;
    public float rotation;

    /**
     * State at (x, y), fully opaque, unscaled and unrotated.
     */
    public AnimationState(float x, float y) {
        this(x, y, 255, 1f, 1f, 0f);
    }

    public AnimationState(float x, float y, int alpha, float scaleX, float scaleY, float rotation) {
        this.x = x;
        this.y = y;
        this.alpha = alpha;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return "AnimationState{" +
                "x=" + x +
                ", y=" + y +
                ", alpha=" + alpha +
                ", scaleX=" + scaleX +
                ", scaleY=" + scaleY +
                ", rotation=" + rotation +
                '}';
    }
}
