// Stand-in for the Weibo SDK image object com.sina.weibo.sdk.api.ImageObject (the SDK is not available).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Picture of a Weibo post, kept as JPEG bytes.
 */
public class ImageObject {
    public byte[] imageData;

    /** 设置图片 */
    public void b(Bitmap bitmap) {
        if (bitmap == null) {
            imageData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
