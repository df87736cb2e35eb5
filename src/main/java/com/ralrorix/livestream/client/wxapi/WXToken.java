/*
 * The fields are named after the reply's JSON keys, which is how Gson fills them, and are only
 * read back.
 */
package com.ralrorix.livestream.client.wxapi;

/**
 * WeChat's access-token reply, parsed with Gson.
 */
public class WXToken {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
