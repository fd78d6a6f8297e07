/*
 * Shows a user's sent red-packet history as a list, with a styled line giving how many were sent.
 * It builds on RedPacketDialog, supplying its own layout and name hint, and finds its views in
 * initViews. setSendList and updateSendCount write into those views, so initViews must have run
 * first.
 */
package com.cn.jalletor.dialog;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.jalletor.R;
import com.cn.jalletor.adapter.RedpacketSendAdapter;
import com.cn.jalletor.entity.RedpacketSendVo;
import com.cn.jalletor.util.RedPacketTextUtil;

import java.util.ArrayList;
import java.util.List;

public class SendHistoryDialog extends RedPacketDialog {

    private List<RedpacketSendVo> sendList;
    private RedpacketSendAdapter adapter;
    private TextView sendCountView;

    public SendHistoryDialog(Context context, int themeResId, String userId) {
        super(context, R.layout.red_packets_dialog_send_history, themeResId, userId, "2016");
        setNameText(R.string.red_packets_history_sendName_hint);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Starts with an empty list and a count of "0", so the dialog renders before any data
        // arrives.
        sendList = new ArrayList<>();

        sendCountView = (TextView) findViewById(R.id.red_packets_history_send_count);
        updateSendCount("0");

        // listView is the inherited field, assigned here for this layout.
        listView = (ListView) findViewById(R.id.red_packets_listView);
        listView.setAdapter(adapter = new RedpacketSendAdapter(getContext(), sendList));
    }

    public void setSendList(List<RedpacketSendVo> sendList) {
        // A null list is ignored and the current rows stay.
        if (sendList != null) {
            this.sendList = sendList;
            adapter.setData(this.sendList);
        }
    }

    public void updateSendCount(String sendCount) {
        // The count is substituted into the resource's format string, and the result is styled
        // before display.
        String history_send_count = getContext().getString(R.string.red_packets_history_send_count);
        String format = String.format(history_send_count, sendCount);
        sendCountView.setText(RedPacketTextUtil.styleText(format));
    }

}
