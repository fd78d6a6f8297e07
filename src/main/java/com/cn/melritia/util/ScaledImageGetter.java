/*
 * Supplies images for Html.fromHtml text in a TextView, either as drawable resources named by a
 * numeric id or as bitmaps loaded by ImageLoader. Loaded bitmaps are cached under their source in
 * the application's BitmapMemoryCache. On a miss, a PlaceholderDrawable showing an icon is
 * returned at once and filled in when the load completes. The TextView text is then set again so
 * it redraws.
 */
package com.cn.melritia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.util.cache.BitmapMemoryCache;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ymts.wwzb.R;

public class ScaledImageGetter implements Html.ImageGetter
{
    private Context appContext;
    private TextView textView;
    private int maxWidth;
    /**
     * When true, getDrawable parses each source as a resource id and never uses the loader or the
     * cache.
     */
    private boolean resourceMode;

    public ScaledImageGetter(final Context context, final TextView tv, int maxWidthDp)
    {
        appContext = context.getApplicationContext();
        textView = tv;
        // maxWidth holds the value CollectionUtil.dp2px returns for the given width, and both
        // bounds methods compare drawable sizes against it.
        maxWidth = CollectionUtil.dp2px(appContext, maxWidthDp);
        resourceMode = false;
    }

    /**
     * Constructs an image getter
     *
     * @param context app context
     * @param tv      TextView that contains the text with the image
     * @param maxWidthDp max width of which the image wil be scaled to
     * @param isResourceMode treat image sources as drawable resource ids instead of loading them
     */
    public ScaledImageGetter(final Context context, final TextView tv, int maxWidthDp, boolean isResourceMode)
    {
        appContext = context.getApplicationContext();
        textView = tv;
        maxWidth = CollectionUtil.dp2px(appContext, maxWidthDp);
        resourceMode = isResourceMode;
    }

    /**
     * Multiplies the intrinsic size by five, shrinks it in proportion if it is wider than
     * maxWidth, then centres it. A 30x20 image with maxWidth 100 becomes 150x100, then 100x66 at x
     * 0.
     */
    public Rect getScaledBounds(Drawable d)
    {
        int scaledHeight = d.getIntrinsicHeight()*5;
        int scaledWidth = d.getIntrinsicWidth()*5;

        if (scaledWidth > maxWidth)
        {
            scaledHeight = scaledHeight * maxWidth / scaledWidth;
            scaledWidth = maxWidth;
        }

        int x = (maxWidth - scaledWidth) / 2;
        int y = 0;
        return new Rect(x, y, x + scaledWidth, y + scaledHeight);
    }
    /**
     * Sets the placeholder's bounds from the intrinsic size without the factor of five, using the
     * same width cap and centring.
     */
    public Rect getFittedBounds(Drawable d)
    {
        int scaledHeight = d.getIntrinsicHeight();
        int scaledWidth = d.getIntrinsicWidth();

        if (scaledWidth > maxWidth)
        {
            scaledHeight = scaledHeight * maxWidth / scaledWidth;
            scaledWidth = maxWidth;
        }

        int x = (maxWidth - scaledWidth) / 2;
        int y = 0;
        return new Rect(x, y, x + scaledWidth, y + scaledHeight);
    }

    @Override
    public Drawable getDrawable(String source)
    {
        // A non-numeric source makes Integer.parseInt throw NumberFormatException. Resource
        // drawables keep their intrinsic size, with no scaling or centring.
        if (resourceMode)
        {
            // try to get the resource drawable
            int id = Integer.parseInt(source);
            Drawable d = appContext.getResources().getDrawable(id);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }

        BitmapMemoryCache diskCache = MelritiaApplication.getInstance().diskCache;

        BitmapDrawable result = null;
        // A cache hit is drawn at scaled bounds and returned at once, with no load.
        if (diskCache.get(source) != null)
        {
            result = new BitmapDrawable(diskCache.get(source));
            result.setBounds(getScaledBounds(result));
            return result;
        }else
        {
            // The placeholder is returned at once and onLoadingComplete swaps in the real image
            // later; a failed or cancelled load leaves the icon showing.
            PlaceholderDrawable placeholder = new PlaceholderDrawable();
            ImageLoader.getInstance().loadImage(source, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {}

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    if (loadedImage != null)
                    {
                        try
                        {
                            placeholder.setPlaceholder(new BitmapDrawable(loadedImage));
                            // Setting the same text again makes the TextView lay out and draw
                            // again, so the resized placeholder is shown.
                            textView.setText(textView.getText());
                            // The loaded bitmap is cached as is under the plain source string, so
                            // the next getDrawable for that source returns without loading.
                            diskCache.put(source, loadedImage);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {}

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {}
            });
            result = placeholder;
        }

        return result;
    }

    /**
     * An empty BitmapDrawable whose visible content comes from its inner drawable. Its own bounds
     * follow the inner drawable's, so the text layout reserves the right space.
     */
    public class PlaceholderDrawable extends BitmapDrawable
    {

        protected Drawable placeholder;

        public PlaceholderDrawable()
        {
            super();
            placeholder = appContext.getResources().getDrawable(R.drawable.icon_chattype_add);
            placeholder.setBounds(getFittedBounds(placeholder));
            this.setBounds(getFittedBounds(placeholder));
        }

        /**
         * Replaces the icon with the loaded image and switches both sets of bounds from the fitted
         * size to the scaled size.
         */
        public void setPlaceholder(Drawable placeholder)
        {
            this.placeholder = placeholder;
            this.placeholder.setBounds(getScaledBounds(this.placeholder));
            this.setBounds(getScaledBounds(this.placeholder));
        }

        @Override
        public void draw(Canvas canvas)
        {
            super.draw(canvas);
            if (placeholder != null)
            {
                placeholder.draw(canvas);
            }
        }
    }

}
