/*
 * Non-instantiable factory that wraps an access token and open id in a weixinmp credential, with
 * no validation.
 */
package com.telteria.wilddogauth.core.credentialandprovider;

public class WeiXinMPAuthProvider {
    public static final String PROVIDER_ID = "weixinmp";

    private WeiXinMPAuthProvider() {

    }

    public static AuthCredential getCredential(String accessToken, String openId) {
        return new WeiXinMPAuthCredential(accessToken, openId);
    }
}
