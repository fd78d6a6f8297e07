/*
 * Moves an animation state step by step with a velocity that grows by a fixed acceleration on one
 * axis and a constant velocity on the other, clamping and reversing at the configured limits. The
 * builder collects settings and start() hands a new instance to the manager. draw fills in any
 * unset limits from the canvas size and setFrameRate resets the accelerated velocity. Each applyTo
 * then advances the state once every framesPerStep calls. Limit callbacks fire on every step that
 * crosses a limit, whether or not bouncing is enabled.
 */
package com.cn.welnetec.tween;

import android.graphics.Canvas;
import android.support.annotation.NonNull;

import com.cn.welnetec.Animation2;
import com.cn.welnetec.AnimationItem;
import com.cn.welnetec.AnimationState;
import com.cn.welnetec.callback.Callback;

/*
 * Moves a state with an accelerated velocity on one axis and a constant velocity
 * on the other, bouncing off (or just reporting) the configured limits.
 */
public class BounceTween implements Animation2 {

private static final String TAG = BounceTween.class.getSimpleName();
private final AnimationState target;
/**
 * Counts calls up to framesPerStep; a step runs only on the call where it equals framesPerStep,
 * after which it returns to 1.
 */
private int frameCounter = 1;

/**
 * Grows by accelerationX on each step and is applied to the state's y coordinate, while velocityY
 * is applied to its x coordinate.
 */
private float velocityX;
private float bottomBounceDamping = 1f;
private float topBounceDamping = 1f;
private float baseVelocityX = 2f;
private float accelerationX = 2f;
private float velocityY = 8f;
private int framesPerStep = 1;
/**
 * A negative value means the limit is not set yet; draw replaces it with a size taken from the
 * canvas.
 */
private float limitX = -1;
private float limitY = -1;
private float minY = 0;
private boolean bounceOnX = true;
private boolean bounceOnMinY = true;
private boolean bounceOnY = true;
private Callback onLimitX;
private Callback onMinY;
private Callback onLimitY;
private boolean paused = false;

private BounceTween(AnimationState target, int frameCounter,
	float velocityX, float bottomBounceDamping, float topBounceDamping,
	float baseVelocityX, float accelerationX, float velocityY, int framesPerStep,
	float limitX, float limitY, float minY, boolean bounceOnX, boolean bounceOnMinY,
	boolean bounceOnY, Callback onLimitX, Callback onMinY, Callback onLimitY) {

	this.target = target;
	this.frameCounter = frameCounter;
	this.velocityX = velocityX;
	this.bottomBounceDamping = bottomBounceDamping;
	this.topBounceDamping = topBounceDamping;
	this.baseVelocityX = baseVelocityX;
	this.accelerationX = accelerationX;
	this.velocityY = velocityY;
	this.framesPerStep = framesPerStep;
	this.limitX = limitX;
	this.limitY = limitY;
	this.minY = minY;
	this.bounceOnX = bounceOnX;
	this.bounceOnMinY = bounceOnMinY;
	this.bounceOnY = bounceOnY;
	this.onLimitX = onLimitX;
	this.onMinY = onMinY;
	this.onLimitY = onLimitY;
}

@Override
public AnimationState getTarget() {
	return target;
}

@Override
public void setFrameRate(long conf) {
	// The argument is ignored; this only restarts the accelerated velocity from baseVelocityX.
	velocityX = baseVelocityX;
}

@Override
public void draw(Canvas canvas, float animWidth, float animHeight) {
	// Unset limits default to the canvas bounds
	if (limitX < 0)
		limitX = canvas.getHeight() - animHeight;
	// limitX comes from the canvas height and limitY from its width, matching applyTo's use of
	// to.y and to.x; once a limit is non-negative, later canvas size changes no longer alter it.
	if (limitY < 0)
		limitY = canvas.getWidth() - animWidth;
}

@Override
public void applyTo(AnimationState to) {

	// With framesPerStep 3 the counter goes 1→2 (skip), 2→3 (skip), then 3 resets to 1 and steps,
	// giving one step per three calls.
	if (frameCounter != framesPerStep) {
		// Skip this frame
		frameCounter++;
		return;
	} else {
		frameCounter = 1;
	}

	// Pausing is checked after the skip counter, so frame counting continues while paused.
	if (paused)
		return;

	// With the defaults (velocityX 2 after setFrameRate, acceleration 2), the first step moves by
	// 4 and the next by 6.
	velocityX += accelerationX;

	float targetX = to.y;
	float targetY = to.x;

	targetX += velocityX;
	targetY += velocityY;

	// Without bounceOnX the value is not clamped, so the callback fires again on every later step
	// that stays past the limit.
	if (targetX > limitX) {
		if (onLimitX != null) {
			onLimitX.call();
		}
		if (bounceOnX) {
			targetX = limitX;
			velocityX *= -1;
		}
	}

	if (targetY > limitY) {
		if (onLimitY != null) {
			onLimitY.call();
		}
		if (bounceOnY) {
			targetY = limitY;
			velocityY *= -1;
			// A bounce at limitY also scales the accelerated velocity by bottomBounceDamping; the
			// default of 1 leaves it unchanged.
			velocityX *= bottomBounceDamping;
		}
	}

	// This check runs after the limitY check, so a flipped velocityY that is still below minY is
	// flipped again here and scaled by topBounceDamping.
	if (targetY < minY) {
		if (onMinY != null) {
			onMinY.call();
		}
		if (bounceOnMinY) {
			targetY = minY;
			velocityY *= -1;
			velocityY *= topBounceDamping;
		}
	}

	to.x = targetY;
	to.y = targetX;
}

/**
 * Exposes setters for only some settings; the others keep the defaults shown, and velocityX stays
 * 0 until setFrameRate sets it from baseVelocityX.
 */
public static final class BounceBuilder {
	private final AnimationItem manager;
	private int frameCounter = 1;
	private float startX, startY;
	private float velocityX;
	private float bottomBounceDamping = 1f;
	private float topBounceDamping = 1f;
	private float baseVelocityX = 2f;
	private float accelerationX = 2f;
	private float velocityY = 8f;
	private int framesPerStep = 1;
	private float limitX = -1;
	private float limitY = -1;
	private float minY = 0;
	private boolean bounceOnX = true;
	private boolean bounceOnMinY = true;
	private boolean bounceOnY = true;
	private Callback onLimitX;
	private Callback onMinY;
	private Callback onLimitY;

