// Stands in for the maker's library class com.cn.nineshowslibrary.adapter.BaseListAdapter (not available); written from its callers.
package com.cn.nineshowslibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items that all use one row layout. Rows are held by ViewHolder;
 * subclasses fill a row in convert.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /** The context given to the constructor; subclasses use it while filling rows. */
    protected final Context context;
    private List<T> items;
    private final int layoutId;

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        // A null list is kept as an empty one.
        this.items = items == null ? new ArrayList<T>() : items;
        this.layoutId = layoutId;
    }

    /** Fills the row held by holder with item. */
    public abstract void convert(ViewHolder holder, T item);

    /** Shows the given list from now on (a null list shows nothing) and redraws. */
    public void setData(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The holder of the row at position, reusing convertView when it was made from the same layout. */
    protected ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = getViewHolder(position, convertView, parent);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
