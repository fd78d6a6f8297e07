/*
 * Sets the status bar to the public_orange colour for activities that host fragments.
 */
package com.cn.melritia.custom;

import com.ymts.wwzb.R;

/**
 * 含Fragment的界面的基类
 */
public class YFragmentActivity extends YActivity {

    /**
     * 设置状态栏颜色
     */
    public void initStatusBar() {
        setSystemBar(getResources().getColor(R.color.public_orange));
    }
}
