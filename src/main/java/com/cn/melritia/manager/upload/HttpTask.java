/*
 * Sends one request over HttpURLConnection on ThreadManager's pool and reports the outcome on the
 * main thread. request checks the network, optionally shows a progress dialog, then calls send up
 * to twice; finish posts the dialog dismissal, an optional error toast and the callback to
 * MainHandler. The setters belong before post or get, since the worker reads the fields when it
 * runs.
 */
package com.cn.melritia.manager.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.cn.display.Logger;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.socket.ThreadManager;
import com.cn.melritia.util.NetworkUtil;
import com.cn.util.ToastUtil;
import com.codec.io.StreamUtil;
import com.ymts.wwzb.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 接口请求：POST/GET json文本，结果在主线程回调 onSuccess(body) 或 onFailure()
 */
public class HttpTask {
    private boolean showLoading = false;
    private boolean showErrorTip = true;
    private boolean retryEnabled = true;
    private int connectTimeout = 15 * 1000;
    private int socketTimeout = 15 * 1000;
    /**
     * Set only when showLoading is on and the context is an Activity; otherwise it stays null and
     * finish skips the dismissal.
     */
    private ProgressDialog loading;

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setShowErrorTip(boolean showErrorTip) {
        this.showErrorTip = showErrorTip;
    }

    public void setTimeout(int connectTimeout, int socketTimeout) {
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    public void post(Context context, String url, String json, boolean encrypt, ResponseCallback cb) {
        request(context, url, json, encrypt, cb);
    }

    public void get(Context context, String url, boolean encrypt, ResponseCallback cb) {
        request(context, url, null, encrypt, cb);
    }

    private void request(final Context context, final String url, final String json, final boolean encrypt,
            final ResponseCallback cb) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // With no connection it fails at once, without a worker thread, using the no-network
            // message.
            finish(context, null, R.string.toast_noNetwork, cb);
            return;
        }
        if (showLoading && context instanceof Activity) {
            loading = ProgressDialog.show(context, null, context.getString(R.string.text_loading));
        }
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Default message for any failure other than a timeout, including a non-200
                // status, which send raises as an IOException.
                int error = R.string.toast_IOException;
                String body = null;
                // With retry on there are two attempts, else one, and the loop stops once body is
                // set. A timeout on either attempt sets the timeout message, which stays even if
                // the second attempt then fails another way.
                for (int i = retryEnabled ? 2 : 1; i > 0 && body == null; i--) {
                    try {
                        body = send(url, json, encrypt);
                    } catch (SocketTimeoutException e) {
                        error = R.string.toast_requestTimeout;
                    } catch (IOException e) {
                        Logger.error("HttpTask", url, e.getMessage());
                    }
                }
                finish(context, body, error, cb);
            }
        });
    }

    private String send(String url, String json, boolean encrypt) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(socketTimeout);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
            connection.setRequestProperty("Charset", "utf-8");
            // A null json keeps the default GET; any other value makes a POST carrying it as the
            // body.
            if (json != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                // The body is written with flag "1" when encrypt is set, "0" otherwise; the
                // response below is always read with "0".
                StreamUtil.write(out, json, encrypt ? "1" : "0");
                out.close();
            }
            // Any other code, including other 2xx ones, becomes an IOException, so the retry loop
            // treats it like a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("status " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                return StreamUtil.read(in, "0");
            } finally {
                in.close();
            }
        } finally {
            // Runs whether send returns or throws, so a failed attempt leaves no open connection
            // before the retry.
            connection.disconnect();
        }
    }

    private void finish(final Context context, final String body, final int error, final ResponseCallback cb) {
        // Posted to the main thread so the dialog, the toast and the callback all run on the UI
        // thread.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                if (body != null) {
                    cb.onSuccess(body);
                } else {
                    // The toast shows before onFailure; error is a string resource id chosen in
                    // request.
                    if (showErrorTip) {
                        ToastUtil.show(context, context.getString(error));
                    }
                    cb.onFailure();
                }
            }
        });
    }
}
