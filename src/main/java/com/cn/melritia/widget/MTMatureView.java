/*
 * Plays a frame-by-frame animation from the image files listed under act/act_1/2/ in the app's
 * files directory. onStart frees any previous frames, decodes each listed file at reduced size,
 * and sets the duration to frame count times FRAME_DURATION. onFrame maps elapsed time to a frame
 * index, and drawFrame stretches that frame to the view. onStop recycles the bitmaps, so frames
 * exist only between a start and a stop.
 */
package com.cn.melritia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.cn.melritia.util.BitmapFileLoader;
import com.cn.melritia.util.SdcardFileUtils;
import com.cn.melritia.widget.BFestival.BFestivalBaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * 蜜桃成熟特效的第二段：依次播放 files/act/act_1/2/ 下的帧，每帧 83ms，播完回调 onFinish
 */
public class MTMatureView extends BFestivalBaseView {

    /**
     * 83 ms per frame is roughly 12 frames per second.
     */
    private static final long FRAME_DURATION = 83;

    /**
     * Bitmaps owned by this view; releaseFrames recycles them, so nothing else may keep using
     * them.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private int frameIndex = 0;

    public MTMatureView(Context context) {
        super(context);
    }

    public MTMatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onStart() {
        releaseFrames();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and inSampleSize 2 halves each side, so each frame needs
        // about one eighth of the memory of full-size ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 2;
        List<String> paths = SdcardFileUtils.listLogFiles(getContext().getFilesDir() + "/act/act_1/2/");
        for (String path : paths) {
            try {
                Bitmap bitmap = BitmapFileLoader.decodeBitmapFromFile(path, options);
                if (bitmap != null) {
                    frames.add(bitmap);
                }
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError, decoding stops and the frames decoded so far are played,
                // giving a shorter animation.
                e.printStackTrace();
                break;
            }
        }
        frameIndex = 0;
        // 播放时长为帧数×帧长；没有帧时由调用者 finish
        setDuration(frames.size() > 0 ? frames.size() * FRAME_DURATION : 0);
    }

    @Override
    protected void onFrame(long elapsed) {
        // For example, elapsed 250 gives 250/83 = 3, the fourth frame; 30 frames play for 2490 ms.
        frameIndex = (int) (elapsed / FRAME_DURATION);
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        if (frames.isEmpty()) {
            return;
        }
        // Clamped because elapsed can reach the full duration, which would give an index equal to
        // the frame count.
        Bitmap frame = frames.get(Math.min(frameIndex, frames.size() - 1));
        src.set(0, 0, frame.getWidth(), frame.getHeight());
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(frame, src, dst, null);
    }

    @Override
    protected void onStop() {
        releaseFrames();
    }

    private void releaseFrames() {
        for (Bitmap bitmap : frames) {
            // Recycled bitmaps cannot be drawn again, so the list is cleared in the same method.
            bitmap.recycle();
        }
        frames.clear();
    }
}
