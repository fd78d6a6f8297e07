/*
 * Shows a full-screen pager of zoomable images taken from the "imagesVoList" extra, opening at the
 * "position" extra. Each page shows the big image from the application disk cache when it is
 * there. Otherwise the page shows the cached small image or a default drawable and loads the big
 * image, and the loader stores the result in the cache. onCreate must read both extras before
 * bindBackButton, because that call builds the pager and jumps to startPosition.
 */
package com.cn.melritia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.custom.YAppCompatActivity;
import com.cn.melritia.entity.ImagesVo;
import com.cn.nineshowslibrary.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ymts.wwzb.R;

import java.util.List;

public class PhotoViewActivity extends YAppCompatActivity {

    private List<ImagesVo> images;
    private int startPosition;
    private ViewPager viewPager;

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        // 15 density-independent pixels converted to pixels; for example, a density of 2.0 gives a
        // 30 px gap between pages.
        int pagerMargin = (int) (15 * getResources().getDisplayMetrics().density);
        viewPager.setPageMargin(pagerMargin);
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the view that instantiateItem added and returned.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ZoomImageView imageView = new ZoomImageView(PhotoViewActivity.this);
                imageView.init();
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The cache is keyed by image address strings: the big address first, then the
                // small one.
                final ImagesVo image = images.get(position);
                final String key = image.getBigImage();
                if (MelritiaApplication.getInstance().diskCache.get(key) != null) {
                    imageView.setImageBitmap(MelritiaApplication.getInstance().diskCache.get(key));
                } else {
                    // Fallback order: cached small image, then the bundled default drawable.
                    if (MelritiaApplication.getInstance().diskCache.get(image.getSmallImage()) != null) {
                        imageView.setImageBitmap(MelritiaApplication.getInstance().diskCache.get(image.getSmallImage()));
                    } else {
                        imageView.setImageBitmap(getResBitmap(R.drawable.load_default_image));
                    }
                    // Loaded only when the big image was not cached. The placeholder stays until
                    // the load completes.
                    loadBigImage(image, imageView);
                }
                container.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a page calls unregisterActivity.
                        unregisterActivity();
                    }
                });
                return imageView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, so identity comparison is enough.
                return view == object;
            }

        });
        // Must follow setAdapter so that the pager has items to move to.
        viewPager.setCurrentItem(startPosition);
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();
        initViewPager();
    }

    public void loadBigImage(final ImagesVo image, final ZoomImageView imageView) {
        // Start, failure and cancel do nothing, so a failed load leaves the placeholder on the
        // page.
        ImageLoader.getInstance().loadImage(image.getBigImage(), defaultOptions,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        imageView.setImageBitmap(loadedImage);
                        // Caching under the big address means the next time this image's page is
                        // built, it takes the cached branch and skips the network.
                        MelritiaApplication.getInstance().diskCache.put(image.getBigImage(), loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                  FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        registerActivity();
        startPosition = getIntent().getIntExtra("position", 0);
        images = getIntent().getParcelableArrayListExtra("imagesVoList");
        bindBackButton();
    }

}
