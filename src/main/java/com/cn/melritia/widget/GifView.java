/*
 * Decodes a raw GIF resource into an android.graphics.Movie and loops it, stretched to the view
 * bounds. setMovieResource replaces the movie and resets movieStart. onMeasure sizes the view from
 * the movie. onDraw picks the frame from the elapsed time modulo the duration and keeps
 * invalidating itself while visible, which drives the loop.
 */
package com.cn.melritia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * 播放res/raw下gif动画的控件
 */
public class GifView extends View {

	/** 当前播放的gif */
	private Movie movie;
	/** 开始播放的时间 */
	private long movieStart;

	public GifView(Context context) {
		super(context);
		init();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Movie只能在软件层绘制
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * 设置要播放的gif资源（res/raw），从头开始循环播放
	 */
	public void setMovieResource(int rawId) {
		InputStream is = null;
		try {
			is = getResources().openRawResource(rawId);
			movie = Movie.decodeStream(is);
		} catch (Exception e) {
			// If opening or decoding fails, the view draws nothing and onMeasure falls back to
			// default sizing.
			movie = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		// 0 marks the movie as not started; the next onDraw takes its time as frame 0, so the new
		// GIF plays from the beginning.
		movieStart = 0;
		// Layout is requested because the movie's size decides the measured size.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null && movie.width() > 0 && movie.height() > 0) {
			// resolveSize uses the movie's own size unless the parent's spec caps or fixes it.
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// Guarantees a non-zero divisor for the modulo below. For example, a duration of 800 and
		// 2000 ms since start gives setTime(400).
		if (duration <= 0) {
			duration = 1000;
		}
		movie.setTime((int) ((now - movieStart) % duration));
		// 按控件大小缩放绘制
		float scaleX = movie.width() > 0 ? (float) getWidth() / movie.width() : 1f;
		// Width and height scale separately, so the GIF fills the view and its aspect ratio can
		// change.
		float scaleY = movie.height() > 0 ? (float) getHeight() / movie.height() : 1f;
		canvas.save();
		canvas.scale(scaleX, scaleY);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// The redraw loop continues only while the view is VISIBLE.
		if (getVisibility() == View.VISIBLE) {
			invalidate();
		}
	}
}
