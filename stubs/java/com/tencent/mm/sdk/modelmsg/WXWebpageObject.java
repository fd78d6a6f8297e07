// Stand-in for the WeChat SDK web page object com.tencent.mm.sdk.modelmsg.WXWebpageObject (the SDK is not available).
package com.tencent.mm.sdk.modelmsg;

/**
 * A link to share.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
