/*
 * Mutable public holder for one share's texts, links and in-memory Bitmap, with no logic.
 */
package com.cn.garvelio.entity;

import android.graphics.Bitmap;

/**
 * <p>
 * 定义分享内容实体
 * <p>
 */
public class ShareContent {
    public String title;
    public String description;
    public String url;
    public String imageUrl;
    public String extra;
    public Bitmap bitmap;
}
