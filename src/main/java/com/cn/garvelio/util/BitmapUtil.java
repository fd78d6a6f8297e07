/*
 * Encodes a Bitmap as PNG bytes in memory, optionally recycling the bitmap afterwards.
 */
package com.cn.garvelio.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * <p>
 * 图片 工具类
 * <p>
 */
public class BitmapUtil {
    /**
     * 转换为Png格式Bytes
     *
     * @param bitmap 图片
     * @param needRecycle 是否需要回收
     * @return 返回该文件的二进制数据。
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress, when the PNG bytes already sit in the stream; a caller
        // passing true must not use the bitmap afterwards.
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
