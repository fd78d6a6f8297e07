/*
 * Base AsyncTask for upload requests: sendRequest stores the context and callback, builds a
 * main-looper handler and starts the task on the thread pool with actionName, url and method.
 * Subclasses post status codes to handler, which dispatchStatus turns into the matching
 * ResponseCallback2 method, and onPostExecute reports the returned text as success or null as
 * failure, then onFinish. setEnabled(false) silences both paths, even after the task has started.
 */
package com.cn.melritia.manager.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cn.melritia.manager.callback.ResponseCallback2;

/**
 * 后台请求任务：子类在requestAndParse中完成请求，状态码经handler回调到ResponseCallback2
 */
public abstract class BaseHttpTask extends AsyncTask<Object, Object, Object> {
    /** IOException的状态码 */
    protected static final int IO_EXCEPTION = 1003;

    protected Context context;
    protected Handler handler;
    protected boolean compressed;
    /**
     * Read on the main thread before every callback, so turning it off drops results still in
     * flight.
     */
    private boolean enabled = true;
    private ResponseCallback2 callback;

    public BaseHttpTask(boolean compressed) {
        this.compressed = compressed;
    }

    public abstract String requestAndParse(String... strings);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 参数依次为actionName、url、method
     */
    public void sendRequest(String method, Context context, String url, String actionName, ResponseCallback2 callback) {
        this.context = context;
        this.callback = callback;
        // Built per call on the main looper so status callbacks run on the UI thread; handler is
        // null until sendRequest runs, so subclasses may only post to it from the background work.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (BaseHttpTask.this.callback != null && enabled) {
                    dispatchStatus(msg.what);
                }
            }
        };
        // A String[] goes through as the params array itself, which subclasses read as String[].
        executeOnExecutor(THREAD_POOL_EXECUTOR, (Object[]) new String[] {actionName, url, method});
    }

    private void dispatchStatus(int status) {
        // Codes outside this list, such as 200, call nothing.
        switch (status) {
            case 1000: callback.onNoNetwork(); break;
            case 1001: callback.onClientFail(); break;
            case 1002: callback.onParserFail(); break;
            case IO_EXCEPTION: callback.onIOException(); break;
            case 204: callback.onNoContent(); break;
            case 400: callback.onBadRequest(); break;
            case 404: callback.onNotFound(); break;
            case 408: callback.onRequestTimeout(); break;
            case 500: callback.onInternalServerError(); break;
            case 503: callback.onServiceUnavailable(); break;
            case 504: callback.onGatewayTimeout(); break;
            case 505: callback.onHttpVersionNotSupported(); break;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null callback or a disabled task skips onFinish as well.
        if (callback == null || !enabled) return;
        if (result != null) {
            // A non-null result must be a String, or this cast throws.
            callback.onSuccess((String) result);
        } else {
            callback.onFailure();
        }
        callback.onFinish();
    }
}
