package com.cn.welnetec;

import android.graphics.Canvas;

import com.cn.welnetec.callback.Callback;
import com.cn.welnetec.drawing.BitmapTarget;
import com.cn.welnetec.easing.Ease;
import com.cn.welnetec.geometry.DisplayUtils;
import com.cn.welnetec.tween.BounceTween;
import com.cn.welnetec.tween.TweenSequence;

/**
 * A bitmap on an {@link FPSSurfaceView}, set up with chained calls and then {@link #start()}ed.
 * <p>
 * Tween steps (moveTo, fadeTo, scaleTo, delay) play one after another, each from where the one
 * before left the item, through a {@link TweenSequence}; the end callback runs when the last step
 * is done.
 * <p>
 * An item given no tween step is thrown instead, through a {@link BounceTween}: gravity pulls it
 * down from its position, {@link #setAngle(float)} is its starting vertical velocity (negative is
 * up) and {@link #setSpin(float)} its horizontal velocity, both in pixels per frame. It bounces
 * off the side edges. The end callback runs while it is past the bottom edge, the out callback
 * when it reaches the right edge and the loop callback when it reaches the left edge.
 */
public class SimpleAnimationItem extends AnimationItem {

    private BitmapTarget target;
    /** Whether the position is the centre of the bitmap instead of its top left corner. */
    private boolean anchorCenter = false;
    /** Where the steps added so far leave the item. */
    private AnimationState end = new AnimationState(0, 0);
    private TweenSequence.SequenceBuilder sequence;
    private BounceTween.BounceBuilder bounce;

    public SimpleAnimationItem bindTarget(BitmapTarget target) {
        this.target = target;
        return this;
    }

    /**
     * Drops the steps and settings added so far: the item is back at (0, 0), opaque, unscaled,
     * unrotated and anchored at its top left corner.
     */
    public SimpleAnimationItem reset() {
        end = new AnimationState(0, 0);
        sequence = null;
        bounce = null;
        anchorCenter = false;
        return this;
    }

    /**
     * Places the item at (x, y). After tween steps, this jumps there.
     */
    public SimpleAnimationItem setPosition(float x, float y) {
        end.x = x;
        end.y = y;
        if (sequence != null) {
            sequence.lineTo(x, y);
        }
        return this;
    }

    /**
     * The position is the centre of the bitmap from now on.
     */
    public SimpleAnimationItem anchorCenter() {
        anchorCenter = true;
        return this;
    }

    public SimpleAnimationItem moveTo(long duration, float x, float y) {
        end.x = x;
        end.y = y;
        sequence().moveTo(duration, x, y);
        return this;
    }

    /**
     * Moves along an arc bending by arcDegree (less than 1 degree either way moves straight).
     */
    public SimpleAnimationItem moveTo(long duration, float x, float y, float arcDegree) {
        end.x = x;
        end.y = y;
        sequence().arcTo(duration, x, y, arcDegree);
        return this;
    }

    public SimpleAnimationItem moveTo(long duration, float x, float y, float arcDegree, Ease ease) {
        end.x = x;
        end.y = y;
        sequence().arcTo(duration, x, y, arcDegree, ease);
        return this;
    }

    /**
     * Moves vertically to y.
     */
    public SimpleAnimationItem moveTo(long duration, float y, Ease ease) {
        end.y = y;
        sequence().moveToY(duration, y, ease);
        return this;
    }

    /**
     * @param opacity the opacity to reach, from 0 - 1.
     */
    public SimpleAnimationItem fadeTo(long duration, float opacity) {
        end.alpha = DisplayUtils.toAlpha(opacity);
        sequence().addSegment(duration, end.x, end.y, end.alpha, end.scaleX, end.scaleY,
                end.rotation, Ease.LINEAR);
        return this;
    }

    public SimpleAnimationItem scaleTo(long duration, float scaleX, float scaleY) {
        end.scaleX = scaleX;
        end.scaleY = scaleY;
        sequence().scaleTo(duration, scaleX, scaleY);
        return this;
    }

    /**
     * Stays still for duration ms.
     */
    public SimpleAnimationItem delay(long duration) {
        sequence().pause(duration);
        return this;
    }

    /**
     * @param recycle whether a thrown item bounces back up from the bottom edge instead of falling
     *                through it.
     */
    public SimpleAnimationItem setRecycle(boolean recycle) {
        bounce().setBounceOnX(recycle);
        return this;
    }

    /**
     * @param spin horizontal velocity of a thrown item, in pixels per frame.
     */
    public SimpleAnimationItem setSpin(float spin) {
        bounce().setVelocityY(spin);
        return this;
    }

    /**
     * @param angle starting vertical velocity of a thrown item, in pixels per frame; negative is
     *              up.
     */
    public SimpleAnimationItem setAngle(float angle) {
        bounce().setBaseVelocityX(angle);
        return this;
    }

    /**
     * After tween steps: runs when the steps added so far are done. Thrown: runs each frame the
     * item is past the bottom edge.
     */
    public SimpleAnimationItem addEndCallback(Callback callback) {
        if (sequence != null) {
            sequence.setCallback(callback);
        } else {
            bounce().setOnLimitX(callback);
        }
        return this;
    }

    /**
     * Thrown: runs when the item reaches the left edge.
     */
    public SimpleAnimationItem addLoopCallback(Callback callback) {
        bounce().setOnMinY(callback);
        return this;
    }

    /**
     * Thrown: runs when the item reaches the right edge.
     */
    public SimpleAnimationItem addOutCallback(Callback callback) {
        bounce().setOnLimitY(callback);
        return this;
    }

    /**
     * Plays the tween steps, or throws the item when there are none.
     */
    public void start() {
        if (sequence != null) {
            sequence.start();
        } else {
            bounce().setStart(end.x, end.y).start();
        }
    }

    private TweenSequence.SequenceBuilder sequence() {
        if (sequence == null) {
            sequence = TweenSequence.builder(this).setState(end.x, end.y, end.alpha, end.scaleX,
                    end.scaleY, end.rotation);
        }
        return sequence;
    }

    private BounceTween.BounceBuilder bounce() {
        if (bounce == null) {
            bounce = BounceTween.builder(this);
        }
        return bounce;
    }

    @Override
    protected float getWidth() {
        return target == null ? 0 : target.getWidth();
    }

    @Override
    protected float getHeight() {
        return target == null ? 0 : target.getHeight();
    }

    @Override
    protected void draw(Canvas canvas, AnimationState state) {
        if (target == null || state.alpha <= 0) {
            return;
        }
        float x = anchorCenter ? state.x - target.getWidth() / 2f : state.x;
        float y = anchorCenter ? state.y - target.getHeight() / 2f : state.y;
        target.setAlpha(state.alpha);
        target.draw(canvas, x, y, target.getWidth(), state.scaleX, state.scaleY, state.rotation);
    }
}
