// Stands in for the maker's library class com.cn.util.BitmapBlur (not available); written from its callers.
package com.cn.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap for use as a background: the image is scaled down, box-blurred three times
 * (close to a gaussian blur) and returned at the reduced size; the ImageView scales it up.
 */
public class BitmapBlur {

    private static final int SCALE = 4;
    private static final int RADIUS = 6;
    private static final int PASSES = 3;

    private BitmapBlur() {
    }

    /**
     * @return a new blurred bitmap; the source is not changed. null for a null source.
     */
    public static Bitmap blur(Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        if (small != source) {
            small.recycle();
        }
        return result;
    }

    /** One running-sum box blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = RADIUS * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            for (int k = -RADIUS; k <= RADIUS; k++) {
                int c = src[index(line, clamp(k, length), width, horizontal)];
                sumA += c >>> 24;
                sumR += (c >> 16) & 0xff;
                sumG += (c >> 8) & 0xff;
                sumB += c & 0xff;
            }
            for (int pos = 0; pos < length; pos++) {
                dst[index(line, pos, width, horizontal)] = ((sumA / window) << 24)
                        | ((sumR / window) << 16) | ((sumG / window) << 8) | (sumB / window);
                int out = src[index(line, clamp(pos - RADIUS, length), width, horizontal)];
                int in = src[index(line, clamp(pos + RADIUS + 1, length), width, horizontal)];
                sumA += (in >>> 24) - (out >>> 24);
                sumR += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sumG += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sumB += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int index(int line, int pos, int width, boolean horizontal) {
        return horizontal ? line * width + pos : pos * width + line;
    }

    private static int clamp(int pos, int length) {
        return pos < 0 ? 0 : (pos >= length ? length - 1 : pos);
    }
}
