package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg): a message to share;
 * the thumbnail is not kept, since the stand-in shows no picture.
 */
public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    /**
     * Drops the bitmap, unlike the SDK, which compresses it into thumbData.
     */
    public void setThumbImage(Bitmap thumb) {
    }
}
