/*
 * Holds the reply's JSON fields under their key names; only errcode is exposed, and toString
 * prints every field.
 */
package com.ralrorix.livestream.client.wxapi;

/**
 * WeChat's user-info reply, parsed with Gson. errcode is set only on an error reply.
 */
public class WXUserInfo {
    private String openid;
    private String nickname;
    private String unionid;
    /**
     * Boxed, so a reply without the key leaves null rather than 0.
     */
    private Integer errcode;
    private String errmsg;

    public Integer getErrcode() {
        return errcode;
    }

    @Override
    public String toString() {
        return "WXUserInfo{" +
                "openid='" + openid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", unionid='" + unionid + '\'' +
                ", errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                '}';
    }
}
