/*
 * Value for one entry of the share panel, holding its type code, icon resource id and label, which
 * are set once in the constructor and only read afterwards.
 */
package com.cn.garvelio.entity;

/**
 * 分享面板中的一项：分享类型、图标和名称
 */
public class ShareItem {

    // 1微信 2朋友圈 3QQ 4QQ空间 5微博
    private int type;
    private int iconResId;
    private String title;

    public ShareItem(int type, int iconResId, String title) {
        this.type = type;
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }
}
