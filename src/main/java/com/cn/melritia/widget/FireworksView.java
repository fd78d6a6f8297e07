/*
 * Plays BURSTS expanding rings of SPARKS dots, each burst starting BURST_GAP ms after the previous
 * one, then hides the view. start randomizes each burst's center, max radius and color, records
 * startTime and posts frameRunnable. The runnable invalidates about every 33 ms until the total
 * show time has passed, then calls stop, which hides the view and notifies the listener. onDraw
 * derives each burst's stage from the time since startTime, so the picture does not depend on how
 * many frames actually ran. Detaching clears running without notifying the listener.
 */
package com.cn.melritia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 烟花礼物特效：start 后依次绽放若干朵烟花，全部放完隐藏自己并回调 onFinish
 */
public class FireworksView extends View {

    /** 烟花放完的回调 */
    public interface OnFireworksViewListener {
        void onFinish();
    }

    private static final int BURSTS = 5;
    private static final int SPARKS = 36;
    /** 每朵烟花的时长、相邻两朵的间隔(ms) */
    private static final long BURST_TIME = 1200;
    private static final long BURST_GAP = 500;
    private static final int[] COLORS = {Color.parseColor("#FF5252"), Color.parseColor("#FFD740"),
            Color.parseColor("#69F0AE"), Color.parseColor("#40C4FF"), Color.parseColor("#E040FB")};

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] centerX = new float[BURSTS];
    private final float[] centerY = new float[BURSTS];
    private final float[] maxRadius = new float[BURSTS];
    private final int[] color = new int[BURSTS];
    private OnFireworksViewListener listener;
    /**
     * Set by start and cleared by stop and onDetachedFromWindow. While it is false, a queued
     * runnable exits and onDraw draws nothing.
     */
    private boolean running = false;
    private long startTime;

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The show ends when the last burst, which starts at (BURSTS-1)*BURST_GAP, has run its
            // BURST_TIME: 4*500 + 1200 = 3200 ms.
            if (SystemClock.uptimeMillis() - startTime >= (BURSTS - 1) * BURST_GAP + BURST_TIME) {
                stop();
                return;
            }
            invalidate();
            // A delay of 33 ms gives roughly 30 redraws per second.
            postDelayed(this, 33);
        }
    };

    public FireworksView(Context context) {
        super(context);
    }

    public FireworksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFireworksViewListener(OnFireworksViewListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Drops any pending frame so that a restart does not leave two runnables chaining.
        removeCallbacks(frameRunnable);
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        for (int i = 0; i < BURSTS; i++) {
            // Center x falls in [w/6, w/6 + 2w/3), away from the side edges. For example, w=600
            // gives 100 + nextInt(400), so 100 to 499.
            centerX[i] = w / 6f + random.nextInt(Math.max(w * 2 / 3, 1));
            // Center y falls in [h/6, h/6 + h/2), which keeps bursts in the upper part of the
            // view.
            centerY[i] = h / 6f + random.nextInt(Math.max(h / 2, 1));
            // The radius is min(w,h)/5 plus up to min(w,h)/8. For example, a min of 600 gives 120
            // + nextInt(75).
            maxRadius[i] = Math.min(w, h) / 5f + random.nextInt(Math.max(Math.min(w, h) / 8, 1));
            color[i] = COLORS[random.nextInt(COLORS.length)];
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        post(frameRunnable);
    }

    /**
     * stop clears running and then invalidates, so the last frame is erased before the view is
     * hidden and the listener is told.
     */
    private void stop() {
        running = false;
        removeCallbacks(frameRunnable);
        invalidate();
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unlike stop, detaching neither hides the view nor calls the listener.
        running = false;
        removeCallbacks(frameRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < BURSTS; i++) {
            // Burst i starts i*BURST_GAP after startTime. For example, at elapsed 1300: burst 0
            // has t=1300 and is over, burst 1 has t=800, burst 2 has t=300, and burst 3 has t=-200
            // and has not started.
            long t = elapsed - i * BURST_GAP;
            if (t < 0 || t > BURST_TIME) {
                continue;
            }
            // Progress runs from 0 to 1. It grows the radius linearly and fades alpha from 255
            // down to 0.
            float progress = (float) t / BURST_TIME;
            float radius = maxRadius[i] * progress;
            paint.setColor(color[i]);
            paint.setAlpha((int) (255 * (1 - progress)));
            for (int k = 0; k < SPARKS; k++) {
                double angle = 2 * Math.PI * k / SPARKS;
                // The sparks sit evenly around the ring, 360/36 = 10 degrees apart.
                float sx = centerX[i] + (float) (radius * Math.cos(angle));
                // 火花随时间略微下坠
                float sy = centerY[i] + (float) (radius * Math.sin(angle)) + maxRadius[i] * 0.3f * progress * progress;
                // Each spark is a 4px dot. The drop term grows with progress squared and reaches
                // 0.3 of maxRadius at the end.
                canvas.drawCircle(sx, sy, 4, paint);
            }
        }
    }
}
