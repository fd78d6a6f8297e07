// Stand-in for the WeChat SDK message com.tencent.mm.sdk.modelmsg.WXMediaMessage (the SDK is not available).
package com.tencent.mm.sdk.modelmsg;

/**
 * A shared message: title, description, thumbnail bytes and the media object it carries.
 */
public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
