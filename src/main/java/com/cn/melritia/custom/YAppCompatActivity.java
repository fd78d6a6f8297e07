package com.cn.melritia.custom;

/**
 * 图片查看等界面的基类
 */
public class YAppCompatActivity extends YFragmentActivity {
}
