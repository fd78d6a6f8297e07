/*
 * Calls onLoadMore when scrolling stops with the last adapter item on screen. onScrolled keeps
 * lastVisibleItemPosition current for linear, grid and staggered layouts. onScrollStateChanged
 * compares it with the item count each time the state changes to idle.
 */
package com.cn.melritia.custom;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView滚动监听：滚动停止时最后一项已经可见，则回调onLoadMore加载下一页
 */
public abstract class OnRcvScrollListener extends RecyclerView.OnScrollListener {

    /** 最后一个可见项的位置 */
    private int lastVisibleItemPosition;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager也是LinearLayoutManager
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span; the largest of them is the last
            // item on screen.
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = positions.length > 0 ? positions[0] : 0;
            for (int p : positions) {
                if (p > max) {
                    max = p;
                }
            }
            lastVisibleItemPosition = max;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Example: with 20 items and last visible position 19, 19 >= 19, so onLoadMore runs. With
        // no children on screen it is never called. Other layout managers never update the
        // position, so it keeps its previous value.
        if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisibleItemPosition >= totalItemCount - 1) {
            onLoadMore();
        }
    }

    /**
     * 滚动到最后一项时调用
     */
    public abstract void onLoadMore();
}
