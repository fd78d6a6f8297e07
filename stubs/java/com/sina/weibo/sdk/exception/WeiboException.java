// Stand-in for the Weibo SDK exception com.sina.weibo.sdk.exception.WeiboException (the SDK is not available).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
