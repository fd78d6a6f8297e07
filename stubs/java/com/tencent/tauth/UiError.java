// Stand-in for the Tencent QQ open SDK error object com.tencent.tauth.UiError (the SDK is not available).
package com.tencent.tauth;

/**
 * Error of a QQ request: a = error code, b = message, c = detail.
 */
public class UiError {
    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }
}
