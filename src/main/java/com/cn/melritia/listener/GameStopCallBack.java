package com.cn.melritia.listener;

import com.cn.melritia.entity.TreasureVo;

import java.util.List;

/**
 * States of the lucky panel game (LuckyMonkeyPanelView) for the dialog that hosts it.
 */
public interface GameStopCallBack {

	/** The panel started turning. */
	void onStart();

	/** The panel stopped; result holds the prizes of the round. */
	void onStop(List<TreasureVo> result);

	/** One prize was reached. */
	void onShowPrize(TreasureVo prize);

	/** The round was suspended; entity holds the prizes of the round. */
	void onSuspend(List<TreasureVo> entity);
}
