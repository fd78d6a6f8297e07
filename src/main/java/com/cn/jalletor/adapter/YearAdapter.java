/*
 * Year list built on SelectableListAdapter. convert sets the year text, while bindSelected and
 * bindUnselected only change its colour, to #FE3E62 for the chosen year and #333333 for the
 * others.
 */
package com.cn.jalletor.adapter;

import android.content.Context;

import com.cn.jalletor.R;
import com.cn.melritia.adapter.SelectableListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;

import java.util.List;

/**
 * 年份列表适配器：每行一个年份，选中的年份高亮显示
 */
public class YearAdapter extends SelectableListAdapter<String> {

    public YearAdapter(Context context, List<String> years) {
        super(context, years, R.layout.red_packets_lv_item_year);
    }

    @Override
    public void convert(ViewHolder viewHolder, String year) {
        viewHolder.setText(R.id.red_packets_year, year);
    }

    @Override
    public void bindUnselected(ViewHolder viewHolder, String year) {
        viewHolder.setTextColor(R.id.red_packets_year, "#333333");
    }

    @Override
    public void bindSelected(ViewHolder viewHolder, String year) {
        viewHolder.setTextColor(R.id.red_packets_year, "#FE3E62");
    }
}
