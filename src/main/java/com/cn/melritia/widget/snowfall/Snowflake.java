/*
 * One falling sprite. create() places it at random in a given area with a speed and size between 2
 * and 8. Each draw() first moves it along its angle, then paints the bitmap with its top-left
 * corner at the position. A move that takes it outside the canvas respawns it just above the top
 * edge at a random x.
 */
package com.cn.melritia.widget.snowfall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * 雪花粒子
 */
public class Snowflake {

    // 随机数生成器
    private final SnowRandom random;
    // 坐标
    private final Point position;
    // 偏移角度
    private float angle;
    // 运行速度
    private final float speed;
    // 雪花大小
    private final float size;
    // 画笔对象
    private final Paint paint;

    Snowflake(SnowRandom random, Point position, float angle, float speed,
              float size, Paint paint) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.size = size;
        this.paint = paint;
    }

    /**
     * 雪花粒子生成静态方法
     */
    public static Snowflake create(int width, int height, Paint paint) {
        SnowRandom random = new SnowRandom();

        int x = random.nextInt(width);
        int y = random.nextInt(height);
        Point position = new Point(x, y);

        // The angle lies in [π/2 − 0.05, π/2 + 0.05) radians, nearly straight down: at speed 5 a
        // step moves about 5 px down and at most 0.25 px sideways.
        float angle = (random.nextFloat(45) / 45) * 0.1f + (float) Math.PI / 2 - 5f / 100;
        float speed = random.nextFloatBetween(2f, 8f);
        float size = random.nextFloatBetween(2f, 8f);

        return new Snowflake(random, position, angle, speed, size, paint);
    }

    /**
     * 重置雪花
     */
    private void reset(int width) {
        position.x = random.nextInt(width);
        // Places it exactly at the lowest y that isInside() accepts, so it is not reset again
        // straight away.
        position.y = (int) (-size - 1);
        angle = (random.nextFloat(45) / 45) * 0.1f + (float) Math.PI / 2 - 5f / 100;
    }

    /**
     * 移动雪花
     */
    private void move(int width, int height) {
        double x = this.position.x + this.speed * Math.cos(angle);
        double y = this.position.y + this.speed * Math.sin(angle);

        // Drifts the angle by less than 0.0045 radians either way each frame.
        angle += random.nextFloatBetween(-45, 45) / 10000f;

        // The casts truncate toward zero: x 100 with a step of −0.4 becomes 99, while a step of
        // +0.4 keeps it at 100.
        this.position.set((int) x, (int) y);

        if (!isInside(width, height)) {
            reset(width);
        }
    }

    /**
     * 校验位置
     */
    private boolean isInside(int width, int height) {
        // The box uses size, while the bitmap is drawn at its own pixel size.
        int x = position.x;
        int y = position.y;

        return x >= -size - 1
                && x + size <= width
                && y >= -size - 1
                && y - size < height;
    }

    /**
     * 渲染雪花
     */
    public void draw(Canvas canvas,Bitmap bitmap) {
        move(canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(bitmap, position.x, position.y, paint);
    }
}
