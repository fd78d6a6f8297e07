/*
 * A transparent SurfaceView is layered over the window, and a background thread repeatedly clears
 * it and draws a set of falling sprites. startSnow(type) loads the bitmaps for that type, builds
 * 200 Snowflake particles and starts the thread. run() then calls drawFrame() until stop() or
 * surfaceDestroyed() clears running. The bitmap list and the particle array are shared between the
 * caller's thread and the drawing thread, and both sides lock this view while touching them. A
 * handler created when the surface appears forwards message 0 to the registered OnSnowListener.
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
import com.cn.display.Logger;
import com.ymts.wwzb.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SnowView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    /**
     * This is the loop flag read by run(). startThread() sets it and stop() clears it, so a later
     * startThread() can launch a fresh thread.
     */
    public boolean running = false;
    private SurfaceHolder surfaceHolder;

    public Thread snowThread;
    public SnowHandler handler;

    /**
     * Each startSnow() rebuilds this array, and flake i is drawn with bitmap i % bitmapCount.
     */
    private Snowflake[] flakes;
    private Paint flakePaint;

    /**
     * Its CLEAR transfer mode wipes every pixel it is drawn over, leaving them transparent.
     */
    public Paint clearPaint;
    /**
     * These hold the last size from onMeasure(). Particles are scattered using the screen size in
     * size, while movement bounds come from the canvas.
     */
    public int measuredWidth;
    public int measuredHeight;
    /**
     * Holds the screen width (first) and height (second), used only to place particles when they
     * are created.
     */
    private Pair<Integer, Integer> size;

    private Canvas canvas;

    private List<Bitmap> bitmaps;
    /**
     * When this is zero, frames are still cleared but nothing is drawn.
     */
    private int bitmapCount = 0;

    // 监听接口
    public interface OnSnowListener {

        void onSnow();

    }

    public SnowView(Context context) {
        super(context);
        init();
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all constructors, this registers the view for surface callbacks and puts the
     * surface on top with a translucent format, so cleared pixels show what lies beneath. It also
     * keeps the screen on while the view is shown.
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

        size = DisplaySize.getScreenSize(getContext());

        bitmaps = new ArrayList<>();

    }

    private void drawFrame() {
        // Holds the same lock as startSnow(), so a frame never sees the bitmap list or the
        // particle array half replaced.
        synchronized (this) {
            try {
                canvas = surfaceHolder.lockCanvas();
                if (null != canvas) {
                    // 使用PorterDuff.Mode.CLEAR 处理canvas残留白点
                    canvas.drawColor(Color.TRANSPARENT,
                            PorterDuff.Mode.CLEAR);
                    // Clearing every frame is needed because a locked canvas can hold old pixels,
                    // which would leave trails behind moving particles.
                    canvas.drawPaint(clearPaint);
                    // 渲染雪花粒子
                    for (int i = 0; i < flakes.length; i++) {
                        // Drawing also advances each particle, so with no bitmaps loaded the
                        // particles stay where they are.
                        if ( bitmaps != null && bitmapCount>0) {
                            flakes[i].draw(canvas,bitmaps.get(i % bitmapCount));
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while drawing is printed and swallowed so the loop keeps running,
                // and the finally block still posts the canvas.
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    // Each canvas from lockCanvas() must be posted back; otherwise the surface
                    // stays locked and later frames cannot be drawn.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

        }
    }

    /**
     * Replaces the bitmaps for the given type. The second loadBitmap argument is the sample size,
     * so 2 decodes at half width and height, a quarter of the pixels. A type outside 0 to 13
     * leaves the list empty.
     */
    private void setBitmapList(int type) {
        bitmaps.clear();

        switch (type){
            case 0:
                bitmaps.add(loadBitmap(R.drawable.ic_snowflake,1));
                bitmaps.add(loadBitmap(R.drawable.ic_snowflake,2));
                break;
            case 1:
                bitmaps.add(loadBitmap(R.drawable.ic_act_gold_1,1));
                bitmaps.add(loadBitmap(R.drawable.ic_act_gold_2,1));
                bitmaps.add(loadBitmap(R.drawable.ic_act_gold_3,1));
                bitmaps.add(loadBitmap(R.drawable.ic_act_gold_4,1));
                break;
            case 2:
                bitmaps.add(loadBitmap(R.drawable.ic_petal_1,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal_2,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal_3,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal_4,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal_5,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal_6,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal_7,2));
                break;
            case 3:
                bitmaps.add(loadBitmap(R.drawable.ic_petal2_1,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal2_2,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal2_3,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal2_4,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal2_5,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal2_6,2));
                bitmaps.add(loadBitmap(R.drawable.ic_petal2_7,2));
                break;
            case 4:
                bitmaps.add(loadBitmap(R.drawable.act_sun,1));
                break;
            case 5:
                bitmaps.add(loadBitmap(R.drawable.act_petal2_1,2));
                bitmaps.add(loadBitmap(R.drawable.act_petal2_2,2));
                bitmaps.add(loadBitmap(R.drawable.act_petal2_3,2));
                bitmaps.add(loadBitmap(R.drawable.act_petal2_4,2));
                bitmaps.add(loadBitmap(R.drawable.act_petal2_5,2));
                break;
            case 6:
                bitmaps.add(loadBitmap(R.drawable.act_elven_king,1));
                break;
            case 7:
                bitmaps.add(loadBitmap(R.drawable.ic_ribbon_1,1));
                bitmaps.add(loadBitmap(R.drawable.ic_ribbon_2,1));
                bitmaps.add(loadBitmap(R.drawable.ic_ribbon_3,1));
                bitmaps.add(loadBitmap(R.drawable.ic_ribbon_4,1));
                bitmaps.add(loadBitmap(R.drawable.ic_ribbon_5,1));
                break;
            case 8:
                bitmaps.add(loadBitmap(R.drawable.ic_sylph,1));
                break;
            case 9:
                bitmaps.add(loadBitmap(R.drawable.ic_equator_4,1));
                break;
            case 10:
                bitmaps.add(loadBitmap(R.drawable.ic_equator_2,1));
                break;
            case 11:
                bitmaps.add(loadBitmap(R.drawable.ic_equator_1,1));
                break;
            case 12:
                bitmaps.add(loadBitmap(R.drawable.ic_equator_3,1));
                break;
            case 13:
                bitmaps.add(loadBitmap(R.drawable.act_cake,1));
                break;
        }
        // With type 2 the count is 7, so flakes 0, 7, 14 and so on share the first petal image.
        bitmapCount = bitmaps.size();
    }

    /**
     * Decodes a raw resource with inSampleSize set to size. If decoding throws, including
     * OutOfMemoryError, it prints the error and returns null. The stream is closed whenever it was
     * opened.
     */
    public Bitmap loadBitmap(int resId,int size) {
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
     * 开始飘雪
     */
    public void startThread() {
        // The guard stops a second thread from starting while one is running, so a repeated call
        // only logs.
        if (!running) {
            running = true;
            snowThread = new Thread(this);
            snowThread.start();
        }
        Logger.log("SnowView", new Object[]{"startThread", running, snowThread});
    }

    /**
     * Swaps the bitmaps and builds 200 fresh particles under the lock, then starts the thread
     * outside it. Calling this again while running replaces the scene without starting another
     * thread.
     */
    public void startSnow(int type) {
        synchronized (this) {
            setBitmapList(type);
            flakes = new Snowflake[200];
            for (int i = 0; i < flakes.length; i++) {
                flakes[i] = Snowflake.create(size.first,size.second,flakePaint);
            }
        }
        startThread();
    }

    /**
     * 停止飘雪
     */
    public void stop() {
        // Clearing the flag ends the loop after the current frame. The interrupt wakes a sleeping
        // thread early, and run() then exits on the resulting InterruptedException.
        running = false;
        try {
            if (snowThread != null) {
                snowThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            // Drops pending message-0 notifications so the listener is not called after stopping.
            handler.removeMessages(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the measured size in the public fields; the call below sets the same values again.
        measuredWidth = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void run() {
        try {
            while (running) {
                drawFrame();
                // Particle speed is counted per frame, so changing this 3 ms pause changes how
                // fast particles fall.
                Thread.sleep(3);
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
        // The handler is created on the thread that delivers surface callbacks, so its messages
        // are handled on that thread's looper.
        handler = new SnowHandler(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Waits for the drawing thread to finish, so no frame locks the surface after this
        // callback returns. The identity check stops a thread from joining itself, and an
        // interrupt during the wait is re-asserted rather than lost.
        stop();
        Thread t = snowThread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }


    public OnSnowListener listener;

    public void setSnowViewlistener(OnSnowListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the view weakly so a queued message does not keep a discarded view alive. Message 0
     * calls the view's listener only while the view still exists.
     */
    public static class SnowHandler extends Handler {

        private WeakReference<SnowView> ref;

        public SnowHandler(SnowView view) {
            ref = new WeakReference<SnowView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SnowView view = ref.get();
            if (view != null) {
                switch (msg.what) {
                    case 0:
                        if (view.listener != null) {
                            view.listener.onSnow();
                        }

                        break;
                }
            }
        }
    }

}
