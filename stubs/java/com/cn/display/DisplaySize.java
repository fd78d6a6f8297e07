// Stands in for the maker's library class com.cn.display.DisplaySize (not available); written from its callers.
package com.cn.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

/**
 * Screen size in pixels.
 */
public class DisplaySize {

    private DisplaySize() {
    }

    /**
     * @return first = width, second = height, in pixels, for the current orientation
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<Integer, Integer>(metrics.widthPixels, metrics.heightPixels);
    }
}
