/*
 * Drops a configurable number of rounded candies from above the view, and they never wrap.
 * setCount stores the count and passes seconds*1000 to setDuration. onStart reallocates the four
 * parallel arrays to that count and seeds them, onFrame adds each speed, and drawFrame paints only
 * the candies near the visible area. Starting heights spread over twice the view height, so
 * candies arrive in waves.
 */
package com.cn.melritia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.cn.melritia.widget.BFestival.BFestivalBaseView;

import java.util.Random;

/**
 * 糖果礼物特效：setCount(糖果数, 秒数) 后 start，糖果从顶部落下，到时回调 onFinish
 */
public class CandyView extends BFestivalBaseView {

    private static final int[] COLORS = {Color.parseColor("#FF80AB"), Color.parseColor("#FFD54F"),
            Color.parseColor("#B388FF"), Color.parseColor("#80D8FF")};

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read only by onStart, so a setCount call after a start takes effect on the next start.
     */
    private int candyCount = 60;
    private float[] x = new float[0];
    private float[] y = new float[0];
    private float[] speed = new float[0];
    private int[] color = new int[0];

    public CandyView(Context context) {
        super(context);
    }

    public CandyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param count   糖果个数
     * @param seconds 播放秒数
     */
    public void setCount(int count, int seconds) {
        // count must not be negative, because onStart allocates arrays of this size.
        candyCount = count;
        setDuration(seconds * 1000L);
    }

    @Override
    protected void onStart() {
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        x = new float[candyCount];
        y = new float[candyCount];
        speed = new float[candyCount];
        color = new int[candyCount];
        for (int i = 0; i < candyCount; i++) {
            x[i] = random.nextInt(w);
            // 分批出现：起点在屏幕上方不同高度
            y[i] = -random.nextInt(h * 2);
            // Speed is h/80 plus a random 0..h/80. For example, h=800 gives 10 + nextInt(11), so
            // 10 to 20 pixels per onFrame call.
            speed[i] = h / 80f + random.nextInt(Math.max(h / 80, 1) + 1);
            color[i] = COLORS[random.nextInt(COLORS.length)];
        }
    }

    @Override
    protected void onFrame(long elapsed) {
        // Bounded by the array length rather than candyCount, so a setCount call during a run
        // cannot index past the current arrays.
        for (int i = 0; i < y.length; i++) {
            y[i] += speed[i];
        }
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        for (int i = 0; i < x.length; i++) {
            // Skips candies more than 20px outside the view. The margin exceeds the candy's 8px
            // half height, so candies that are partly visible are still drawn.
            if (y[i] < -20 || y[i] > getHeight() + 20) {
                continue;
            }
            paint.setColor(color[i]);
            // Each candy is a 28×16 rectangle with corner radius 8, centred on its position.
            canvas.drawRoundRect(x[i] - 14, y[i] - 8, x[i] + 14, y[i] + 8, 8, 8, paint);
        }
    }
}
