package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase): a request to WeChat.
 */
public abstract class BaseReq {
}
