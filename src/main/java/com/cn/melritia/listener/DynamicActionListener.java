package com.cn.melritia.listener;

/**
 * Implemented by the user page; its dynamic list fragment calls it.
 */
public interface DynamicActionListener {

	void onPrivateChat();

	void onShare();

	/** The number of dynamics loaded changed. */
	void onDynamicCountChanged(int count);
}
