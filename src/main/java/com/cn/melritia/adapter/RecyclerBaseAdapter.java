/*
 * Base RecyclerView adapter with one row layout: every holder is a RecyclerViewHolder inflated
 * from layoutRes, whatever the item type. On bind it tags the row with its data item, passes
 * holder and item to the subclass's fillItem, and, if a click listener is set at that moment,
 * wires a row click that reports the bound position. setItems swaps the list and refreshes all
 * rows.
 */
package com.cn.melritia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 回收基本适配器
 */
public abstract class RecyclerBaseAdapter<T> extends RecyclerView.Adapter {

    private Context context;

    public List<T> items;
    //布局
    private int layoutRes;
    //item点击事件
    public RecyclerItemClickListener itemClickListener;

    public RecyclerBaseAdapter(Context context, int layoutRes, List<T> items) {
        this.context = context;
        // The list is kept as given; getItemCount calls size() on it, so it must not be null.
        this.items = items;
        this.layoutRes = layoutRes;
    }

    public RecyclerViewHolder createHolder(ViewGroup parent, int itemType) {
        // itemType is ignored, so all rows share the single layout.
        return RecyclerViewHolder.create(context, parent, layoutRes);
    }

    /**
     * 列表项点击监听器接口，实现该接口以监听列表项点击回调
     */
    public interface RecyclerItemClickListener {

        /**
         * 列表项点击事件
         *
         * @param view     列表项视图
         * @param position 列表项位置
         */
        public void onItemClick(View view, int position);
    }

    /**
     * 设置列表项点击监听器
     *
     * @param itemClickListener 列表项点击监听器
     */
    public void setItemClickListener(RecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindViewHolder(final RecyclerViewHolder holder, final int position) {
        T t = items.get(position);
        // The data item is stored as the row's tag so handlers can read it back from the view.
        holder.itemView.setTag(t);
        fillItem(holder, t);

        // The listener is checked at bind time: rows bound before setItemClickListener get no
        // click handler until they are bound again, and the reported position is the one captured
        // at that bind.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    /**
     * 继承类中提供的一个回调接口，所有的数据填充均在此方法中完成。
     * 相当于ListView中getView时所做的数据填充。
     *
     * @param holder RecyclerView专用的ViewHolder，封装好findViewById
     * @param item   数据项
     */
    public abstract void fillItem(RecyclerViewHolder holder, T item);


    /**
     * 设置数据项列表
     *
     * @param items 数据项列表
     */
    public void setItems(List<T> items) {
        if (items != null) {
            this.items = items;

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast depends on createHolder returning a RecyclerViewHolder, as the base version
        // does.
        bindViewHolder((RecyclerViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int itemType) {
        return createHolder(viewGroup, itemType);
    }
}
