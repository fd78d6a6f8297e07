/*
 * Turns the com.cn.garvelio.extapi.login broadcast action into a LoginListener.onLogin call; any
 * other action, or a null listener, is ignored.
 */
package com.cn.garvelio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExtLoginBroadcast extends BroadcastReceiver {

    private LoginListener listener;

    public ExtLoginBroadcast(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null)
            return;

        // Putting the constant first means a null action compares unequal instead of throwing.
        if ("com.cn.garvelio.extapi.login".equals(intent.getAction())) {
            listener.onLogin();
        }
    }

    public interface LoginListener {
        /**
         * 触发登录
         */
        void onLogin();
    }
}
