package com.cn.welnetec.easing;

public final class EasingFunctions {

    /** Overshoot amount of the back curve (1.70158, the usual 10 % overshoot, times 1.525). */
    private static final float BACK_OVERSHOOT = 1.70158f * 1.525f;

    private EasingFunctions() {
    }

    /**
     * Factor for linear progress. Tweens move step * (change / frameCount) * factor, i.e.
     * change * t * factor, so the factor is eased(t) / t and the tween follows the curve. NONE and
     * LINEAR give 1 (plain linear progress).
     * @param ease the curve.
     * @param t the elapsed fraction of the segment, from 0 to 1.
     * @return the factor to multiply the linear progress t with.
     */
    public static float apply(Ease ease, float t) {
        switch (ease) {
            case BACK_IN_OUT:
                // backInOut(t) / t tends to 0 as t tends to 0, so 0 is returned at the start.
                return t > 0f ? backInOut(t) / t : 0f;
            case LINEAR:
            case NONE:
            default:
                return 1f;
        }
    }

    /**
     * Back ease in and out: dips below 0 in the first half and above 1 in the second half,
     * e.g. about -0.1 at t = 0.2 and about 1.1 at t = 0.8, with 0.5 at t = 0.5 and 1 at t = 1.
     */
    private static float backInOut(float t) {
        float s = BACK_OVERSHOOT;
        t *= 2f;
        if (t < 1f) {
            return 0.5f * (t * t * ((s + 1f) * t - s));
        }
        t -= 2f;
        return 0.5f * (t * t * ((s + 1f) * t + s) + 2f);
    }
}
