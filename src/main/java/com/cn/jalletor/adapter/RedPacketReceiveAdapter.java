/*
 * Adapter for the list of records received for a red packet. convert writes the name and gold,
 * then passes the avatar ImageView to loadAvatar. That method is empty here, so the image loading
 * comes from an override.
 */
package com.cn.jalletor.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.cn.jalletor.R;
import com.cn.jalletor.entity.RedpacketReceiveVo;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;

import java.util.List;

/**
 * 红包领取详情列表：每行一个领取记录，头像由 loadAvatar 交给使用者加载
 */
public class RedPacketReceiveAdapter extends BaseListAdapter<RedpacketReceiveVo> {

    public RedPacketReceiveAdapter(Context context, List<RedpacketReceiveVo> list) {
        super(context, list, R.layout.red_packets_lv_item_receive);
    }

    @Override
    public void convert(ViewHolder holder, RedpacketReceiveVo item) {
        // Returning here also skips loadAvatar, so no image is requested for a null item.
        if (item == null) {
            return;
        }
        holder.setText(R.id.red_packets_item_name, item.packetName);
        holder.setText(R.id.red_packets_item_money, item.gold);
        ImageView avatarView = holder.getView(R.id.red_packets_item_avatar);
        // loadAvatar receives item.packetId as its userId argument.
        loadAvatar(avatarView, item.packetId);
    }

    /** 加载一行的头像，由使用者重写 */
    public void loadAvatar(ImageView frontView, String userId) {
    }
}
