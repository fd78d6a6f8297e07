/*
 * Base support Fragment that gives subclasses toast helpers, raw-resource bitmap loading, shared
 * image-loader options, a fading progress view and Umeng page tracking. onCreate builds
 * defaultOptions. onResume and onPause bracket an Umeng page named after the runtime class.
 * onDestroyView calls the cancelRequest hook, cancels toasts and drops the progress view. A
 * subclass must call initProgressBar with its root view before showProgress has any effect, and
 * can override cancelRequest and onRefreshViewComplete.
 */
package com.cn.melritia.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cn.display.Logger;
import com.cn.util.ToastUtil;
import com.cn.melritia.manager.upload.MainHandler;
import com.cn.melritia.util.BitmapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

@SuppressLint("NewApi")
public class YFragmentV4 extends Fragment {
    /**
     * 图片默认加载选项
     */
    public DisplayImageOptions defaultOptions;
    /**
     * 进度
     */
    private View progressBar;


    /***
     * 显示吐司
     *
     * @param text
     */
    protected void showToast(int text) {
        // Exceptions are swallowed, such as the IllegalStateException getResources throws when the
        // fragment is detached.
        try {
            ToastUtil.show(getActivity(), getResources().getString(text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initProgressBar(View view) {
        // Stays null if the layout has no R.id.mProgressBar; showProgress then does nothing.
        progressBar = view.findViewById(R.id.mProgressBar);
    }

    protected void showToast(String text) {
        // Unlike the int overload, this has no try/catch.
        ToastUtil.show(getActivity(), text);
    }

    /**
     * 取消请求，由子类实现
     */
    public void cancelRequest() {
    }

    /**
     * 获取图片资源
     *
     * @param id
     * @return
     */
    public Bitmap getResBitmap(int id) {
        // Returns null if decoding fails; OutOfMemoryError is an Error, not an Exception, so it
        // needs its own catch.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtil.readBitmap(getResources().openRawResource(id));
        } catch (OutOfMemoryError e) {
            Logger.error(e.getMessage());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return bitmap;
    }

    /**
     * 获取图片资源
     *
     * @param id
     * @return
     */
    public Bitmap getResBitmap(int id, int inSampleSize) {
        // Same null-on-failure rule as the single-argument version; inSampleSize is passed
        // unchanged to BitmapUtil.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtil.readBitmap(getResources().openRawResource(id), inSampleSize);
        } catch (OutOfMemoryError e) {
            Logger.error(e.getMessage());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return bitmap;
    }

    public View getmProgressBar() {
        return progressBar;
    }

    /***
     * 初始图片默认加载对象
     */
    public void initDefaultOptions() {
        // All three states show the same placeholder. RGB_565 stores 2 bytes per pixel with no
        // alpha, and images are cached in memory and on disk.
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_default_image)
                .showImageForEmptyUri(R.drawable.load_default_image)
                .showImageOnFail(R.drawable.load_default_image).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDefaultOptions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The hook runs before progressBar is cleared, so subclasses can still stop work tied to
        // the view.
        cancelRequest();
        ToastUtil.cancel();
        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBar = null;
        }
    }

    /**
     * 在友盟添加Fragment数据统计
     */
    @Override
    public void onPause() {
        super.onPause();
        // Uses the runtime subclass name, the same key passed to onPageStart.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }


    /**
     * 主面板上滑加载更多，在主线程中调用UI方法 onRefreshViewComplete()
     */
    public void onPullUpToRefresh2Main() {
        // Posting through MainHandler runs onRefreshViewComplete on the main thread, whatever
        // thread calls this.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onRefreshViewComplete();
            }
        });
    }

    /**
     * 刷新完成
     */
    public void onRefreshViewComplete() {

    }


    /**
     * 在友盟添加Fragment数据统计
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    /**
     * 控制进度视图的显示和隐藏
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        try {
            // Returns early when there is no progress view or the fragment is not attached, since
            // getResources needs a host.
            if (progressBar == null || getHost() == null || getActivity() == null||getResources()==null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which
                // allow
                // for very easy animations. If available, use these APIs to
                // fade-in
                // the progress spinner.
                int shortAnimTime = getResources().getInteger(
                        android.R.integer.config_shortAnimTime);

                // Visibility is set before the fade and again in the end listener; the null check
                // covers onDestroyView clearing the field mid-animation.
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                progressBar.animate().setDuration(shortAnimTime)
                        .alpha(show ? 1 : 0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (progressBar != null)
                                    progressBar.setVisibility(show ? View.VISIBLE
                                            : View.GONE);
                            }
                        });
            } else {
                // The ViewPropertyAnimator APIs are not available, so simply
                // show
                // and hide the relevant UI components.
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }
}
