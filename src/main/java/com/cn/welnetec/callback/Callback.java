package com.cn.welnetec.callback;

/**
 * Invoked by an animation when it reaches the point the callback was attached to, e.g. the end
 * of a tween segment or a limit of a bounce.
 */
public interface Callback {

    void call();
}
