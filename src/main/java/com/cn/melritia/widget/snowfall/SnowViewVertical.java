/*
 * A translucent overlay surface uses the same drawing loop as SnowView but shows 35 particles
 * drawn from one of two bitmap sets. startSnow(type) selects the bitmaps, records the type, builds
 * the particles and starts a background thread. That thread redraws every 5 ms until stop() or
 * surfaceDestroyed() clears running. isDefaultType() reports whether the last selected type was 0,
 * and message 0 sent to the handler is forwarded to OnSnowVerticalListener.
 */
package com.cn.melritia.widget.snowfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cn.display.DisplaySize;
import com.ymts.wwzb.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SnowViewVertical extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    public boolean running = false;
    private SurfaceHolder surfaceHolder;
    /**
     * Called through VerticalSnowHandler on message 0; it is private but reachable there because
     * the handler is nested.
     */
    private OnSnowVerticalListener listener;

    public Thread snowThread;
    public VerticalSnowHandler handler;

    private Snowflake[] flakes;
    private Paint flakePaint;

    public Paint clearPaint;
    private Pair<Integer, Integer> size;

    private Canvas canvas;

    private List<Bitmap> bitmaps;
    private int bitmapCount = 0;
    /**
     * Holds the last type passed to setBitmapList(), even a type that loaded nothing;
     * isDefaultType() reads it.
     */
    private int bitmapType = 0;

    // 监听接口
    public interface OnSnowVerticalListener {

        void onSnow();

    }

    public SnowViewVertical(Context context) {
        super(context);
        init();
    }

    public SnowViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnowViewVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Registers for surface callbacks and puts a translucent surface above the window, so
     * transparent pixels show the content beneath.
     */
    private void init() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);

        flakePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        flakePaint.setColor(0xFFFFFFFF);
        flakePaint.setStyle(Paint.Style.FILL);

        // 使用PorterDuff.Mode.CLEAR 处理canvas去亮点
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        bitmaps = new ArrayList<>();

        size = DisplaySize.getScreenSize(getContext());
    }


    /**
     * Starts at most one drawing thread; a call while running leaves the current thread in place.
     */
    private void startThread() {
        if (!running) {
            running = true;
            snowThread = new Thread(this);
            snowThread.start();
        }
    }

    private void drawFrame() {
        // Locks this view, the same monitor setBitmapList() holds, so the bitmap list is not
        // cleared in the middle of a frame.
        synchronized (this) {
            try {
                canvas = surfaceHolder.lockCanvas();
                if (null != canvas) {
                    // 使用PorterDuff.Mode.CLEAR 处理canvas残留白点
                    canvas.drawColor(Color.TRANSPARENT,
                            PorterDuff.Mode.CLEAR);
                    canvas.drawPaint(clearPaint);
                    // 渲染雪花粒子
                    for (int i = 0; i < flakes.length; i++) {
                        // Each flake moves only when drawn, so an empty bitmap list freezes the
                        // particles while frames are still cleared.
                        if (bitmaps != null && bitmapCount > 0) {
                            flakes[i].draw(canvas, bitmaps.get(i % bitmapCount));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    // The locked canvas must be posted back, or no later frame can be drawn.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

        }
    }

    /**
     * Type 0 loads four images and type 1 loads one. Any other type leaves the list empty and the
     * count at zero.
     */
    private synchronized void setBitmapList(int type) {
        bitmaps.clear();
        switch (type) {
            case 0:
                bitmaps.add(loadBitmap(R.drawable.act_redpackage_1, 1));
                bitmaps.add(loadBitmap(R.drawable.act_redpackage_2, 1));
                bitmaps.add(loadBitmap(R.drawable.act_redpackage_3, 1));
                bitmaps.add(loadBitmap(R.drawable.act_redpackage_4, 1));
                break;
            case 1:
                bitmaps.add(loadBitmap(R.drawable.act_rain, 1));
                break;
        }
        bitmapType = type;
        bitmapCount = bitmaps.size();
    }

    /**
     * Decodes a raw resource with inSampleSize set to size (1 in every call here, so full
     * resolution). If decoding throws, it prints the error and returns null; the stream is closed
     * whenever it was opened.
     */
    public Bitmap loadBitmap(int resId, int size) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = false;
            options.inPreferredConfig = null;
            options.inPurgeable = true;
            options.inSampleSize = size;
            options.inInputShareable = true;
            is = this.getResources().openRawResource(resId);
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * Replaces the particles with 35 new ones scattered over the screen size. With four bitmaps,
     * flakes 0, 4, 8 and so on use the first image. If the view is already running, the existing
     * thread simply draws the new scene.
     */
    public void startSnow(int type) {
        setBitmapList(type);
        flakes = new Snowflake[35];
        for (int i = 0; i < flakes.length; i++) {
            flakes[i] = Snowflake.create(size.first, size.second, flakePaint);
        }
        startThread();
    }

    public boolean isDefaultType() {

        return bitmapType == 0;
    }

    /**
     * 停止飘雪.
     */
    public void stop() {
        // Ends the loop after the current frame. The interrupt cuts a sleep short, and run()
        // returns through InterruptedException.
        running = false;
        try {
            if (snowThread != null) {
                snowThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            // Discards queued message-0 notifications so the listener is not called after
            // stopping.
            handler.removeMessages(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void run() {
        try {
            while (running) {
                drawFrame();
                // Particle steps are counted per frame, so this pause sets how fast they fall.
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // The handler is bound to the looper of the thread that delivers surface callbacks.
        handler = new VerticalSnowHandler(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Only signals the drawing thread to end and returns without waiting for it.
        stop();
    }

    public void setOnSnowViewVerticalListener(OnSnowVerticalListener listener) {
        this.listener = listener;
    }

    /**
     * The weak reference lets the view be collected while messages are queued; once it is gone,
     * messages do nothing.
     */
    public static class VerticalSnowHandler extends Handler {

        private WeakReference<SnowViewVertical> ref;

        public VerticalSnowHandler(SnowViewVertical view) {
            ref = new WeakReference<SnowViewVertical>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SnowViewVertical view = ref.get();
            if (view != null) {
                if (msg.what == 0) {
                    if (view.listener != null) {
                        view.listener.onSnow();
                    }
                }
            }
        }
    }

}
