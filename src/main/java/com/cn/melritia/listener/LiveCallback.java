package com.cn.melritia.listener;

/**
 * Implemented by the live room activity: the chat fragments report their panels to it so the
 * chat area can take the full height or go back to its normal size.
 */
public interface LiveCallback {

	/** The input, face or gift panels were hidden: the chat area goes back to its size. */
	void onPanelsHidden();

	/** A panel was shown: the chat area takes the full height. */
	void onPanelShown();

	void onInputFocusChanged(boolean hasFocus);

	/** Opens the clock-in calendar. */
	void onCalendarRequested();
}
