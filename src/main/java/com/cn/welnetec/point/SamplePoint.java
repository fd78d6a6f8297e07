package com.cn.welnetec.point;

/**
 * A point sampled on a shape's path, see {@link com.cn.welnetec.geometry.PathPointGenerator}.
 */
public class SamplePoint {

    public float x;
    public float y;

    public SamplePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
