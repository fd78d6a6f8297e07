/*
 * Keeps the application Context derived from the given Context, a caller-supplied listener, and an
 * integer state that starts at zero.
 */
package com.cn.melritia.context;

import android.content.Context;

public class ContextHolder {
    private int state = 0;
    private Context context;
    private Listener listener;

    public ContextHolder(Context context,Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public interface Listener {

    }
}
