/*
 * Receive dialog on the rank_yes layout that adds a money view, starting at 0 and updated through
 * setMoney.
 */
package com.cn.jalletor.dialog;

import android.content.Context;
import android.widget.TextView;

import com.cn.jalletor.R;

/**
 * 红包领取排行
 */
public class RedPacketRankYesDialog extends RedPacketReceiveDialog
{

    private TextView moneyView;


    public RedPacketRankYesDialog(Context context, int style, String mName)
    {
        super(context, R.layout.red_packets_dialog_rank_yes, style, mName);
    }


    public void setMoney(long total)
    {
        // Shown as a plain decimal, with no currency or grouping.
        moneyView.setText("" + total);
    }


    @Override
    public void initViews()
    {
        // The superclass constructor runs this, and moneyView has no initializer, so the
        // assignment here is kept.
        super.initViews();
        moneyView = (TextView) findViewById(R.id.red_packets_money);
        setMoney(0);
    }
}
