package com.cn.melritia.listener;

import android.view.MotionEvent;

/**
 * Implemented by the live room activity for the video area.
 */
public interface PlayerCallback {

	void onScreenTouch(MotionEvent event);
}
