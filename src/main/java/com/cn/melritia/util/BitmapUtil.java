package com.cn.melritia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.cn.display.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding and the round avatar picture.
 */
public class BitmapUtil {

    private static BitmapUtil instance;

    public static synchronized BitmapUtil getInstance() {
        if (instance == null) {
            instance = new BitmapUtil();
        }
        return instance;
    }

    /**
     * Decodes the whole stream at full size and closes it. Null if the data is not an image.
     */
    public static Bitmap readBitmap(InputStream is) {
        return readBitmap(is, 1);
    }

    /**
     * Decodes the stream and closes it. inSampleSize 2 halves each side (a quarter of the
     * memory), 4 quarters it, and so on. Null if the data is not an image.
     */
    public static Bitmap readBitmap(InputStream is, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * The largest centred circle of the picture, outside it transparent. Used to show a freshly
     * uploaded avatar the way avatars are shown elsewhere.
     */
    public Bitmap toAvatarBitmap(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Only the pixels inside the circle drawn above keep the picture.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        canvas.drawBitmap(source, -left, -top, paint);
        return output;
    }
}
