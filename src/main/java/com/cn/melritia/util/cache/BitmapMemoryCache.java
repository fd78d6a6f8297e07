package com.cn.melritia.util.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory LRU cache of bitmaps by key (usually the image URL). It uses an eighth of the memory
 * the system grants the app; when full, the least recently used bitmaps are dropped. Nothing is
 * kept across process restarts.
 */
public class BitmapMemoryCache extends LruCache<String, Bitmap> {

    public BitmapMemoryCache(Context context) {
        super(maxCacheSize(context));
    }

    private static int maxCacheSize(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getMemoryClass() * 1024 * 1024 / 8;
    }

    /** Entries are weighed in bytes. */
    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
