/*
 * Receive dialog that uses the rank_no layout, with no behaviour beyond RedPacketReceiveDialog.
 */
package com.cn.jalletor.dialog;

import android.content.Context;

import com.cn.jalletor.R;

/**
 * 红包领取排行
 */
public class RedPacketRankNoDialog extends RedPacketReceiveDialog
{
	
	public RedPacketRankNoDialog(Context context, int style, String mName)
	{
		super(context, R.layout.red_packets_dialog_rank_no, style, mName);
	}
}
