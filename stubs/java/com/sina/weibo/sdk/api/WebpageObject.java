// Stand-in for the Weibo SDK web page object com.sina.weibo.sdk.api.WebpageObject (the SDK is not available).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Link card of a Weibo post: c identify, d_3 title, e description, a action url, g default text,
 * thumbData thumbnail as JPEG bytes.
 */
public class WebpageObject {
    public String c;
    public String d_3;
    public String e;
    public String a;
    public String g;
    public byte[] thumbData;

    /** 设置缩略图 */
    public void a(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
