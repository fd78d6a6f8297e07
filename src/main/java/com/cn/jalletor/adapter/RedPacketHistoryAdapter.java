/*
 * List adapter for received red packets. The constructor hands the list and the row layout to
 * BaseListAdapter, and convert writes each item's packet name and gold amount into its row.
 */
package com.cn.jalletor.adapter;

import android.content.Context;

import com.cn.jalletor.R;
import com.cn.jalletor.entity.RedpacketReceiveVo;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;

import java.util.List;

/**
 * 领取红包历史列表：每行一个领取到的红包及领取的金币
 */
public class RedPacketHistoryAdapter extends BaseListAdapter<RedpacketReceiveVo> {

    public RedPacketHistoryAdapter(Context context, List<RedpacketReceiveVo> list) {
        super(context, list, R.layout.red_packets_lv_item_history);
    }

    @Override
    public void convert(ViewHolder holder, RedpacketReceiveVo item) {
        // A null item returns without touching the row's views, so they keep whatever text they
        // already held.
        if (item == null) {
            return;
        }
        holder.setText(R.id.red_packets_item_name, item.packetName);
        holder.setText(R.id.red_packets_item_money, item.gold);
    }
}
