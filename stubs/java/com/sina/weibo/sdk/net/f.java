// Stand-in for the Weibo SDK request parameters com.sina.weibo.sdk.net.f (the SDK is not available).
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put.
 */
public class f {
    final Map<String, String> params = new LinkedHashMap<String, String>();

    public void a(String key, String value) {
        params.put(key, value);
    }
}
