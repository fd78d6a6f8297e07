/*
 * View holder that finds child views by id on demand and caches them in a SparseArray, so each id
 * is searched in the row once per holder. create inflates a layout into a new holder without
 * attaching it to the parent. Each setter resolves its view through findView, applies one change
 * and returns the holder, so calls can be chained.
 */
package com.cn.melritia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private Context context;
    //保存所有的view
    private SparseArray<View> views;

    public RecyclerViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        this.views = new SparseArray<View>();
    }

    public static RecyclerViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent only
        // supplies layout parameters.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RecyclerViewHolder(context, view);
    }

    /**
     * The cast to the caller's type is unchecked, so a wrong type throws ClassCastException at the
     * assignment. An id not in the row is stored as null, and because SparseArray.get returns null
     * the search repeats on each call.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置ImageView的内容
     *
     * @param viewId
     * @param resId
     * @return
     */
    public RecyclerViewHolder setImageRes(int viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * 设置ImageView的内容
     *
     * @param viewId
     * @param bitmap
     * @return
     */
    public RecyclerViewHolder setImageBitmap2(int viewId, Bitmap bitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }


    /**
     * 为View添加点击事件
     *
     * @param viewId
     * @param l
     * @return
     */
    public RecyclerViewHolder setOnClick(int viewId, View.OnClickListener l) {
        findView(viewId).setOnClickListener(l);
        return this;
    }

    /**
     * 为TextView设置内容
     *
     * @param viewId      view的id(本布局中)
     * @param charSequence
     * @return
     */
    public RecyclerViewHolder setText2(int viewId, CharSequence charSequence) {
        TextView v = findView(viewId);
        v.setText(charSequence);
        return this;
    }

    /**
     * 为TextView设置内容
     *
     * @param viewId    view的id(本布局中)
     * @param charSequence
     * @return
     */
    public RecyclerViewHolder setTextString(int viewId, String charSequence) {
        TextView v = findView(viewId);
        v.setText(charSequence);
        return this;
    }


    /**
     * 加载图片到Imageview

     */
    public RecyclerViewHolder displayImage(int viewId, String url, DisplayImageOptions options, ImageLoader imageLoader) {
        ImageView imageView = findView(viewId);
        // Uses the loader the caller passes in rather than a shared instance.
        imageLoader.displayImage(url, imageView, options);
        return this;
    }

    /**
     * 设置View的显示状态：View.GONE,View.VISIBLE
     *
     * @param viewId
     * @param visible
     * @return
     */
    public RecyclerViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // false maps to GONE rather than INVISIBLE, so the hidden view takes no space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 设置View的背景颜色
     *
     * @param viewId
     * @param color
     * @return
     */
    public RecyclerViewHolder setBackgroundColor2(int viewId, int color) {
        View view = findView(viewId);
        // color is a resolved ARGB value, unlike setTextColorRes, which takes a resource id.
        view.setBackgroundColor(color);
        return this;
    }

    /**
     * resId is a drawable or colour resource id passed to setBackgroundResource.
     */
    public RecyclerViewHolder setBackgroundRes(int viewId, int resId) {
        View view = findView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public RecyclerViewHolder setTextColorRes(int viewId, int color) {
        TextView view = findView(viewId);
        // color must be a colour resource id resolved through the context; a raw colour value
        // fails the resource lookup and throws.
        view.setTextColor(context.getResources().getColor(color));
        return this;
    }
}
