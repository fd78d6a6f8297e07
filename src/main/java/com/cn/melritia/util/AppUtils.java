/*
 * Helpers for live-room gifts and guards: a check for downloaded gift frame images and the
 * package-suffixed guard update action.
 */
package com.cn.melritia.util;

import android.content.Context;

import com.cn.melritia.MelritiaApplication;
import com.cn.nineshowslibrary.util.StringUtils;

import java.io.File;

/**
 * 直播间礼物动画和守护广播用到的工具方法
 */
public class AppUtils {

    /**
     * 是否按帧动画（轮播）方式播放的礼物：礼物的帧图已下载到 files/gift/gift_礼物id/ 下
     *
     * @param giftId 礼物id
     * @param num    礼物个数
     */
    public static boolean isCarouselGift(String giftId, int num) {
        // An empty id or a count below 1 is never a carousel gift, and the disk is not checked.
        if (StringUtils.isEmpty(giftId) || num < 1) {
            return false;
        }
        File dir = new File(MelritiaApplication.getInstance().getFilesDir(), "gift/gift_" + giftId);
        // list() returns null when the folder is missing or unreadable, so an absent download
        // gives false, as does an empty folder.
        String[] frames = dir.list();
        return frames != null && frames.length > 0;
    }

    /**
     * 开通或续费守护后发出的广播Action，带包名后缀
     */
    public static String getGuardUpdateAction(Context context) {
        // The suffix is the package name, so sender and receiver must both build the action here
        // for it to match.
        return "com.cn.melritia.broadcast.guard.update" + AppUtil.getActionSuffix(context);
    }
}
