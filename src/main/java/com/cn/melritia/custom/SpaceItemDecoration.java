/*
 * Insets every RecyclerView item by 5 dp on all sides, converted to pixels once, so neighbouring
 * items sit 10 dp apart and edge items 5 dp from the edge.
 */
package com.cn.melritia.custom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn.nineshowslibrary.util.CollectionUtil;

/**
 * 网格列表（座驾、守护）每一项四周留出相同的间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(Context context) {
        space = CollectionUtil.dip2px(context, 5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
