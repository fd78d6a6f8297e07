/*
 * Supplies images for Html.fromHtml text shown in a TextView. Each source image is loaded through
 * ImageLoader, masked into an inner medal shape, laid over the medal resource given to the
 * constructor, and cached in the application's BitmapMemoryCache. getDrawable returns a cached
 * merge at once. Otherwise it returns an OverlayDrawable showing a placeholder icon, and the load
 * listener later swaps in the merged bitmap and sets the TextView text again so it redraws.
 */
package com.cn.melritia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.util.cache.BitmapMemoryCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ymts.wwzb.R;

public class MedalImageGetter implements Html.ImageGetter {

    private Context appContext;
    private TextView textView;
    private int maxWidth;
    private String keySuffix;
    private int medalResId;

    public MedalImageGetter(Context context, TextView textView, int maxWidth, int medalResId,String keySuffix) {
        this.appContext = context.getApplicationContext();
        this.textView = textView;
        this.maxWidth = maxWidth;
        this.medalResId= medalResId;
        this.keySuffix = keySuffix;
    }

    /**
     * Builds the medal in two passes. The photo is first scaled to the inner shape and drawn with
     * SRC_ATOP, so it stays only where that shape is opaque. The result is then drawn with
     * SRC_ATOP onto the medal background. The input bitmap is not recycled here.
     */
    private Bitmap mergeMedal(Bitmap imgPath) {
        //第一步，把头像放进奖牌内
        Bitmap bgInsideMedal = BitmapFactory.decodeResource(appContext.getResources(),
                R.drawable.ic_guard_medal_inside);
        Bitmap headInsideBitmap = Bitmap.createBitmap(bgInsideMedal.getWidth(),
                bgInsideMedal.getHeight(), bgInsideMedal.getConfig());
        Canvas headCanvas = new Canvas(headInsideBitmap);
        Paint headPaint = new Paint();
        headCanvas.drawBitmap(bgInsideMedal, 0, 0, headPaint);
        // The mode is set after the background is drawn, so the background draws normally and only
        // the photo drawn next is clipped to it.
        headPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Stretching to the exact inner size ignores aspect ratio, so a non-square photo is
        // distorted, not cropped.
        Bitmap headScaleBitmap = scaleBitmap(imgPath, bgInsideMedal.getWidth(), bgInsideMedal.getHeight());
        headCanvas.drawBitmap(headScaleBitmap, 0, 0, headPaint);

        //第二步，将上述放进奖牌里
        Bitmap bgMedal = BitmapFactory.decodeResource(appContext.getResources(),medalResId);
        Bitmap retMedal = Bitmap.createBitmap(bgMedal.getWidth(), bgMedal.getHeight(), bgMedal.getConfig());
        Canvas canvas2 = new Canvas(retMedal);
        Paint paint2 = new Paint();
        canvas2.drawBitmap(bgMedal, 0, 0, paint2);
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // The inner result is offset 5 px right and 16 px down inside the medal; with SRC_ATOP,
        // any part outside the medal's opaque pixels is dropped.
        canvas2.drawBitmap(headInsideBitmap, 5, 16, paint2);


        // Only the two decoded resources are recycled; retMedal is returned and must stay valid.
        bgInsideMedal.recycle();
        bgMedal.recycle();

        return retMedal;
    }


    //把要显示的图片缩放
    public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The x and y factors are independent: a 200x100 source scaled to 50x50 gives 0.25 and
        // 0.5.
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        //第2、3个参数 分别是从源图片的多少X 多少Y开始取，width、height是说要取多少，这里full size全取完
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    /**
     * Scales the drawable to five times its intrinsic size, shrinks it in proportion if it is
     * wider than maxWidth, and centres it horizontally. A 40x40 drawable with maxWidth 150 becomes
     * 200x200, then 150x150 at x 0. With maxWidth 300 it stays 200x200 at x 50.
     */
    public Rect getScaledBounds(Drawable d) {
        int scaledHeight = d.getIntrinsicHeight() * 5;
        int scaledWidth = d.getIntrinsicWidth() * 5;

        if (scaledWidth > maxWidth) {
            scaledHeight = scaledHeight * maxWidth / scaledWidth;
            scaledWidth = maxWidth;
        }

        int x = (maxWidth - scaledWidth) / 2;
        int y = 0;
        return new Rect(x, y, x + scaledWidth, y + scaledHeight);
    }

