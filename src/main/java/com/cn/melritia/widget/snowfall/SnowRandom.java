/*
 * Wraps one Random shared by every instance to give floats in [0, bounds), floats between two
 * values given in either order, and ints below a bound.
 */
package com.cn.melritia.widget.snowfall;

import java.util.Random;

public class SnowRandom {

    private static final Random random = new Random();

    /**
     * 0 到bounds随机数
     */
    public float nextFloat(float bounds) {
        return random.nextFloat() * bounds;
    }

    /**
     * 取两数字间的一个随机数
     */
    public float nextFloatBetween(float origin, float bound) {
        float min = Math.min(origin, bound);
        // The order of the arguments does not matter: (8, 2) gives 2 plus a value in [0, 6).
        return min + nextFloat(Math.max(origin, bound) - min);
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

}
