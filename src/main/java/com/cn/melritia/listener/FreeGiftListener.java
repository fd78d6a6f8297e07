package com.cn.melritia.listener;

/**
 * Implemented by the live room activity; the chat fragment reports the free gift count to it.
 */
public interface FreeGiftListener {

	void onFreeGiftCountChanged(int giftCount);

	/** The chat input was tapped. */
	void onInputClicked();
}
