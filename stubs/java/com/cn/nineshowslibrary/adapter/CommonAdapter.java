// Stands in for the maker's library class com.cn.nineshowslibrary.adapter.CommonAdapter (not available); written from its callers.
package com.cn.nineshowslibrary.adapter;

import android.content.Context;

import java.util.List;

/**
 * Single-layout list adapter, the base the app extends for its own adapters; it works as
 * BaseListAdapter does (rows filled in convert).
 */
public abstract class CommonAdapter<T> extends BaseListAdapter<T> {

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        super(context, items, layoutId);
    }
}
