// Stands in for the maker's library class com.cn.nineshowslibrary.util.DensityUtils (not available); written from its callers.
package com.cn.nineshowslibrary.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /** dp to pixels for the context's screen density, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + (dp < 0 ? -0.5f : 0.5f));
    }
}
