/*
 * Yearly receive history built on RedPacketDialog. It starts at year "2016", adds a received count
 * and a like count, and binds a history adapter to the inherited listView. Results reach the views
 * through setCounts and setReceiveList.
 */
package com.cn.jalletor.dialog;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.jalletor.R;
import com.cn.jalletor.adapter.RedPacketHistoryAdapter;
import com.cn.jalletor.util.RedPacketTextUtil;
import com.cn.jalletor.entity.RedpacketReceiveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看历史领取记录
 */
public class RedPacketHistoryDialog extends RedPacketDialog
{
    private List<RedpacketReceiveVo> receiveList;
    private TextView  receiveCountView;
    private TextView  goodCountView;
    private RedPacketHistoryAdapter historyAdapter;


    public RedPacketHistoryDialog(Context context, int style, String mName)
    {
        // "2016" is the first entry in the year picker's list, so the picker opens on it.
        super(context, R.layout.red_packets_dialog_receive_history, style, mName, "2016");
        // Called after the super constructor because the name view only exists once the layout is
        // set.
        setNameText(R.string.red_packets_history_receiverName_hint);
    }


    @Override
    public void initViews()
    {
        // This runs inside the superclass constructor; these fields have no initializers, so the
        // values set here survive.
        super.initViews();
        receiveList = new ArrayList<RedpacketReceiveVo>();
        // 设置领取个数
        receiveCountView = (TextView) findViewById(R.id.red_packets_history_receive_count);
        goodCountView = (TextView) findViewById(R.id.red_packets_history_receive_goodCount);
        setCounts("0", "0");
        // Assigning the inherited field lets showList and showRetry in the base class work.
        listView = (ListView) findViewById(R.id.red_packets_listView);
        historyAdapter = new RedPacketHistoryAdapter(getContext(), receiveList);
        listView.setAdapter(historyAdapter);
    }


    /** 设置领取个数 和 获得赞个数 */
    public void setCounts(String counts, String goodCounts)
    {
        String countsStr = String.format(getContext().getString(R.string.red_packets_history_receiver_totalCount), counts);
        String goodCountsStr = String.format(getContext().getString(R.string.red_packets_history_receiver_goodCount), goodCounts);
        // Each count is placed into its resource template first, then styled by formatCountText.
        receiveCountView.setText(RedPacketTextUtil.formatCountText(countsStr));
        goodCountView.setText(RedPacketTextUtil.formatCountText(goodCountsStr));
    }


    /** 设置红包接受列表数据 */
    public void setReceiveList(List<RedpacketReceiveVo> list)
    {
        // A null list is ignored and the current rows stay.
        if (list == null)
        {
            return;
        }
        receiveList = list;
        historyAdapter.setData(receiveList);
    }

}