    /**
     * Uses the same width cap and centring as getScaledBounds, but starts from the intrinsic size
     * without the factor of five; it sizes the placeholder icon.
     */
    public Rect getFittedBounds(Drawable d) {
        int scaledHeight = d.getIntrinsicHeight();
        int scaledWidth = d.getIntrinsicWidth();

        if (scaledWidth > maxWidth) {
            scaledHeight = scaledHeight * maxWidth / scaledWidth;
            scaledWidth = maxWidth;
        }

        int x = (maxWidth - scaledWidth) / 2;
        int y = 0;
        return new Rect(x, y, x + scaledWidth, y + scaledHeight);
    }

    @Override
    public Drawable getDrawable(String source) {
        BitmapMemoryCache diskCache = MelritiaApplication.getInstance().diskCache;

        // cache key combines the image source with the medal resource and suffix
        final String key = (source+medalResId+keySuffix);

        BitmapDrawable result = null;
        // On a hit, a new BitmapDrawable is wrapped around the cached merged bitmap and given
        // scaled bounds.
        if (diskCache.get(key) != null) {
            result = new BitmapDrawable(diskCache.get(key));
            result.setBounds(getScaledBounds(result));
            return result;
        } else {
            // On a miss, the placeholder is returned at once and the listener fills it in later; a
            // failed or cancelled load leaves the icon showing.
            final OverlayDrawable overlay = new OverlayDrawable();
            ImageLoader.getInstance().loadImage(source, new ImageLoadingListener() {

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    try {

                        Logger.debug("HtmlImageGetter2SrcATop===loading成功", arg0, arg2);
                        if (arg2 != null) {
                            Bitmap bitmap = mergeMedal(arg2);

                            Logger.debug("HtmlImageGetter2SrcATop==合并头像", bitmap);

                            overlay.setOverlay(new BitmapDrawable(bitmap));
                            // Setting the same text again makes the TextView lay out and draw
                            // again, so the span picks up the new drawable size.
                            textView.setText(textView.getText());

                            // The merged bitmap is cached under the combined key, so later calls
                            // for the same source and medal skip both loading and merging.
                            diskCache.put(key, bitmap);
                        }
                    } catch (Exception e) {
                        // A failure while merging or updating is logged, and the placeholder stays
                        // shown.
                        e.printStackTrace();
                        Logger.error("HtmlImageGetter2SrcATop==合并头像失败", e.getMessage());
                    }
                }

                @Override
                public void onLoadingStarted(String arg0, View arg1) {

                }
            });
            result = overlay;
        }
        return result;
    }


    /**
     * An empty BitmapDrawable that draws through its overlay. It starts with the placeholder icon
     * at fitted bounds and is enlarged when setOverlay supplies the merged image.
     */
    public class OverlayDrawable extends BitmapDrawable {

        protected Drawable overlay;

        public OverlayDrawable() {
            super();
            overlay = appContext.getResources().getDrawable(R.drawable.icon_chattype_add);
            overlay.setBounds(getFittedBounds(overlay));
            this.setBounds(getFittedBounds(overlay));
        }

        public void setOverlay(Drawable overlay) {
            this.overlay = overlay;
            this.overlay.setBounds(getScaledBounds(this.overlay));
            this.setBounds(getScaledBounds(this.overlay));
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (overlay != null) {
                overlay.draw(canvas);
            }
        }
    }

}
