/*
 * Base for timed effect views. start shows the view, calls onStart and posts frameRunnable. Every
 * FRAME_TIME ms, that runnable passes the elapsed time to onFrame and invalidates, so onDraw calls
 * drawFrame while the effect runs. Once a positive duration is reached, or when finish is called,
 * the loop stops, onStop runs, the view goes GONE, and the listener hears onFinish only if the
 * effect was running. Detaching from the window stops the loop without calling onStop or the
 * listener.
 */
package com.cn.melritia.widget.BFestival;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 礼物特效视图的基类：start 后按帧重绘 duration 毫秒，到时或 finish 时停止并回调 onFinish
 */
public abstract class BFestivalBaseView extends View {

    /** 特效播放完的回调 */
    public interface OnBFestivalListener {
        void onFinish();
    }

    /** 帧间隔(ms) */
    protected static final long FRAME_TIME = 33;

    private OnBFestivalListener listener;
    private boolean running = false;
    private long startTime;
    /** 播放时长(ms)，0 为不限，由 finish 结束 */
    private long duration = 5000;

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - startTime;
            // With the default duration of 5000, the first frame at elapsed 5000 or later calls
            // finish instead of drawing.
            if (duration > 0 && elapsed >= duration) {
                finish();
                return;
            }
            onFrame(elapsed);
            invalidate();
            postDelayed(this, FRAME_TIME);
        }
    };

    public BFestivalBaseView(Context context) {
        super(context);
    }

    public BFestivalBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBFestivalListener(OnBFestivalListener listener) {
        this.listener = listener;
    }

    /** 播放时长(ms)，0 为不限，由 finish 结束 */
    protected void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        // This drops any pending frame, so calling start again restarts from zero rather than
        // running two loops.
        removeCallbacks(frameRunnable);
        running = true;
        startTime = SystemClock.uptimeMillis();
        setVisibility(View.VISIBLE);
        onStart();
        post(frameRunnable);
    }

    /**
     * 停止播放，隐藏自己并回调 onFinish
     */
    public void finish() {
        // wasRunning keeps a second finish, or a finish before start, from calling onFinish again.
        // onStop still runs every time.
        boolean wasRunning = running;
        running = false;
        removeCallbacks(frameRunnable);
        onStop();
        invalidate();
        setVisibility(View.GONE);
        if (wasRunning && listener != null) {
            listener.onFinish();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(frameRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            drawFrame(canvas);
        }
    }

    /** 开始播放时准备 */
    protected abstract void onStart();

    /** 每帧推进，elapsed 为已播放的毫秒数 */
    protected abstract void onFrame(long elapsed);

    protected abstract void drawFrame(Canvas canvas);

    /** 停止时释放 */
    protected void onStop() {
    }
}
