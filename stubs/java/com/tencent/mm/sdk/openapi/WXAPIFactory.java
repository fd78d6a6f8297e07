// Stand-in for the WeChat SDK factory com.tencent.mm.sdk.openapi.WXAPIFactory (the SDK is not available).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the WeChat api. What "WeChat" answers is set here by tests:
 * <ul>
 * <li>login: {@link #setAuthAnswer(int, String)}, by default authorised (0) with a fresh code;</li>
 * <li>payment: {@link #setPayErrCode(int)}, for the next payment only; otherwise the payment
 * is not made (-2, cancelled by the user);</li>
 * <li>a share is always answered as sent (0); {@link #lastShare()} is what was sent.</li>
 * </ul>
 * WeChat counts as installed only when the package com.tencent.mm is installed.
 */
public class WXAPIFactory {

    static int authErrCode = 0;
    static String authCode;

    private static com.tencent.mm.sdk.modelmsg.d.a_2 lastShare;

    private static final int PAY_NOT_MADE = -2;
    private static int nextPayErrCode = PAY_NOT_MADE;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    /**
     * Test hook: the answer to later login requests; errCode 0 authorises with code (a fresh
     * code for each request when null), -2 is a cancel, -4 a refusal.
     */
    public static void setAuthAnswer(int errCode, String code) {
        authErrCode = errCode;
        authCode = code;
    }

    /**
     * Test hook: the error code answered to the next payment request (0 = paid). Later
     * payments are again not made.
     */
    public static void setPayErrCode(int errCode) {
        nextPayErrCode = errCode;
    }

    /**
     * Test hook: the last share request WeChat received (its message and scene), or null.
     */
    public static synchronized com.tencent.mm.sdk.modelmsg.d.a_2 lastShare() {
        return lastShare;
    }

    static synchronized void shared(com.tencent.mm.sdk.modelmsg.d.a_2 req) {
        lastShare = req;
    }

    static synchronized int takePayErrCode() {
        int errCode = nextPayErrCode;
        nextPayErrCode = PAY_NOT_MADE;
        return errCode;
    }
}
