package com.cn.melritia.listener;

/**
 * Implemented by the screen that hosts a list fragment; shows or hides its empty layout.
 */
public interface LoadingVisibilityListener {

	void onEmptyStateChanged(boolean isEmpty);
}
