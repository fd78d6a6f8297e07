// Stand-in for the Weibo SDK text object com.sina.weibo.sdk.api.TextObject (the SDK is not available).
package com.sina.weibo.sdk.api;

/**
 * Text of a Weibo post: g.
 */
public class TextObject {
    public String g;
}
