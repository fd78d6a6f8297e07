/*
 * Builds one AnimatorSet for a view without starting it. The set first pulses the view to 1.2
 * times its size and back in 200 ms, then spins it about the Y axis in 1500 ms, for about 1.7 s in
 * all.
 */
package com.cn.jalletor.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 打开红包的按钮动画
 */
public class RedPacketAnimator {

    /**
     * 先放大，再绕 Y 轴翻转三圈（第二段的开始、结束即“开始打开”“打开完成”）
     */
    public static AnimatorSet createOpenAnimator(View view) {
        AnimatorSet scale = new AnimatorSet();
        scale.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f));
        scale.setDuration(200);
        // 1080 degrees is three whole turns, so the view ends facing front.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotationY", 0f, 1080f);
        rotate.setDuration(1500);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(scale, rotate);
        return set;
    }
}
