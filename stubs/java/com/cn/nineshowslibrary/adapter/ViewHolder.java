// Stands in for the maker's library class com.cn.nineshowslibrary.adapter.ViewHolder (not available); written from its callers.
package com.cn.nineshowslibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Holder of one list row: inflates the row layout once, keeps itself as the row's tag and caches
 * the child views by id. The setters look the child up and return the holder, so calls chain.
 */
public class ViewHolder {

    private final View convertView;
    private final int layoutId;
    private final SparseArray<View> views = new SparseArray<View>();
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.layoutId = layoutId;
        this.position = position;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    /**
     * Reuses the holder kept on convertView when that row was inflated from the same layout,
     * otherwise inflates a new row. The position is updated either way.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.layoutId == layoutId) {
                holder.position = position;
                return holder;
            }
        }
        return new ViewHolder(context, parent, layoutId, position);
    }

    public View getConvertView() {
        return convertView;
    }

    /** Adapter position of the item this row shows now. */
    public int getPosition() {
        return position;
    }

    /** The child with the given id (null if the row has none), cached after the first lookup. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /** color is an ARGB value. */
    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /** color is a colour string such as "#FFFFFF". */
    public ViewHolder setTextColor(int viewId, String color) {
        return setTextColor(viewId, Color.parseColor(color));
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /** resId is a drawable or colour resource used as the view's background. */
    public ViewHolder setBackgroundRes(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setBackground(int viewId, Drawable drawable) {
        getView(viewId).setBackgroundDrawable(drawable);
        return this;
    }

    /** Puts the drawable at the left of the TextView's text, at its own size. */
    public ViewHolder setDrawable(int viewId, Drawable drawable) {
        TextView view = getView(viewId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] old = view.getCompoundDrawables();
        view.setCompoundDrawables(drawable, old[1], old[2], old[3]);
        return this;
    }

    /** Loads the image at url into the ImageView through the given loader. */
    public ViewHolder displayImage(int viewId, String url, DisplayImageOptions options, ImageLoader imageLoader) {
        ImageView view = getView(viewId);
        imageLoader.displayImage(url, view, options);
        return this;
    }

    /** As displayImage, reporting the load to listener. */
    public ViewHolder displayImage(int viewId, String url, DisplayImageOptions options, ImageLoader imageLoader,
                                   ImageLoadingListener listener) {
        ImageView view = getView(viewId);
        imageLoader.displayImage(url, view, options, listener);
        return this;
    }

    /**
     * Shows the ImageView and loads url into it when show is true; hides it (GONE) and loads
     * nothing when show is false.
     */
    public ViewHolder loadImage(int viewId, String url, DisplayImageOptions options, ImageLoader imageLoader, boolean show) {
        ImageView view = getView(viewId);
        if (show) {
            view.setVisibility(View.VISIBLE);
            imageLoader.displayImage(url, view, options);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    /** Shows the TextView with name when show is true; hides it (GONE) when show is false. */
    public ViewHolder setNameText(int viewId, String name, boolean show) {
        TextView view = getView(viewId);
        if (show) {
            view.setVisibility(View.VISIBLE);
            view.setText(name);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Gives the RecyclerView in the row the layout manager and adapter. A row that is rebound
     * with the adapter it already shows keeps it (and its scroll position).
     */
    public ViewHolder setRecyclerView(int viewId, RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter) {
        RecyclerView view = getView(viewId);
        if (view.getAdapter() != adapter) {
            view.setLayoutManager(layoutManager);
            view.setAdapter(adapter);
        }
        return this;
    }

}
