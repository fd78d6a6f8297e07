// Stand-in for the Weibo SDK multi-part message com.sina.weibo.sdk.api.b (the SDK is not available).
package com.sina.weibo.sdk.api;

/**
 * A Weibo post made of text a, picture b and link card c; any may be null.
 */
public class b {
    public TextObject a;
    public ImageObject b;
    public WebpageObject c;
}
