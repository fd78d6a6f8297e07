/*
 * Base activity for the app's screens. onCreate tints the status bar and builds defaultOptions.
 * Subclasses then call registerActivity to join the application's activity list, bindBackButton to
 * wire the back view, and initProgressView before showProgress. A click on the back view and
 * unregisterActivity remove the screen from that list and finish it; onDestroy removes it again
 * and calls cancelRequest. Empty hooks (cancelRequest, onRefreshViewComplete, dispatchTouch) let
 * subclasses react to destruction, to the end of loading and to every touch.
 */
package com.cn.melritia.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.manager.upload.MainHandler;
import com.cn.melritia.util.BitmapUtil;
import com.cn.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

/**
 * 所有界面的基类：登记到Application的界面列表，返回键、进度视图、吐司、图片默认加载选项
 */
public class YActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * 图片默认加载选项
     */
    public DisplayImageOptions defaultOptions;
    /**
     * 进度
     */
    public View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBar(getResources().getColor(R.color.public_orange));
        initDefaultOptions();
    }

    /**
     * 设置系统状态栏颜色，子类可覆盖
     */
    public void setSystemBar(int color) {
        // setStatusBarColor exists only from API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /***
     * 初始图片默认加载对象
     */
    public void initDefaultOptions() {
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_default_image)
                .showImageForEmptyUri(R.drawable.load_default_image)
                .showImageOnFail(R.drawable.load_default_image).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 登记到Application的界面列表
     */
    public void registerActivity() {
        // onCreate does not call this; each subclass calls it itself after setContentView.
        MelritiaApplication.getInstance().addActivity(this);
    }

    /**
     * 从界面列表移除并关闭界面
     */
    public void unregisterActivity() {
        MelritiaApplication.getInstance().removeActivity(this);
        finish();
    }

    /**
     * 退出程序
     */
    public void exitApplication() {
        MelritiaApplication.getInstance().exitApp();
    }

    /**
     * 绑定返回按钮，子类在此查找其它视图
     */
    protected void bindBackButton() {
        // The back view is optional; a screen without one simply gets no listener. Subclasses that
        // override this call super to keep the back view wired.
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    /**
     * 返回按钮关闭界面，子类处理其它点击
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            unregisterActivity();
        }
    }

    /**
     * 取消请求，由子类实现
     */
    public void cancelRequest() {
    }

    protected void initProgressView() {
        // This must run after setContentView. Until it does, progressView is null and showProgress
        // does nothing.
        progressView = findViewById(R.id.mProgressBar);
    }

    /**
     * 控制进度视图的显示和隐藏
     */
    public void showProgress(final boolean show) {
        if (progressView == null) {
            return;
        }
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is set at once and again when the alpha animation ends. The end listener
        // applies the show value captured by this call.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (progressView != null)
                            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * 设置标题栏文字
     */
    public void setTitleText(String title) {
        TextView titleView = (TextView) findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showToast(String text) {
        ToastUtil.show(this, text);
    }

    public void showToastByResId(int resId) {
        ToastUtil.show(this, getResources().getString(resId));
    }

    /**
     * 获取图片资源
     */
    public Bitmap getResBitmap(int id) {
        Bitmap bitmap = null;
        try {
            // Returns null after an OutOfMemoryError or any other error, which is only logged.
            bitmap = BitmapUtil.readBitmap(getResources().openRawResource(id));
        } catch (OutOfMemoryError e) {
            Logger.error(e.getMessage());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return bitmap;
    }

    /**
     * 上拉加载没有更多数据时，在主线程中调用 onRefreshViewComplete()
     */
    public void onPullUpToRefresh2Main() {
        // Posting lets this be called from any thread; onRefreshViewComplete then runs later on
        // the main thread.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onRefreshViewComplete();
            }
        });
    }

    /**
     * 刷新完成，由子类结束刷新控件的状态
     */
    public void onRefreshViewComplete() {
    }

    /**
     * 界面收到的每个触摸事件先交给此方法，子类可覆盖
     */
    public void dispatchTouch(MotionEvent ev) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The hook runs first and cannot stop the event from reaching the normal dispatch.
        dispatchTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is keyed by the class name: started in onResume and ended in onPause.
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal is repeated here so a screen closed without unregisterActivity also leaves the
        // list.
        cancelRequest();
        MelritiaApplication.getInstance().removeActivity(this);
    }
}
