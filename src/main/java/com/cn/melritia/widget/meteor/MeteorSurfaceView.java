/*
 * Draws falling meteors as white-to-transparent lines on a translucent surface placed above the
 * window. start fills four parallel per-meteor arrays with random positions and then starts a
 * background thread. About every 33 ms that thread clears the surface, moves each meteor one step
 * and draws it, until stop. A meteor that leaves the view is put back just above the top edge, so
 * the count on screen never changes.
 */
package com.cn.melritia.widget.meteor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.Random;

/**
 * 流星特效：start(count, flag) 后在透明的 SurfaceView 上不断划过 count 颗流星，直到 stop。
 * flag 为 true 时流星从右上划向左下，否则从左上划向右下。
 */
public class MeteorSurfaceView extends SurfaceView {

    /**
     * Sleep in milliseconds after each frame; drawing time comes on top, so frames arrive a little
     * less often than 30 per second.
     */
    private static final long FRAME_TIME = 33;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawThread drawThread;
    /**
     * x, y, speed and length share one index per meteor, with x and y being the head; start
     * replaces all four together with arrays of length count.
     */
    private float[] x = new float[0];
    private float[] y = new float[0];
    private float[] speed = new float[0];
    private float[] length = new float[0];
    private boolean fromRight;

    public MeteorSurfaceView(Context context) {
        super(context);
        init();
    }

    public MeteorSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A translucent format placed on top lets the pixels cleared each frame show what lies
        // beneath the view.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        paint.setStrokeWidth(4);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public synchronized void start(int count, boolean flag) {
        // Ends any earlier drawing thread before the arrays are replaced.
        stop();
        fromRight = flag;
        x = new float[count];
        y = new float[count];
        speed = new float[count];
        length = new float[count];
        for (int i = 0; i < count; i++) {
            // Scattering spreads the first starting heights over a full view height above the top,
            // so meteors enter one after another rather than all at once.
            resetMeteor(i, true);
        }
        drawThread = new DrawThread();
        drawThread.start();
    }

    public synchronized void stop() {
        if (drawThread != null) {
            drawThread.running = false;
            // The interrupt wakes the thread from its sleep, and its InterruptedException handler
            // then returns.
            drawThread.interrupt();
            drawThread = null;
        }
    }

    /** 把第 i 颗流星放回起点（屏幕上方的随机位置） */
    private void resetMeteor(int i, boolean scatter) {
        // Clamped to 1 because Random.nextInt needs a positive bound, and width and height are 0
        // before layout.
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        x[i] = random.nextInt(w);
        // Start above the top edge: with h = 800, scattered starts fall in -799..0 and later
        // resets in -199..0.
        y[i] = -random.nextInt(scatter ? h : Math.max(h / 4, 1));
        // With w = 1080, speed is 27 + nextInt(28), that is 27 to 54 px per frame, and length is
        // 180 + nextInt(181), that is 180 to 360 px.
        speed[i] = w / 40f + random.nextInt(Math.max(w / 40, 1) + 1);
        length[i] = w / 6f + random.nextInt(Math.max(w / 6, 1) + 1);
    }

    private void drawFrame(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // -1 moves heads to the left.
        float dir = fromRight ? -1 : 1;
        for (int i = 0; i < x.length; i++) {
            x[i] += dir * speed[i];
            // y moves by the same speed as x, so every meteor travels at 45 degrees.
            y[i] += speed[i];
            // Reset once the tail is below the bottom edge or the head is more than one length
            // beyond a side.
            if (y[i] - length[i] > getHeight() || x[i] < -length[i] || x[i] > getWidth() + length[i]) {
                resetMeteor(i, false);
            }
            // The tail lies up and back along the path, one length from the head in each axis.
            float tailX = x[i] - dir * length[i];
            float tailY = y[i] - length[i];
            paint.setShader(new LinearGradient(x[i], y[i], tailX, tailY, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawLine(x[i], y[i], tailX, tailY, paint);
        }
    }

    private class DrawThread extends Thread {
        volatile boolean running = true;

        @Override
        public void run() {
            while (running) {
                Canvas canvas = null;
                try {
                    // lockCanvas can return null while the surface does not exist; that frame is
                    // skipped, but the sleep still runs.
                    canvas = getHolder().lockCanvas();
                    if (canvas != null) {
                        drawFrame(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        try {
                            getHolder().unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    Thread.sleep(FRAME_TIME);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
