/*
 * Adapter for the list of sent red packets. It writes each row's time, its amount and a
 * received/total count.
 */
package com.cn.jalletor.adapter;

import android.content.Context;

import com.cn.jalletor.R;
import com.cn.jalletor.entity.RedpacketSendVo;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;

import java.util.List;

/**
 * 发出的红包列表：时间、金额（存于 message）、已领取个数/总个数（总个数存于 type）
 */
public class RedpacketSendAdapter extends BaseListAdapter<RedpacketSendVo> {

    public RedpacketSendAdapter(Context context, List<RedpacketSendVo> list) {
        super(context, list, R.layout.red_packets_lv_item_send);
    }

    @Override
    public void convert(ViewHolder holder, RedpacketSendVo item) {
        if (item == null) {
            return;
        }
        holder.setText(R.id.red_packets_item_time, item.createTime);
        holder.setText(R.id.red_packets_item_money, item.message);
        // A null receiveList counts as zero received. E.g. three entries in receiveList and a type
        // of 10 show "3/10".
        int received = item.receiveList == null ? 0 : item.receiveList.size();
        holder.setText(R.id.red_packets_item_count, received + "/" + item.type);
    }
}
