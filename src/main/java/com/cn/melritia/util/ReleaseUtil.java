/*
 * Calls evictAll on the application's diskCache, skipping the call when the application instance
 * or that cache is null.
 */
package com.cn.melritia.util;

import com.cn.melritia.MelritiaApplication;

/**
 * 离开直播间时释放房间占用的内存
 */
public class ReleaseUtil {

    /**
     * 清空直播间载入的礼物、座驾等图片缓存
     */
    public static void release() {
        MelritiaApplication application = MelritiaApplication.getInstance();
        if (application != null && application.diskCache != null) {
            application.diskCache.evictAll();
        }
    }
}
