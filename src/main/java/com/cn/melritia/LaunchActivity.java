/*
 * Shows the app's launch screen, then leaves for the home, login, web or live-room screen.
 * onCreate picks a mode. One channel reads the saved launch type and shows a panning single image,
 * a static image with a skip countdown, a paged slide show, or a zoom sequence; every other
 * channel shows a fixed logo. Each mode posts delayed messages to one LaunchHandler, which turns
 * pages, swaps images, counts down and finally calls enterHome. Launch settings live in
 * LaunchPrefs as "new" keys, which promoteNewLaunchCache copies onto "old" keys once all their
 * images exist on disk, and only the "old" keys are read for display.
 */
package com.cn.melritia;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.activity.ForceLaunchActivity;
import com.cn.melritia.activity.RandomLiveActivity;
import com.cn.melritia.activity.RandomWebviewActivity;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.manager.LoginManager;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.LaunchPrefs;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.cache.BitmapMemoryCache;
import com.cn.melritia.widget.MyViewPager;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LaunchActivity extends YActivity {
    private FrameLayout launchLayout;
    private RelativeLayout bgLayout;
    private ImageView bgImage; //背景图
    private int screenWidth;

    private ValueAnimator scrollAnimator;
    private LoginManager launchManager;

    //以下为静态图相关
    private int countdownSeconds = 3; //倒计时秒数
    private TextView jumpTimeText; //倒计时文本

    //以下为滑动相关
    private MyViewPager slideViewPager;
    private LinearLayout indicatorLayout; //指示器
    private List<View> slideViews; //滑动页面集合
    /**
     * Set only by scheduleSlide. The handler turns a page only while currentPage is below
     * slideCount - 1, so while this is zero no automatic paging happens.
     */
    private int slideCount; //滑动页面个数
    /**
     * Written by the pager's page listener and read by the handler to choose the next page.
     */
    private int currentPage; //当前页

    //以下为渐变态相关
    private ImageView gradientImage;
    private ObjectAnimator gradientAnimator;
    /**
     * Images for the zoom mode, indexed by the "gradient" value in each GRADIENT_IMAGE message;
     * they are recycled in onDestroy.
     */
    private List<Bitmap> gradientBitmaps;

    private List<Anchorinfo> anchorList = null;
    /**
     * Forwarded as the "allMaxPage" extra, together with anchorList as "allAnchorList", to
     * whichever screen opens next.
     */
    private int maxPage = 1;
    private int defaultPageSize = 36;
    private BitmapMemoryCache imageCache; // 内存缓存

    /**
     * The fallback logo is cached under this key. In onCreate, launchUrlKey becomes this key plus
     * the channel name with dots removed: channel "a.b" gives "launchDefaultURLab".
     */
    public static String launchDefaultUrlKey = "launchDefaultURL"; //默认启动页图片缓存键
    private String launchUrlKey = "directStart_defaultUrl"; //当前渠道启动页图片缓存键
    private String channelName; //在哪个渠道启动

    /**
     * Codes matched against msg.what in LaunchHandler and removed one by one in onDestroy; they
     * only need to differ from each other.
     */
    private static final int CLOSE_LAUNCH_ANIMATOR = 10; //关闭启动页动画
    private static final int SLIDE_VIEWPAGER = 4; //自动滑动viewpager
    private static final int GRADIENT_IMAGE = 1; //渐变切换图片
    private static final int AUTO_FRESH_JUMP_TEXT = 12; //自动刷新跳过文本
    private long startTime; //开始时间
    /**
     * Milliseconds between automatic page turns, also used as the time per page when computing the
     * close delay.
     */
    private int slideDelay = 1500; //滑动延迟
    /**
     * Milliseconds each zoom image is shown; image i is swapped in at i times this value.
     */
    private int gradientDuration = 1800; //渐变动画间隔

    /**
     * Holds the activity through a weak reference so queued delayed messages do not keep a
     * finished activity reachable; messages that arrive after it has been collected are dropped.
     */
    static class LaunchHandler extends Handler {
        WeakReference<LaunchActivity> activityRef; // 弱引用

        public LaunchHandler(LaunchActivity activity) {
            this.activityRef = new WeakReference<LaunchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LaunchActivity activity = activityRef.get();
            if(activity == null)
                return;
            switch (msg.what) {
                case CLOSE_LAUNCH_ANIMATOR:
                    activity.enterHome();
                    break;
                case SLIDE_VIEWPAGER:
                    try {
                        // Keeps paging from running past the last page. With 3 pages it moves 0 to
                        // 1 and 1 to 2, then ignores further messages on page 2.
                        if (activity.currentPage < activity.slideCount - 1) {
                            activity.slideViewPager.setCurrentItem(activity.currentPage + 1);
                        }
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                    break;
                case GRADIENT_IMAGE:
                    try {
                        // The bundle index picks the image, and the same animator restarts on the
                        // same view, so each new image zooms from 1.0 to 1.3 again.
                        Bitmap bitmap = activity.gradientBitmaps.get(msg.getData().getInt("gradient"));
                        activity.gradientImage.setImageBitmap(bitmap);
                        activity.gradientAnimator.start();
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                    break;
                case AUTO_FRESH_JUMP_TEXT:
                    // Re-posts itself each second until the count hits zero. Starting from 3, it
                    // fires at 1, 2 and 3 seconds, showing 2, 1 and 0, then stops.
                    if (activity.countdownSeconds > 0) {
                        activity.countdownSeconds--;
                        activity.updateJumpText();
                        sendEmptyMessageDelayed(AUTO_FRESH_JUMP_TEXT, 1000);
                    }
                    break;
            }

        }

    }

    /**
     * Created in onCreate only when this activity is the task root; otherwise it stays null.
     */
    private LaunchHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // When this activity is not the root of its task, it closes at once and none of the setup
        // below runs.
        if (!isTaskRoot()) {
            finish();
        } else {

            MelritiaApplication.getSession();
            MelritiaApplication.getUserBaseInfo();

            registerActivity();
            handler = new LaunchHandler(this);
            startTime = SystemClock.uptimeMillis();

            // The install time is written only once, on the first run that finds no stored value.
            if (StringUtils.isEmpty(MemberPrefs.getInstance(this).getInstallTime()))
                MemberPrefs.getInstance(this).setInstallTime(DateUtil.getCurrentTime());

            imageCache = MelritiaApplication.getInstance().diskCache;

            Logger.debug("yCacheUtils", imageCache);

            // Must run before loadLaunchByType, because it may overwrite the "old" keys that the
            // mode choice reads.
            promoteNewLaunchCache();

            channelName = AppInfoUtil.getChannel(this);
            launchUrlKey = launchDefaultUrlKey + channelName.replace(".", "");

            // Only this channel uses the stored launch settings; every other channel gets the
            // fixed logo and closes after 2 seconds.
            if ("com.jj.shows".equals(channelName)) {
                loadLaunchByType();
            } else {
                showDefaultLogo();
            }
        }
    }

    /**
     * Decodes a drawable resource with each side divided by inSampleSize, in RGB_565 at 2 bytes
     * per pixel. A value of 2 turns a 1080x1920 image into 540x960.
     */
    private Bitmap decodeSampledResource(int inSampleSize, int imageRes) {
        Logger.debug("压缩logo图片");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // options.inJustDecodeBounds表示解析方法BitmapFactory.decodeResource是否返回Bitmap对象
        // options.inSampleSize表示缩放大小，inJustDecodeBounds=true的情况下，设置inSampleSize
        // 在下次调用BitmapFactory.decode解析方法生效
        options.inSampleSize = inSampleSize;

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageRes, options);
        return bitmap;
    }

    /**
     * Tries the cached image under the channel key first. On a miss it decodes launch_logo at full
     * size and caches it under that key for the next launch.
     */
    public void showDefaultLogo() {

        ImageView launchImageView = (ImageView) findViewById(R.id.launch_default_logo);

        try {
            Logger.debug(launchUrlKey);
            Bitmap bitmap = imageCache.get(launchUrlKey);

            if (bitmap == null) {
                bitmap = decodeSampledResource(1, R.drawable.launch_logo);
                if (bitmap != null) {
                    imageCache.put(launchUrlKey, bitmap);
                }
            }

            launchImageView.setImageBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            Logger.error(e.getMessage());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        // Posted outside the try so the screen still leaves after 2 seconds when the image fails
        // to load.
        handler.sendEmptyMessageDelayed(CLOSE_LAUNCH_ANIMATOR, 2000);
    }

    /**
     * Picks a mode from the saved "oldtype": 1 pans the stored image, 2 shows a slide show with
     * timed page turns, 3 shows a slide show the user pages through, 4 shows the zoom sequence,
     * and 5 shows a static image with a countdown. Any other value pans the default image.
     */
    public void loadLaunchByType() {
        int launchOldType = LaunchPrefs.getLaunchInteger(this, "oldtype");
        switch (launchOldType) {
            case 1:
                Set<String> urlList = LaunchPrefs.getLaunchStringSet(this, "oldurl");
                if (urlList == null || urlList.size() < 1) //解析失败或不存在
                    startScrollLaunch((String) null);
                else {
                    // Only the first element produced by the set's iterator is used.
                    String bgUrl = urlList.toArray()[0].toString();

                    startScrollLaunch(bgUrl);
                }
                break;

            case 3:
                List<Bitmap> bitmaps2 = loadOldBitmaps();
                showSlideImages(bitmaps2);
                break;

            case 4:
                List<Bitmap> bitmaps3 = loadOldBitmaps();
                showGradientImages(bitmaps3);
                break;

            case 5:

                Set<String> urlnotanim = LaunchPrefs.getLaunchStringSet(this, "oldurl");
                if (urlnotanim == null || urlnotanim.size() < 1) //解析失败或不存在
                    startScrollLaunch((String) null);
                else {
                    String bgUrl = urlnotanim.toArray()[0].toString();
                    // The file name is the URL's hashCode plus ".png" under getCacheDirPath, the
                    // same naming used by loadCachedBitmap and promoteNewLaunchCache; a negative
                    // hash gives a name such as "-123.png".
                    File imageFile = new File(getCacheDirPath() + "/" + bgUrl.hashCode() + ".png");
                    boolean imageExist = imageFile.exists();

                    // Static mode is shown only when the image file is present; otherwise it falls
                    // back to panning the default image.
                    if (imageExist) {
                        showStaticLaunch(bgUrl);
                    } else {
                        startScrollLaunch((String) null);
                    }
                }

                break;

            case 2:
                List<Bitmap> bitmaps4 = loadOldBitmaps();
                showLaunchImages(bitmaps4);
                break;

            default:
                startScrollLaunch((String) null);
                break;
        }
    }

    //静态页面逻辑
    public void showStaticLaunch(String imagePath) {
        showStaticImage(imagePath);
    }

    private void showStaticImage(String imagePath) {

        // A ViewStub can be inflated only once, and each mode inflates its own stub, so one
        // instance shows exactly one mode.
        ViewStub viewStub = (ViewStub) findViewById(R.id.rv_viewStub_notAnim);
        viewStub.inflate();

        ImageView notAnimImage = (ImageView) findViewById(R.id.rv_notAnim_imv);
        Bitmap bitmap = loadCachedBitmap(imagePath);
        notAnimImage.setImageBitmap(bitmap);
        jumpTimeText = (TextView) findViewById(R.id.rv_notAnim_timeTV);
        jumpTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending close and countdown so the timer does not run enterHome a
                // second time after the click.
                handler.removeMessages(CLOSE_LAUNCH_ANIMATOR);
                handler.removeMessages(AUTO_FRESH_JUMP_TEXT);
                enterHome();
            }
        });
        updateJumpText(); //初始化剩余时间
        // With countdownSeconds at 3, this closes after 3000 ms, the same moment the countdown
        // text reaches 0.
        handler.sendEmptyMessageDelayed(CLOSE_LAUNCH_ANIMATOR, countdownSeconds * 1000); //进入首页
        handler.sendEmptyMessageDelayed(AUTO_FRESH_JUMP_TEXT, 1000); //设置倒计时
    }

    /**
     * Decodes the file named by the key's hash at half width and half height. It returns null when
     * the file is missing, the decode fails, or memory runs out.
     */
    private Bitmap loadCachedBitmap(String imageKey) {
        Bitmap bitmap = null;
        String cacheDirPath = getCacheDirPath();
        // String.hashCode is defined by the language, so the same URL maps to the same file name
        // on every run.
        String imageOnsDisk = cacheDirPath + "/" + imageKey.hashCode() + ".png";

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = false;
            opts.inSampleSize = 2;
            opts.inPreferredConfig = null;
            opts.inPurgeable = true;
            opts.inInputShareable = true;

            bitmap = BitmapFactory.decodeFile(imageOnsDisk, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Logger.debug("内存溢出");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //滑动页面逻辑
    public void showSlideImages(List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.size() < 1)
            startScrollLaunch((String) null);
        else {
            inflateSlide();
            setupSlide(slideViewPager, bitmaps);
        }
    }

    //渐变页面逻辑
    public void showGradientImages(List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.size() < 1)
            startScrollLaunch((String) null);
        else
            inflateGradient(bitmaps);
    }

    //单张滚动页面逻辑
    public void startScrollLaunch(String bgUrl) {
        // The order matters: initLayout inflates the stub and sets screenWidth and bgImage, which
        // both following calls use.
        initLayout();
        showScrollImage(bgUrl);
        startScrollAnimation();
    }

    /**
     * The image and its container are made 1.5 times the screen width so the animation can shift
     * them left by half a width without exposing an edge. On a 1080-pixel screen they are 1620
     * wide and end at x = -540.
     */
    public void initLayout() {
        ViewStub vs = (ViewStub) findViewById(R.id.rv_viewStub_side_slip);
        vs.inflate();
        screenWidth = (Integer) DisplaySize.getScreenSize(this).first;
        bgImage = (ImageView) findViewById(R.id.imv_launch_bg);
        launchLayout = (FrameLayout) findViewById(R.id.rv_launch);
        bgLayout = (RelativeLayout) findViewById(R.id.rv_launch_bg);

        FrameLayout.LayoutParams bglp = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        bgLayout.setLayoutParams(bglp);
        bgLayout.setBackgroundColor(Color.parseColor("#73000000")); //遮罩层
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (screenWidth * 1.5), FrameLayout.LayoutParams.MATCH_PARENT);
        launchLayout.setLayoutParams(lp);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams((int) (screenWidth * 1.5), FrameLayout.LayoutParams.MATCH_PARENT);
        bgImage.setLayoutParams(lp2);
    }

    /**
     * Moves bgImage's x linearly from 0 to minus half the screen width over 2 seconds. The close
     * is posted with the same delay, so navigation happens as the pan ends.
     */
    public void startScrollAnimation() {
        scrollAnimator = ValueAnimator.ofFloat(0,
                -(int) (screenWidth * 0.5));
        scrollAnimator.setDuration(2 * 1000);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float animatedValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (float) animation.getAnimatedValue();
                bgImage.setX(animatedValue);
            }
        });

        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.start();
        handler.sendEmptyMessageDelayed(CLOSE_LAUNCH_ANIMATOR, 2 * 1000);
    }

    /**
     * Lookup order is the cache by URL, then the hashed file on disk, then the cache under the
     * default key, then the logo resource decoded at half size. That last result is cached under
     * the default key for next time. Errors are only logged, which leaves the background unset.
     */
    public void showScrollImage(String imagePath) {
        try {
            Bitmap bitmap;

            if (!StringUtils.isEmpty(imagePath)) {
                bitmap = imageCache.get(imagePath);
                if (bitmap == null) {
                    bitmap = loadCachedBitmap(imagePath);
                    if (bitmap != null) {
                        imageCache.put(imagePath, bitmap);
                    }
                }
                Logger.debug("单张滚动，网络图片", bitmap, imagePath);

                if (bitmap == null) {
                    bitmap = imageCache.get(launchDefaultUrlKey);
                }

            } else {
                bitmap = imageCache.get(launchDefaultUrlKey);
            }

            Logger.debug("单张滚动，yCacheUtils缓存", bitmap);

            if (bitmap == null) {
                bitmap = decodeSampledResource(2, R.drawable.logo);
                if (bitmap != null) {
                    imageCache.put(launchDefaultUrlKey, bitmap);
                }
            }

            BitmapDrawable drawable = new BitmapDrawable(bitmap);

            // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                bgImage.setBackground(drawable);
                Logger.debug("单张滚动， 设置压缩后的图片,系统api16");
            } else {
                bgImage.setBackgroundDrawable(drawable);
                Logger.debug("单张滚动，设置压缩后的图片,系统api小于16");
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Logger.debug("单张滚动，设置launch页图片内存溢出");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for type 2: the slide show plus timed automatic page turns.
     */
    public void showLaunchImages(List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.size() < 1)
            startScrollLaunch((String) null);
        else {
            showSlideImages(bitmaps);
            scheduleSlide(bitmaps);
        }
    }

    //静态多图逻辑
    public void scheduleSlide(List<Bitmap> bitmaps) {
        // Posts one page turn per image, at 1500, 3000, 4500 ms and so on. With 3 images the 4500
        // ms turn is ignored by the handler's last-page check, and the close also fires at 4500
        // ms.
        slideCount = bitmaps.size();
        for (int i = 0; i < slideCount; i++) {
            handler.sendEmptyMessageDelayed(SLIDE_VIEWPAGER, (i + 1) * slideDelay);
        }

        handler.sendEmptyMessageDelayed(CLOSE_LAUNCH_ANIMATOR, slideDelay * slideCount);
    }

    public void inflateSlide() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.rv_viewStub_slide);
        viewStub.inflate();

        indicatorLayout = (LinearLayout) findViewById(R.id.rv_slide_linearlayout);
        slideViewPager = (MyViewPager) findViewById(R.id.rv_slide_viewpage);
    }

    /**
     * Stores the list in gradientBitmaps before animating, because the handler reads images from
     * that field by index.
     */
    public void inflateGradient(List<Bitmap> bitmaps) {
        ViewStub viewStub = (ViewStub) findViewById(R.id.rv_viewStub_gradient);
        viewStub.inflate();

        gradientImage = (ImageView) findViewById(R.id.rv_gradient_imv);
        gradientBitmaps = bitmaps;
        animateGradient(gradientImage, bitmaps);
    }

    /**
     * Shows and zooms the first image at once, swaps in image i at i times gradientDuration, and
     * closes after all of them. With 3 images, swaps happen at 1800 and 3600 ms and the close at
     * 5400 ms.
     */
    public void animateGradient(View target, List<Bitmap> bitmaps) {
        gradientImage.setImageBitmap(bitmaps.get(0));

        gradientAnimator = ObjectAnimator// 逐渐放大
                .ofPropertyValuesHolder(
                        target,
                        PropertyValuesHolder.ofFloat("alpha", 2f, 2f),
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f))
                .setDuration(gradientDuration);
        gradientAnimator.start();

        for (int i = 1; i < bitmaps.size(); i++) {
            Message msg = new Message();
            msg.what = GRADIENT_IMAGE;
            Bundle bundle = new Bundle();
            bundle.putInt("gradient", i);
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, i * gradientDuration);
        }

        handler.sendEmptyMessageDelayed(CLOSE_LAUNCH_ANIMATOR, gradientDuration * bitmaps.size());
    }

    /**
     * Returns a path on external storage when it is mounted, otherwise under the app's cache
     * directory; the directory is not created here.
     */
    public String getCacheDirPath() {
        String IMAGE_FILE_LOCATION = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 外部储存可用
            IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory().getPath() + "/NShowCache/download";
        } else {
            // 外部储存不可用，使用内部存储
            File cacheDir = getCacheDir();
            IMAGE_FILE_LOCATION = cacheDir.getPath() + "/NShowCache/download";
        }
        return IMAGE_FILE_LOCATION;
    }

    /**
     * Builds one indicator dot and one page per bitmap in the same order, so dot i matches page i;
     * the first dot starts orange.
     */
    public void setupSlide(MyViewPager viewPage, List<Bitmap> bitmaps) {
        slideViews = new ArrayList<View>();

        for (int i = 0; i < bitmaps.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(15, 15);
            llParams.setMargins(5, 5, 5, 5);
            imageView.setLayoutParams(llParams);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.orange_oval_bg);
            } else {
                imageView.setBackgroundResource(R.drawable.gary_oval_bg);
            }
            indicatorLayout.addView(imageView);

            ImageView viewImage = new ImageView(this);
            viewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewImage.setAdjustViewBounds(true);
            viewImage.setImageBitmap(bitmaps.get(i));
            slideViews.add(viewImage);
            Logger.debugTag("xxx", i);
        }
        // Each page's view serves as its own key, so isViewFromObject is a plain identity check.
        viewPage.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(slideViews.get(position));
            }

            @Override
            public int getCount() {
                return slideViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(slideViews.get(position));
                return slideViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
        viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    if (i == position) {
                        indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.orange_oval_bg);
                    } else {
                        indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.gary_oval_bg);
                    }
                }

                // On the last page, type 3 schedules the close 1.5 seconds later, and a click on
                // that page runs handleOldJump unless the type is 2. Selecting the page again
                // replaces the previous listener.
                if (position == indicatorLayout.getChildCount() - 1) {
                    final Integer oldType = LaunchPrefs.getLaunchInteger(LaunchActivity.this, "oldtype");

                    if (oldType == 3) {
                        handler.sendEmptyMessageDelayed(CLOSE_LAUNCH_ANIMATOR, 1500);
                    }

                    slideViews.get(position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (oldType != 2)
                                handleOldJump();
                        }
                    }); //给最后一页添加点击跳转事件
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 更新剩余跳过倒计时文本
     */
    private void updateJumpText() {
        try {
            // Fills the resource format string with the remaining seconds. jumpTimeText is set
            // only in static mode, so any exception here is caught and logged.
            jumpTimeText.setText(String.format(getString(R.string.launch_jump_timeText), String.valueOf(countdownSeconds)));
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    //  进入首页
    public void enterHome() {
        Logger.debug("进入主页");
        if (getApplicationContext() != null && getResources() != null) {
            // 判断是否登录
            boolean loginStatus = MemberPrefs.getInstance(this).getIfUserLogin();
            // 如果没有登录， 加载登录页面
            if (loginStatus) {
                goToMain();
            } else {
                Intent intent = new Intent();
                intent.setClass(this, ForceLaunchActivity.class);
                startActivity(intent);

                unregisterActivity();
            }
        }
    }

    /**
     * Passes the page count and anchor list to the main screen and starts TimerUpdateService with
     * the same list before unregistering.
     */
    private void goToMain() {
        Intent intent = new Intent();
        intent.setExtrasClassLoader(Anchorinfo.class.getClassLoader());
        intent.setClass(this, MainActivity.class);
        intent.putExtra("allMaxPage", maxPage);
        intent.putParcelableArrayListExtra("allAnchorList", (ArrayList<? extends Parcelable>) anchorList);
        startActivity(intent);
        startTimerService();
        unregisterActivity();
    }

    private void startTimerService() {
        Intent countScheduleIntent = new Intent(LaunchActivity.this, TimerUpdateService.class);
        countScheduleIntent.setExtrasClassLoader(Anchorinfo.class.getClassLoader());
        countScheduleIntent.putParcelableArrayListExtra("anchorInfo", (ArrayList<? extends Parcelable>) anchorList);
        startService(countScheduleIntent);
    }

    /**
     * 跳转直播间， WebView或其他页面
     */
    private void handleOldJump() {
        int launchOldJumpType = LaunchPrefs.getLaunchInt(this, "oldjumptype");
        String launchOldJumpTarget = LaunchPrefs.getLaunchString(this, "oldjumptarget");

        // Cancels the timed close so the timer does not navigate a second time after this jump.
        handler.removeMessages(CLOSE_LAUNCH_ANIMATOR);

        switch (launchOldJumpType) {

            case 0:
                enterHome();
                break;

            case 1:
                if (StringUtils.isEmpty(launchOldJumpTarget)) {
                    enterHome();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, RandomWebviewActivity.class);
                    intent.putExtra("allMaxPage", maxPage);
                    intent.putParcelableArrayListExtra("allAnchorList", (ArrayList<? extends Parcelable>) anchorList);
                    intent.setExtrasClassLoader(Anchorinfo.class.getClassLoader());
                    intent.putExtra("url", launchOldJumpTarget);
                    startActivity(intent);
                    startTimerService();
                    unregisterActivity();
                }
                break;

            case 2:
                // The parsed object's fields are copied one by one into extras for the live-room
                // screen.
                Anchorinfo anchorinfo = (Anchorinfo) JsonUtil.parseJSonObjectNotShortName(Anchorinfo.class, launchOldJumpTarget);
                if (anchorinfo == null || StringUtils.isEmpty(anchorinfo.getRoomId())) {
                    enterHome();
                } else {
                    Intent intent1 = new Intent(LaunchActivity.this, RandomLiveActivity.class);
                    intent1.putExtra("roomId", anchorinfo.getRoomId());
                    intent1.putExtra("targetId", anchorinfo.getUserId());
                    intent1.putExtra("isAttention", anchorinfo.getAttention());
                    intent1.putExtra("attentionCount", anchorinfo.getAttentionCount());
                    intent1.putExtra("avatar", anchorinfo.getIcon());

                    intent1.putExtra("nikename", anchorinfo.getNickName());
                    intent1.putExtra("targetUserlevel", anchorinfo.getUserLevel());
                    intent1.putExtra("targetAnchorlevel", anchorinfo.getAnchorLevel());

                    intent1.putExtra("allMaxPage", maxPage);
                    intent1.putParcelableArrayListExtra("allAnchorList", (ArrayList<? extends Parcelable>) anchorList);
                    intent1.setExtrasClassLoader(Anchorinfo.class.getClassLoader());

                    startActivity(intent1);
                    startTimerService();
                    unregisterActivity();
                }
                break;
        }
    }

    /**
     * Returns false and changes nothing when the "new" set is missing, any URL in it is empty, or
     * any of its image files is absent. Only when every file is on disk does it copy the four
     * "new" values onto the "old" keys. An empty set passes the loop and is promoted.
     */
    public boolean promoteNewLaunchCache() {

        Set<String> urlList = LaunchPrefs.getLaunchStringSet(this, "newurl");

        if (urlList == null)
            return false;

        boolean urlExist;

        for (String url : urlList) {

            if (StringUtils.isEmpty(url))
                return false;

            File imageFile = new File(getCacheDirPath() + "/" + url.hashCode() + ".png");
            urlExist = imageFile.exists();

            if (!urlExist)
                return false;
        }

        LaunchPrefs.putLaunchStringSet(this, "oldurl", LaunchPrefs.getLaunchStringSet(this, "newurl"));
        LaunchPrefs.putLaunchInteger(this, "oldtype", LaunchPrefs.getLaunchInteger(this, "newtype"));
        LaunchPrefs.putLaunchInt(this, "oldjumptype", LaunchPrefs.getLaunchInteger(this, "newjumptype").intValue());
        LaunchPrefs.putLaunchString(this, "oldjumptarget", LaunchPrefs.getLaunchString(this, "newjumptarget"));

        return true;
    }

    /**
     * Skips empty URLs and failed decodes. It returns null rather than an empty list, so callers'
     * null-or-empty checks cover both cases.
     */
    public List<Bitmap> loadOldBitmaps() {
        Set<String> urlList = LaunchPrefs.getLaunchStringSet(this, "oldurl");

        if (urlList == null)
            return null;

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        Iterator<String> urlIterator = urlList.iterator();
        String url;
        Bitmap bitmap;

        while (urlIterator.hasNext()) {
            url = urlIterator.next();
            if (StringUtils.isEmpty(url))
                continue;

            // The check for a recycled bitmap is needed because onDestroy recycles
            // gradientBitmaps, and those are the same Bitmap objects held in imageCache.
            if (imageCache.get(url) == null || imageCache.get(url).isRecycled()) {
                bitmap = loadCachedBitmap(url);
                if (bitmap != null) {
                    imageCache.put(url, bitmap);
                }
                Logger.debug("网络图片,无缓存", bitmap);
            } else {
                bitmap = imageCache.get(url);
                Logger.debug("网络图片,有缓存", bitmap);
            }

            if (bitmap != null)
                bitmaps.add(bitmap);
        }

        return bitmaps.size() < 1 ? null : bitmaps;
    }

    /**
     * Drops every pending message so no delayed step runs after destruction, then recycles the
     * zoom images. If onCreate finished early, handler is null and the resulting exception is
     * caught and logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        anchorList = null;
        if (launchManager != null)
            launchManager.clearPendingMessages();
        try {
            handler.removeMessages(CLOSE_LAUNCH_ANIMATOR);
            handler.removeMessages(GRADIENT_IMAGE);
            handler.removeMessages(SLIDE_VIEWPAGER);
            handler.removeMessages(AUTO_FRESH_JUMP_TEXT);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Logger.errorTag(handler, e.getMessage());
        }

        try {
            if (gradientBitmaps != null) {
                // Recycling frees the pixel memory; later use of these cached objects depends on
                // the isRecycled check in loadOldBitmaps.
                for (Bitmap b : gradientBitmaps) {
                    if (b != null && !b.isRecycled())
                        b.recycle();
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Back disconnects the socket and exits the application, then still passes the key on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SocketManager.getInstance(getApplicationContext()).disconnect();
            exitApplication();
        }
        return super.onKeyDown(keyCode, event);
    }

}
