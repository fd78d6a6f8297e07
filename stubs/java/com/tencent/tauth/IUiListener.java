// Stand-in for the Tencent QQ open SDK listener com.tencent.tauth.IUiListener (the SDK is not available).
package com.tencent.tauth;

/**
 * Receives the answer of a QQ request: onComplete gets a JSONObject, onError a UiError, onCancel
 * means the user backed out.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
