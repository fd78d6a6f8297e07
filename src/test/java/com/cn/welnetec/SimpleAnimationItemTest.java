package com.cn.welnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cn.welnetec.drawing.BitmapTarget;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The animation engine's time step: 30 frames a second, steps one after another, the end callback once. */
@RunWith(RobolectricTestRunner.class)
public class SimpleAnimationItemTest {

    private static final Canvas CANVAS = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));

    private static SimpleAnimationItem item() {
        return new SimpleAnimationItem().bindTarget(new BitmapTarget(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
                .setBounds(10, 10, 10, 10));
    }

    @Test
    public void tweenStepsTakeTheirDurationInFramesAndEndOnce() {
        final AtomicInteger ends = new AtomicInteger();
        SimpleAnimationItem item = item().reset().setPosition(0, 600);
        item.moveTo(1000L, 300, 100).fadeTo(500L, 0f).addEndCallback(() -> ends.incrementAndGet());
        item.start();

        for (int i = 0; i < 30; i++) {
            item.drawFrame(CANVAS);
        }
        // one second in: the move is done, the fade not begun
        assertEquals(300f, item.state.x, 0.5f);
        assertEquals(100f, item.state.y, 0.5f);
        assertEquals(255, item.state.alpha);

        // the half-second fade is 15 frames; its last frame ends the item, once
        for (int i = 0; i < 14; i++) {
            item.drawFrame(CANVAS);
        }
        assertEquals(0, ends.get());
        item.drawFrame(CANVAS);
        assertEquals(1, ends.get());
        int alpha = item.state.alpha;
        assertTrue(alpha < 255);
        for (int i = 0; i < 10; i++) {
            item.drawFrame(CANVAS);
        }
        assertEquals(1, ends.get());
        assertEquals(alpha, item.state.alpha);
    }
}
