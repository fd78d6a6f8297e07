package com.cn.welnetec.geometry;

import android.content.Context;
import android.graphics.PointF;

public class DisplayUtils {

    /**
     * Multiplies the value by the screen density factor (densityDpi / 160).
     * @param dp the value to convert.
     * @param context the context, used for getting screen density.
     * @return the value multiplied by the density factor.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Convert float opacity into int alpha, from 0 - 1 to 0 - 255
     * @param opacity the opacity, from 0 - 1.
     * @return the alpha, from 0 - 255.
     */
    public static int toAlpha(float opacity) {
        // Clamps out-of-range input to 0..255. Values inside the range truncate, e.g. 0.5 gives
        // 127. NaN gives 0.
        return opacity > 1 ? 255 : opacity < 0 ? 0 : (int) (opacity * 255);
    }

    /**
     * Angle is in degrees from the +x axis, e.g. radius 10, angle 90 gives about (0, 10).
     */
    public static PointF polarToPoint(double radius, double angle) {
/*
        x=r·cosθ　y=r·sinθ
*/
        // degrees to radians (π / 180)
        double radians = 0.017453292519943295 * angle;
        float x = (float) ((float) Math.cos(radians) * radius);
        float y = (float) ((float) Math.sin(radians) * radius);
        return new PointF(x,y);
    }

}
