package com.cn.melritia.listener;

/**
 * Result of the car dialogs (buy, enable, renew, use) for the screen that opened them.
 */
public interface DialogActionListener {

	/** The request succeeded for the current user. */
	void onSuccess();

	/** The car was given to another user. */
	void onGiveSuccess();

	/** The server refused the purchase (status 3006, not enough gold). */
	void onBuyRefused();
}
