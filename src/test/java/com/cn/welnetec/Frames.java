package com.cn.welnetec;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Test steps: plays frames of an FPSSurfaceView. Robolectric's SurfaceView never hands out a
 * canvas, so the view's drawing thread draws nothing; a test draws the frames itself instead.
 */
public final class Frames {
    private Frames() {
    }

    /** Draws n frames of the surface's children, as its drawing thread does on a device. */
    public static void draw(FPSSurfaceView surface, int n) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, surface.getWidth()), Math.max(1, surface.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < n; i++) {
            surface.drawFrame(canvas);
        }
    }
}
