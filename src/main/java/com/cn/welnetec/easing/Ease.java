package com.cn.welnetec.easing;

/**
 * Easing curves understood by {@link EasingFunctions#apply(Ease, float)}.
 */
public enum Ease {
    /** No easing: progress follows time. */
    NONE,
    /** Straight line from start to end. */
    LINEAR,
    /** Pulls back past the start, then overshoots the end and settles. */
    BACK_IN_OUT
}
