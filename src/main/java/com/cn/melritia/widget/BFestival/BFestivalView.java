/*
 * Fills the view with COUNT small colored rectangles that fall straight down and wrap back to the
 * top. onStart seeds each piece's column, starting height above the view, speed and color into
 * parallel arrays; onFrame moves each piece down by its speed; drawFrame paints each one. Until
 * onStart runs, every piece sits at 0,0 with zero speed.
 */
package com.cn.melritia.widget.BFestival;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.Random;

/**
 * 节日礼物特效：满屏彩色纸屑飘落，播放完回调 onFinish
 */
public class BFestivalView extends BFestivalBaseView {

    private static final int[] COLORS = {Color.parseColor("#FF3366"), Color.parseColor("#FFD54F"),
            Color.parseColor("#4FC3F7"), Color.parseColor("#81C784")};
    /**
     * Sizes all four parallel arrays; index i is one piece across x, y, speed and color.
     */
    private static final int COUNT = 80;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] x = new float[COUNT];
    private final float[] y = new float[COUNT];
    private final float[] speed = new float[COUNT];
    private final int[] color = new int[COUNT];

    public BFestivalView(Context context) {
        super(context);
    }

    public BFestivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onStart() {
        // Clamped to 1 because nextInt needs a positive bound, and a view that has not been laid
        // out yet reports size 0.
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        for (int i = 0; i < COUNT; i++) {
            x[i] = random.nextInt(w);
            y[i] = -random.nextInt(h);
            // Speed in pixels per onFrame call is h/60 plus a random 0..h/60. For example, h=1200
            // gives 20 + nextInt(21), so 20 to 40.
            speed[i] = h / 60f + random.nextInt(Math.max(h / 60, 1) + 1);
            color[i] = COLORS[random.nextInt(COLORS.length)];
        }
    }

    @Override
    protected void onFrame(long elapsed) {
        for (int i = 0; i < COUNT; i++) {
            y[i] += speed[i];
            // A piece more than 10px below the bottom restarts at -10, just above the top, keeping
            // its column and speed.
            if (y[i] > getHeight() + 10) {
                y[i] = -10;
            }
        }
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        for (int i = 0; i < COUNT; i++) {
            paint.setColor(color[i]);
            canvas.drawRect(x[i] - 5, y[i] - 8, x[i] + 5, y[i] + 8, paint);
        }
    }
}
