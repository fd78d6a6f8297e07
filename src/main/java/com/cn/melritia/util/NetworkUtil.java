package com.cn.melritia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Network state and the HTTP client used by the upload tasks.
 */
public class NetworkUtil {

    /** Default connect timeout in milliseconds. */
    public static int connectTimeout = 15000;
    /** Default socket (read) timeout in milliseconds. */
    public static int socketTimeout = 30000;

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A new client with the given connect and socket timeouts in milliseconds. The caller shuts it
     * down through getConnectionManager().shutdown() when done. DefaultHttpClient is the one
     * client class that Android's own org.apache.http classes also have, so it runs whichever of
     * the two sets of those classes is loaded.
     */
    @SuppressWarnings("deprecation")
    public static HttpClient createHttpClient(Context context, int connectTimeout, int socketTimeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        return new DefaultHttpClient(params);
    }
}
