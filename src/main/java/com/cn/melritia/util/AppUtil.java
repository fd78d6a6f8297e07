package com.cn.melritia.util;

import android.content.Context;

/**
 * The suffix that scopes the IM broadcast actions.
 */
public class AppUtil {

    /**
     * Suffix appended to the IM broadcast actions ("socket.get.msg", "socket.send.msg",
     * "socket.heart.action", ...). It is the package name, so two builds of the app installed on one
     * device do not receive each other's socket broadcasts, the same scheme as the AppInfoUtil
     * actions. Senders and receivers must both read it here for the actions to match.
     */
    public static String getActionSuffix(Context context) {
        return DeviceUtils.getPackageName(context.getApplicationContext());
    }
}
