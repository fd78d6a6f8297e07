// Stands in for the maker's library class com.cn.nineshowslibrary.adapter.MultiLayoutAdapter (not available); written from its callers.
package com.cn.nineshowslibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * List adapter whose rows use one of several layouts. getLayoutIndex picks, for each position, the
 * index into the layout array; that index is also the row's view type.
 */
public abstract class MultiLayoutAdapter<T> extends BaseListAdapter<T> {

    private final int[] layoutIds;

    public MultiLayoutAdapter(Context context, List<T> items, int[] layoutIds) {
        super(context, items, layoutIds[0]);
        this.layoutIds = layoutIds;
    }

    /** Index into the layout array of the layout used by the row at position. */
    public abstract int getLayoutIndex(int position);

    @Override
    public int getViewTypeCount() {
        return layoutIds.length;
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutIndex(position);
    }

    @Override
    protected ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, layoutIds[getItemViewType(position)], position);
    }
}