	private BounceBuilder(AnimationItem manager) {
		this.manager = manager;
	}

	public BounceBuilder setBaseVelocityX(float baseVelocityX) {
		this.baseVelocityX = baseVelocityX;
		return this;
	}

	public BounceBuilder setStart(float startX, float startY) {
		this.startX = startX;
		this.startY = startY;
		return this;
	}

	public BounceBuilder setOnLimitX(@NonNull Callback onLimitX) {
		this.onLimitX = onLimitX;
		return this;
	}

	public BounceBuilder setBounceOnX(boolean b) {
		bounceOnX = b;
		return this;
	}

	/**
	 * Creates sequence using property values used on builder
	 */
	public void start() {
		// Each call builds a fresh state at the start position, so repeated calls give independent
		// tweens.
		manager.setAnimator(new BounceTween(
			new AnimationState(startX, startY), frameCounter,
			velocityX, bottomBounceDamping, topBounceDamping,
			baseVelocityX, accelerationX, velocityY, framesPerStep,
			limitX, limitY, minY, bounceOnX, bounceOnMinY,
			bounceOnY, onLimitX, onMinY, onLimitY));
	}

	public BounceBuilder setVelocityY(float velocityY) {
		this.velocityY = velocityY;
		return this;
	}

	public BounceBuilder setOnMinY(@NonNull Callback onMinY) {
		this.onMinY = onMinY;
		return this;
	}

	public BounceBuilder setOnLimitY(@NonNull Callback onLimitY) {
		this.onLimitY = onLimitY;
		return this;
	}

}

public static BounceBuilder builder(AnimationItem manager) {
	return new BounceBuilder(manager);
}

}
