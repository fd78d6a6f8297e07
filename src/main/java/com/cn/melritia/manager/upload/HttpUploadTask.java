/*
 * Performs one blocking HTTP POST, returns the response body as a string on status 200, and
 * otherwise returns null while reporting the outcome to the handler as a numeric message.
 * requestAndParse checks connectivity and builds a client, then lets prepareRequest (which
 * subclasses override) fill in the post. It then executes the post and reads the body through
 * StreamUtil in compressed or plain mode. Every exit path shuts down the client's connection
 * manager, and doInBackground forwards the task parameters to requestAndParse.
 */
package com.cn.melritia.manager.upload;

import android.text.TextUtils;

import com.codec.io.StreamUtil;
import com.cn.display.Logger;
import com.cn.melritia.util.NetworkUtil;
import com.cn.nineshowslibrary.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpUploadTask extends BaseHttpTask {

    /**
     * compressed is kept by the base class and picks the StreamUtil read mode in requestAndParse.
     */
    public HttpUploadTask(boolean compressed) {
        super(compressed);
    }

    /**
     * Runs after the post is built and before it is executed; returning false ends the request
     * with null and no handler message, while this default sends the bare post.
     */
    public boolean prepareRequest(HttpPost post) {
        return true;
    }

    @Override
    public String requestAndParse(String... strings) {
        // With no network, code 1000 goes to the handler and no request is made.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Logger.error("No network ");
            if (handler != null) handler.sendEmptyMessage(1000);
            return null;
        }
        String res_str = null;
        HttpClient client = NetworkUtil.createHttpClient(context, NetworkUtil.connectTimeout, NetworkUtil.socketTimeout);
        // strings[1] is the target URL, so the array needs at least two elements; a null client or
        // an empty URL reports code 1001.
        if (client == null || TextUtils.isEmpty(strings[1])) {
            Logger.error("Get clinet fail");
            if (client != null) client.getConnectionManager().shutdown();
            if (handler != null) handler.sendEmptyMessage(1001);
            return null;
        }
        HttpPost post = new HttpPost(strings[1]);
        if (!prepareRequest(post)) {
            client.getConnectionManager().shutdown();
            return null;
        }
        InputStream is = null;
        // Stays 0 if execute throws, and the shared tail then reports that 0.
        int status = 0;
        try {
            HttpResponse resp = client.execute(post);
            status = resp.getStatusLine().getStatusCode();
            Logger.debug("status", status);
            // Only 200 yields a result; any other status, e.g. 404, sleeps 80 ms and then falls to
            // the tail, which sends 404 to the handler.
            if (status == HttpStatus.SC_OK) {
                is = resp.getEntity().getContent();
                if (is == null) {
                    Logger.debug("输入流为空");
                    client.getConnectionManager().shutdown();
                    return null;
                }
                if (compressed) {
                    Logger.debug("压缩解析");
                    // Passes "1" to StreamUtil when compressed and "0" in the plain branch; an
                    // empty result is still returned, after code 1002 is sent.
                    res_str = StreamUtil.read(is, "1");
                    if (StringUtils.isEmpty(res_str)) {
                        if (handler != null) handler.sendEmptyMessage(1002);
                    }
                } else {
                    Logger.debug("不压缩解析");
                    res_str = StreamUtil.read(is, "0");
                    if (StringUtils.isEmpty(res_str)) {
                        if (handler != null) handler.sendEmptyMessage(1002);
                    }
                }
                // Shuts down the connection before returning; the finally block still runs on this
                // return.
                try {
                    client.getConnectionManager().shutdown();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return res_str;
            }
            Thread.sleep(80);

        } catch (ClientProtocolException e) {
            client.getConnectionManager().shutdown();
            Logger.error("e-->ClientProtocolException");
            e.printStackTrace();
        } catch (InterruptedException e) {
            Logger.error("e-->InterruptedException");
            e.printStackTrace();
            client.getConnectionManager().shutdown();
        } catch (ConnectTimeoutException e) {
            Logger.error("e-->ConnectTimeoutException", e.getMessage());
            client.getConnectionManager().shutdown();
            if (handler != null) handler.sendEmptyMessage(408);
            return null;
        } catch (IOException e) {
            Logger.error("e-->IOException", e.getMessage());
            e.printStackTrace();
            client.getConnectionManager().shutdown();
            // After a protocol or interrupt exception, control still reaches the shared tail, so the
            // handler also gets status, which is 0 when execute threw.
            if (handler != null) handler.sendEmptyMessage(IO_EXCEPTION);
            return null;
        } finally {
            // Runs on every exit from the try, including its returns, so a stream opened on the
            // 200 path is closed even when reading throws.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Bad status or failed request: abort and report the last status code
        post.abort();
        client.getConnectionManager().shutdown();
        if (handler != null) handler.sendEmptyMessage(status);
        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The cast needs the task to have been started with a real String[]; a plain Object[]
        // holding strings throws ClassCastException.
        return requestAndParse((String[]) params);
    }
}
