/*
 * Turns a list of segments into precomputed per-frame states and plays them back one per applyTo
 * call. The builder records segments, and each segment inherits any property it does not change
 * from the previous segment or the origin. setFrameRate must run before playback: it cuts every
 * segment into frames by duration and frame interval, either along a straight eased path or along
 * a circular arc. It also keys each segment's callback to that segment's last frame. nextFrame
 * advances, holds when pinned, wraps when looping or stops at the end. applyTo copies the frame
 * into the target and fires any callback tied to that frame.
 */
package com.cn.welnetec.tween;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.cn.welnetec.Animation2;
import com.cn.welnetec.AnimationItem;
import com.cn.welnetec.AnimationState;
import com.cn.welnetec.callback.Callback;
import com.cn.welnetec.easing.EasingFunctions;
import com.cn.welnetec.easing.Ease;
import com.cn.welnetec.geometry.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TweenSequence implements Animation2 {

private static final String TAG = TweenSequence.class.getSimpleName();
protected final List<TweenParameter> segments;
/**
 * Flat list of every frame of every segment in order; it is empty until setFrameRate fills it.
 */
protected final List<AnimationState> frames;
/**
 * Maps the last frame of a segment to its callback, so the callback fires when playback reaches
 * that frame.
 */
private final Map<AnimationState, Callback> callbacks;
private boolean loop = false;
private boolean pinned = false;
/**
 * Integer milliseconds: 1000 / 30 gives 33, so 30 fps is really about 30.3 frames per second.
 */
protected long frameInterval = 1000L / 30;        // 30fps
/**
 * -1 means no frame has been shown yet, so the first advance lands on index 0.
 */
private int currentIndex = -1;
private AnimationState origin;

private TweenSequence(boolean loop, AnimationState origin,
	List<TweenParameter> segments) {
	this.loop = loop;
	this.origin = origin;
	this.segments = segments;
	frames = new ArrayList<>();
	callbacks = new HashMap<>();
}

public static SequenceBuilder builder(AnimationItem manager) {
	return new SequenceBuilder(manager);
}

@Override
public AnimationState getTarget() {
	return origin;
}

/**
 * Interpolates from the end state of the previous segment (or the origin for i == 0) to this
 * segment's target. The result has frameCount states and the last one lands exactly on the target.
 */
private List<AnimationState> buildFrames(TweenParameter segment, int i) {
	List<AnimationState> frames = new ArrayList<>();

	// Number of frames to break up this segment into:
	long frameCount = segment.duration / frameInterval;
	// A 1000 ms segment at 33 ms per frame gives 30 frames; a 0 ms segment still gives 1 frame,
	// which jumps straight to the target.
	if (frameCount < 1L)
		frameCount = 1;

	AnimationState current;
	if (i == 0) {
		current = origin;
	} else {
		// Segments extend AnimationState, so the previous segment serves directly as this
		// segment's start state.
		current = segments.get(i - 1);
	}
	// The whole change over the segment; each frame takes its eased share of it.
	float changeX = segment.x - current.x;
	float changeY = segment.y - current.y;
	float changeAlpha = segment.alpha - current.alpha;
	float changeRotation = segment.rotation - current.rotation;
	float changeScaleX = segment.scaleX - current.scaleX;
	float changeScaleY = segment.scaleY - current.scaleY;

	// -9999 marks a segment with no arc.
	if (segment.arcDegrees == -9999f) {
		// Linear sequence (moveTo, rotateTo etc.)
		for (int step = 0; step < frameCount; step++) {
			// The fraction runs (step + 1) / frameCount, e.g. 1/30 … 30/30, so the start state
			// itself is never repeated as a frame.
			float ease = EasingFunctions.apply(segment.ease,
				((float) (step + 1) / (float) frameCount));
			frames.add(new AnimationState(
				current.x + (changeX * ease),
				current.y + (changeY * ease),
				(int) (current.alpha + changeAlpha * ease),
				current.scaleX + changeScaleX * ease,
				current.scaleY + changeScaleY * ease,
				current.rotation + changeRotation * ease));
		}
	} else {
		// Arc sequence
		float midPointX = changeX / 2;
		float midPointY = changeY / 2;

		// p is half the straight-line distance from the start to the target.
		float p = (float) Math.sqrt(
			(midPointX * midPointX) + (midPointY * midPointY));
		double tilt = Math.toDegrees(Math.atan2(changeY, changeX));
		// cos(90° − a/2) equals sin(a/2), so this is the radius of a circle on which the chord of
		// length 2p spans arcDegrees; for a = 90 the radius is p·√2.
		double hypotenuse = p / Math.cos(Math.toRadians(90f - (segment.arcDegrees / 2)));

		float startAngle = 0;
		// The start angle is picked by the quadrant of the move direction relative to the start.
		if (current.x >= segment.x && current.y <= segment.y)
			// Greater X and smaller Y
			startAngle = (float) ((90f - segment.arcDegrees) / 2 + tilt - 90 - 45);
		else if (current.x >= segment.x && current.y > segment.y)
			// Top left
			startAngle = (float) (90 + (90f - segment.arcDegrees) / 2 + (tilt + 180) - 45);
		else if (current.x < segment.x && current.y > segment.y)
			// Top right
			startAngle = (float) (180 + (90f - segment.arcDegrees) / 2 + (tilt + 90) - 45);
		else if (current.x < segment.x && current.y <= segment.y)
			// Bottom right: Smaller X and smaller/equal Y
			startAngle = (float) (270 + (90f - segment.arcDegrees) / 2 + tilt - 45);

		// This is the point of rotation:
		PointF center = DisplayUtils.polarToPoint(hypotenuse, startAngle);
		// At ease 0 the polar point equals center, so adding this offset makes the arc begin
		// exactly at the start position.
		float dX = current.x - center.x;
		float dY = current.y - center.y;

		for (int n = 0; n < frameCount; n++) {
			float ease = EasingFunctions.apply(segment.ease,
				((float) (n + 1) / (float) frameCount));
			PointF point = DisplayUtils.polarToPoint(hypotenuse,
				segment.arcDegrees * ease + startAngle);
			frames.add(new AnimationState(point.x + dX, point.y + dY,
				(int) (current.alpha + changeAlpha * ease),
				current.scaleX + changeScaleX * ease,
				current.scaleY + changeScaleY * ease,
				current.rotation + changeRotation * ease));
		}
	}

	return frames;
}

@Override
public void setFrameRate(long fps) {
	// Integer division: fps 0 throws ArithmeticException. Rebuilding clears old frames and
	// callbacks first, so repeated calls do not duplicate them.
	frameInterval = 1000L / fps;
	frames.clear();
	callbacks.clear();
	for (int i = 0, l = segments.size(); i < l; i++) {
		TweenParameter segment = segments.get(i);

		List<AnimationState> moreFrames = buildFrames(segment, i);
		// The callback is keyed to the last frame added, i.e. this segment's arrival frame.
		frames.addAll(moreFrames);

		// Add callbacks for this segment:
		if (segment.callback != null)
			callbacks.put(frames.get(frames.size() - 1), segment.callback);
	}

}

@Override
public void draw(Canvas canvas, float width, float height) {
}

@Override
public void applyTo(AnimationState to) {

	// Copies every property so the target matches the frame exactly, not just its position.
	AnimationState target = nextFrame();
	to.x = target.x;
	to.y = target.y;
	to.alpha = target.alpha;
	to.scaleX = target.scaleX;
	to.scaleY = target.scaleY;
	to.rotation = target.rotation;

	Callback callback;
	boolean existed;
	// The map lookup and removal are done under the lock, and the callback runs after the lock is
	// released. When not looping, the entry is removed so the callback fires only once.
	synchronized (this) {
		callback = callbacks.get(target);
		existed = callback != null;
		if (!loop)
			callbacks.remove(target);
	}

	if (existed) {
		callback.call();
	}
}

/**
 * Retrieves the next frame
 */
protected AnimationState nextFrame() {

	AnimationState state;

	// Before setFrameRate has built any frames, the origin is returned on every call.
	if (frames.size() == 0) {
		state = origin;

	} else {
		// Pinned playback keeps returning the current frame, starting at frame 0 if none has been
		// shown.
		if (pinned) {
			// Return the current frame again.
			if (currentIndex == -1)
				currentIndex = 0;
			state = frames.get(currentIndex);
		} else {
			// Advance and return the next frame.
			currentIndex++;
			if (frames.size() <= currentIndex) {
				// Without looping, the index stays one past the end and the last frame is returned
				// on every later call.
				if (!loop) {
					// Not looping - go no further.
					currentIndex = frames.size();
					return frames.get(currentIndex - 1);
				} else {
					currentIndex = 0;
				}
			}
			state = frames.get(currentIndex);
		}
	}
	return state;
}

public static class SequenceBuilder {
	protected final List<TweenParameter> segments;
	private final AnimationItem manager;
	private boolean loop = false;
	private AnimationState origin;

	private SequenceBuilder(AnimationItem manager) {
		segments = new ArrayList<>();
		origin = new AnimationState(0, 0);
		this.manager = manager;
	}

	/**
	 * Keeps alpha, scale and rotation from the latest state and changes only the position.
	 */
	public SequenceBuilder lineTo(float x, float y) {
		AnimationState reference;
		if (segments.size() > 0)
			reference = segments.get(segments.size() - 1);
		else
			reference = origin;
		return setState(x, y, reference.alpha, reference.scaleX, reference.scaleY, reference.rotation);
	}

	public SequenceBuilder setState(float x, float y, int alpha, float scaleX, float scaleY, float rotation) {
		// With no segments yet this replaces the origin. Otherwise it adds a 0 ms segment, which
		// becomes a single frame that jumps to the state.
		if (segments.size() > 0)
			addSegment(0L, x, y, alpha, scaleX, scaleY, rotation, Ease.NONE);
		else
			origin = new AnimationState(x, y, alpha, scaleX, scaleY, rotation);
		return this;
	}

	/**
	 * Adds a segment equal to the latest state, so it holds still for the given duration.
	 */
	public SequenceBuilder pause(long pause) {
		AnimationState reference;
		if (segments.size() > 0)
			reference = segments.get(segments.size() - 1);
		else
			reference = origin;
		segments.add(new TweenParameter(reference.x, reference.y, reference.alpha,
			reference.scaleX, reference.scaleY, reference.rotation, pause, Ease.NONE));
		return this;
	}

	public SequenceBuilder rotateTo(long duration, float rotation) {
		return rotateToEased(duration, rotation, Ease.LINEAR);
	}

	public SequenceBuilder moveTo(long duration, float x, float y) {
		return moveTo(duration, x, y, Ease.LINEAR);
	}

	public SequenceBuilder moveTo(long duration, float x, float y, Ease ease) {
		AnimationState reference;
		if (segments.size() > 0)
			reference = segments.get(segments.size() - 1);
		else
			reference = origin;
		return addSegment(duration, x, y, reference.alpha, reference.scaleX,
			reference.scaleY, reference.rotation, ease);
	}

	/**
	 * Arcs under one degree either way fall back to a straight move. This overload uses no easing
	 * in both cases.
	 */
	public SequenceBuilder arcTo(long duration, float x, float y, float arcDegree) {
		if (arcDegree < 1 && arcDegree > -1)
			return moveTo(duration, x, y, Ease.NONE);
		return arcTo(duration, x, y, arcDegree, Ease.NONE);
	}

	public SequenceBuilder arcTo(long duration, float x, float y, float arcDegree, Ease ease) {
		AnimationState reference;
		if (segments.size() > 0)
			reference = segments.get(segments.size() - 1);
		else
			reference = origin;

		if (arcDegree < 1 && arcDegree > -1)
			return addSegment(duration, x, y, reference.alpha, reference.scaleX, reference.scaleY, reference.rotation, ease);
		return arcToState(duration, x, y, arcDegree, reference.alpha, reference.scaleX, reference.scaleY, reference.rotation, ease);
	}

	/**
	 * The arc angle is stored on the segment; near-zero arcs are stored as straight segments
	 * instead.
	 */
	public SequenceBuilder arcToState(long duration, float x, float y, float arcDegree, int alpha, float scaleX, float scaleY, float rotation, Ease ease) {
		if (arcDegree < 1 && arcDegree > -1)
			return addSegment(duration, x, y, alpha, scaleX, scaleY, rotation, ease);
		segments.add(new TweenParameter(x, y, alpha, scaleX, scaleY, rotation, duration, ease, arcDegree));
		return this;
	}

	public SequenceBuilder addSegment(long duration, float x, float y, int alpha,
		float scaleX, float scaleY, float rotation, Ease ease) {

		segments.add(new TweenParameter(x, y, alpha, scaleX, scaleY, rotation, duration, ease));
		return this;
	}

	public SequenceBuilder moveToY(long duration, float y, Ease ease) {
		AnimationState reference;
		if (segments.size() > 0)
			reference = segments.get(segments.size() - 1);
		else
			reference = origin;
		segments.add(new TweenParameter(reference.x, y, reference.alpha, reference.scaleX,
			reference.scaleY, reference.rotation, duration, ease));
		return this;
	}

	/**
	 * Callback method is invoked immediately after arrival at the preceding
	 * position.
	 */
	public SequenceBuilder setCallback(Callback callback) {
		// With no segments yet there is nothing to attach to, so the callback is dropped.
		if (segments.isEmpty())
			return this;
		segments.get(segments.size() - 1).callback = callback;
		return this;
	}

	/**
	 * Creates sequence using property values used on builder
	 */
	public void start() {
		// The builder's segment list is passed on as is.
		manager.setAnimator(new TweenSequence(loop, origin, segments));
	}

	public SequenceBuilder scaleTo(long duration, float x, float y) {
		return scaleTo(duration, x, y, Ease.LINEAR);
	}

	/**
	 * Changes only the two scale values; the position and other properties come from the latest
	 * state.
	 */
	public SequenceBuilder scaleTo(long duration, float x, float y, Ease ease) {
		AnimationState reference;
		if (segments.size() > 0)
			reference = segments.get(segments.size() - 1);
		else
			reference = origin;

		segments.add(new TweenParameter(reference.x, reference.y,
			reference.alpha, x, y, reference.rotation, duration, ease));
		return this;
	}

	public SequenceBuilder rotateToEased(long duration, float rotation, Ease bezier) {
		AnimationState reference;
		if (segments.size() > 0)
			reference = segments.get(segments.size() - 1);
		else
			reference = origin;

		segments.add(new TweenParameter(reference.x, reference.y,
			reference.alpha, reference.scaleX,
			reference.scaleY, rotation, duration, bezier));
		return this;
	}
}

/**
 * A target state plus how to reach it: duration, easing, optional arc angle, and a callback to
 * fire on arrival.
 */
private static class TweenParameter extends AnimationState {
	private long duration;
	private Ease ease = Ease.NONE;
	/**
	 * The default -9999 marks a straight segment; buildFrames uses the arc path for any other
	 * value.
	 */
	private float arcDegrees = -9999f;
	private Callback callback;

	public TweenParameter(float x, float y, int color, float rotation,
		float scaleX, float scaleY, long duration, Ease ease) {
		this(x, y, color, rotation, scaleX, scaleY, duration, ease, -9999f);
	}

	public TweenParameter(float x, float y, int color, float rotation, float scaleX,
		float scaleY, long duration, Ease ease, float arcDegrees) {
		super(x, y, color, rotation, scaleX, scaleY);
		this.duration = duration;
		this.ease = ease;
		this.arcDegrees = arcDegrees;
	}

	@Override
	public String toString() {
		return "TweenParameter{" +
			"animDuration=" + duration +
			", ease=" + ease +
			"} " + super.toString();
	}
}
}
