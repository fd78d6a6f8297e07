/*
 * Recycles each bitmap in its list that is non-null and not yet recycled, then empties the list so
 * a second release does nothing.
 */
package com.cn.melritia.util.resource;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面持有的图片资源，页面销毁时 release 统一回收
 */
public class ResourceHolder {

    private final List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * 回收持有的图片并清空
     */
    public void release() {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }
}
