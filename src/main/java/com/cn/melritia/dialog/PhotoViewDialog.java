/*
 * Shows a full-width, black-backed pager of images that the user swipes through, starting at a
 * given index. onCreate sets up the window, then builds the image loader options, and only then
 * builds the pager, because each page the adapter creates may start a load with those options. A
 * page first shows the bitmap the application disk cache holds for the big URL, else the one for
 * the small URL, else a bundled placeholder, and the big image replaces it when it arrives. A tap
 * on a page closes the dialog. A long press opens a popup whose save action downloads the big
 * image of the pager's current page on a background thread.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.entity.ImagesVo;
import com.cn.melritia.util.BitmapUtil;
import com.cn.melritia.util.SdcardFileUtils;
import com.cn.nineshowslibrary.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ymts.wwzb.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PhotoViewDialog extends Dialog {

    /**
     * Current image position
     */
    private int position;

    /**
     * Image list.
     */
    private List<ImagesVo> images;

    /**
     * Paging control.
     */
    private ViewPager pager;

    /**
     * Current image.
     */
    private ZoomImageView currentImage;

    /**
     * Built in onCreate by initDisplayOptions and null until then; loadImage passes it to the
     * loader as is.
     */
    public DisplayImageOptions displayOptions;

    /**
     * A new popup replaces this one on each long press, and the save listener dismisses whichever
     * popup was made last.
     */
    private SavePopupWindow savePopup;

    /**
     * Nothing is built here; onCreate later uses the list and index to fill the pager and pick its
     * first page.
     */
    public PhotoViewDialog(Context context, int position, List<ImagesVo> images) {
        super(context);
        this.position = position;
        this.images = images;
    }

    private void initPager(final Context context) {
        pager = (ViewPager) findViewById(R.id.pager);
        // The gap between pages is 15 dp converted to pixels by the display density, so at density
        // 3.0 it is 45 px.
        pager.setPageMargin((int) (context.getResources().getDisplayMetrics().density * 15));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are removed as the pager drops them, so only the views it keeps near the
                // current page stay attached.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // An empty list gives zero pages, leaving only the black background.
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh zoomable view is made for every page the pager asks for, and
                // currentImage always points at the one made most recently here.
                currentImage = new ZoomImageView(context);
                currentImage.init();
                currentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                final ImagesVo image = images.get(position);
                // A cached big image is final and needs no load; otherwise the small image or the
                // placeholder stands in while loadImage fetches the big one.
                if(MelritiaApplication.getInstance().diskCache.get(image.getBigImage())!=null){
                    currentImage.setImageBitmap(MelritiaApplication.getInstance().diskCache.get(image.getBigImage()));
                }else{
                    if(MelritiaApplication.getInstance().diskCache.get(image.getSmallImage())!=null){
                        currentImage.setImageBitmap(MelritiaApplication.getInstance().diskCache.get(image.getSmallImage()));
                    }else{
                        // loadRawBitmap gives null if decoding fails, which leaves the page blank
                        // until the load finishes.
                        currentImage.setImageBitmap(loadRawBitmap(R.drawable.load_default_image));
                    }
                    // Only reached when the big image is not cached, so a cached page costs no
                    // network request.
                    loadImage(image, currentImage);
                }
                container.addView(currentImage);
                currentImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });
                currentImage.setOnLongClickListener(new PhotoLongClickListener());
                return currentImage;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page object is the view itself, because instantiateItem returns the view it
                // adds.
                return arg0 == arg1;
            }

        });
        // Runs after setAdapter, since the pager needs the adapter's count before it can move to
        // an item.
        pager.setCurrentItem(position);
    }

    /**
     * Decodes a raw resource through BitmapUtil; out-of-memory and other failures are logged and
     * give null instead of propagating.
     */
    public Bitmap loadRawBitmap(int id) {
        Bitmap bm = null;
        try {
            InputStream is = getContext().getResources().openRawResource(id);
            bm = BitmapUtil.readBitmap(is);
        }catch (OutOfMemoryError e) {
            Logger.error(e.getMessage());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return bm;
    }

    public void initDisplayOptions()
	{
		// Uses the placeholder while loading, for an empty URI and on failure, caches in memory
		// and on disk, honours EXIF orientation and decodes as RGB_565, which takes two bytes per
		// pixel rather than four.
		displayOptions = new DisplayImageOptions.Builder().
			showImageOnLoading(R.drawable.load_default_image).showImageForEmptyUri(R.drawable.load_default_image)
			.showImageOnFail(R.drawable.load_default_image).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void loadImage(final ImagesVo image, final ZoomImageView currentImage)
	{
		// On success the bitmap replaces the placeholder on the given page view and is stored in
		// the application disk cache under the same URL, so the next page built for this image
		// skips the load. Cancel, start and failure do nothing, so a failed load keeps the small
		// image or the placeholder.
		ImageLoader.getInstance().loadImage(image.getBigImage(), displayOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				currentImage.setImageBitmap(loadedImage);
				MelritiaApplication.getInstance().diskCache.put(image.getBigImage(), loadedImage);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}
		});
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature is allowed only before content is set, so it must stay ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo);

        // Width fills the screen while height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        Window mWindow = getWindow();

        //Animation and black background
        mWindow.setWindowAnimations(R.style.my_dialog_style8);
        mWindow.setBackgroundDrawableResource(R.color.black);
        WindowManager.LayoutParams wl = mWindow.getAttributes();
        mWindow.setAttributes(wl);
		initDisplayOptions();
        initPager(this.getContext());
    }

    /**
     * Shows the save popup at the bottom centre over currentImage and returns true, so the press
     * is consumed and no click follows it.
     */
    private class PhotoLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            savePopup = new SavePopupWindow(getContext(),saveListener);
            savePopup.showAtLocation(currentImage, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            return true;
        }
    }

    /**
     * The URL is taken from the pager's current item at the moment save is tapped.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Save picture
                case R.id.photoview_save_picture:
                    Toast.makeText(getContext(), "保存图片", Toast.LENGTH_SHORT).show();
                    final String imgUrl = images.get(pager.getCurrentItem()).getBigImage();
                    // The download runs on a separate thread because network I/O is not allowed on
                    // the main thread; the popup closes at once without waiting for it.
                    new Thread(new ImageSaveTask(imgUrl)).start();
                    savePopup.dismiss();
                    break;
            }

        }
    };

    /**
     * Downloads url into DCIM/Camera on external storage. The file name is the current time in
     * milliseconds plus ".png" whatever the actual format. Non-200 responses write nothing, and
     * any exception ends the task with an error toast.
     */
    class ImageSaveTask implements Runnable {

        String url;
        public ImageSaveTask(String url) {
            this.url = url;
        }
        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                URL url1 = new URL(url);
                connection = (HttpURLConnection) url1.openConnection();
                // Connect and read each time out after 5 seconds, which ends in the catch block
                // and the failure toast.
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(5 * 1000);
                connection.setRequestMethod("GET");

                int code = connection.getResponseCode();
                // A non-200 status also shows no failure toast, since only exceptions reach the
                // catch block.
                if (code == 200) {
                    inputStream = connection.getInputStream();
                    int len = 0;
                    byte[] buff = new byte[1024 * 5];
                    File fileName = new File(Environment
                            .getExternalStorageDirectory() + "/DCIM/Camera/"
                            + System.currentTimeMillis() + ".png");
                    // A file with the same millisecond name is deleted first, so the copy starts
                    // empty.
                    if (fileName.exists()) {
                        fileName.delete();
                    }
                    fileName.createNewFile();
                    outputStream = new FileOutputStream(fileName);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                            outputStream, 1024 * 1024 / 2);
                    // read returns -1 at the end of the stream; a zero-length read writes nothing
                    // and loops again.
                    while ((len = inputStream.read(buff)) > -1) {
                        bufferedOutputStream.write(buff, 0, len);
                    }
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    outputStream.close();
                    inputStream.close();
                }
            }catch (Exception e) {
                Logger.error(e.getMessage());
                // A toast needs a Looper thread, so the failure message is posted to the main
                // looper instead of being shown from this worker.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext().getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                // Cleanup here also covers the exception path, where the closes inside the try are
                // skipped.
                SdcardFileUtils.closeQuietly(inputStream);
                SdcardFileUtils.closeQuietly(outputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Full-screen translucent popup offering cancel and save. Save is wired to the listener passed
     * in, so the dialog decides what saving does.
     */
    public class SavePopupWindow extends PopupWindow {
		private View popupView;
        private final TextView cancelView;
        private final TextView saveView;

        public SavePopupWindow(final Context context, View.OnClickListener saveListener){

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.layout_photoview_popupwindow, null);
            cancelView = (TextView) popupView.findViewById(R.id.photoview_cancel);
            saveView = (TextView) popupView.findViewById(R.id.photoview_save_picture);

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            saveView.setOnClickListener(saveListener);

            //Touching outside dismisses the popup
            this.setOutsideTouchable(true);

            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch on the dimmed area above the inner panel closes the popup: on
                    // finger-up, a y below that panel's top, such as 300 against a top of 1500,
                    // dismisses. Every touch is consumed.
                    int height = popupView.findViewById(R.id.photoview_pop_layout)
                            .getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

            this.setContentView(popupView);
            // Matching the parent in both directions makes the popup cover the screen, so the
            // 0xb0000000 background, alpha 176 of 255 or about 69 percent, dims everything behind
            // the panel.
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Being focusable lets the popup take key events such as back, which closes it.
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            this.setAnimationStyle(R.style.my_dialog_style3);
        }
	}
}
