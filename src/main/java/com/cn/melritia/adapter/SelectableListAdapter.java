/*
 * List adapter that marks at most one row as selected by position, starting with none (-1).
 * getView runs the CommonAdapter convert step for each row first, then calls bindSelected or
 * bindUnselected, so the state-specific binding can override the common one.
 */
package com.cn.melritia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.nineshowslibrary.adapter.CommonAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;

import java.util.List;

public abstract class SelectableListAdapter<T> extends CommonAdapter<T> {


    /*选中的位置*/
    private int selectedPosition = -1;

    public SelectableListAdapter(Context context, List<T> items,int layoutId) {
        super(context, items,layoutId);

    }

    /**
     * 绑定未选中时的ViewHolder
     *
     * @param viewHolder 包装好的ViewHolder
     * @param item       数据项
     */
    public abstract void bindUnselected(ViewHolder viewHolder, T item);

    /**
     * 绑定被选中时的ViewHolder
     *
     * @param viewHolder 包装好的ViewHolder
     * @param item       数据项
     */
    public abstract void bindSelected(ViewHolder viewHolder, T item);

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the position; the list shows the change after the caller triggers a refresh.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vhd = getViewHolder(position, convertView, parent);

        convert(vhd, getItem(position));

        // Every other row goes through bindUnselected, so a recycled view that showed the selected
        // state is reset.
        if (this.selectedPosition == position) {
            bindSelected(vhd, getItem(position));
        } else {
            bindUnselected(vhd, getItem(position));
        }

        return vhd.getConvertView();
    }

}
