// Stand-in for the Weibo SDK id helper com.sina.weibo.sdk.b.k (the SDK is not available).
package com.sina.weibo.sdk.b;

import java.util.UUID;

public class k {

    /** 唯一标识 */
    public static String a() {
        return UUID.randomUUID().toString();
    }
}
