package com.cn.welnetec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent surface, above the window, that plays its children at a fixed frame rate. Between
 * {@link #start()} and {@link #stop()} a drawing thread clears the surface every frame and draws
 * each child, which advances the child's animation by one frame. Frames are only drawn (and
 * animations only advance) while the surface can be locked.
 */
public class FPSSurfaceView extends SurfaceView {

    /** Frames per second of the drawing thread, and so of every child's animation. */
    static final long FPS = 30;

    private final List<AnimationItem> children = new ArrayList<>();
    private DrawThread drawThread;

    public FPSSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Starts drawing frames; does nothing while already started.
     */
    public synchronized void start() {
        if (drawThread == null) {
            drawThread = new DrawThread();
            drawThread.start();
        }
    }

    /**
     * Stops drawing frames after the current one; children keep their animation position.
     */
    public synchronized void stop() {
        if (drawThread != null) {
            drawThread.running = false;
            drawThread.interrupt();
            drawThread = null;
        }
    }

    public void addChild(AnimationItem item) {
        synchronized (children) {
            children.add(item);
        }
    }

    public void removeChild(AnimationItem item) {
        synchronized (children) {
            children.remove(item);
        }
    }

    public void removeChildAt(int index) {
        synchronized (children) {
            children.remove(index);
        }
    }

    public int getChildrenSize() {
        synchronized (children) {
            return children.size();
        }
    }

    public void clearChildren() {
        synchronized (children) {
            children.clear();
        }
    }

    private void drawFrame() {
        SurfaceHolder holder = getHolder();
        // null while the surface is not created (yet).
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            drawFrame(canvas);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Clears canvas and draws each child on it, which advances every child by one frame. The
     * drawing thread calls it with the surface's canvas; a caller without a surface may pass any.
     */
    void drawFrame(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Children are drawn from a copy: their callbacks may add or remove children.
        List<AnimationItem> frameChildren;
        synchronized (children) {
            frameChildren = new ArrayList<>(children);
        }
        for (AnimationItem child : frameChildren) {
            child.drawFrame(canvas);
        }
    }

    private final class DrawThread extends Thread {

        private volatile boolean running = true;

        DrawThread() {
            super("FPSSurfaceView");
        }

        @Override
        public void run() {
            long interval = 1000L / FPS;
            while (running) {
                long begin = SystemClock.uptimeMillis();
                drawFrame();
                long wait = interval - (SystemClock.uptimeMillis() - begin);
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
