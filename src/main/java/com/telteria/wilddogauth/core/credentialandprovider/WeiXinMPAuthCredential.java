/*
 * Carries an access token and an open id for the weixinmp provider. Only the static converter
 * turns it into a server request.
 */
package com.telteria.wilddogauth.core.credentialandprovider;

import com.telteria.wilddogauth.core.Utilities;
import com.telteria.wilddogauth.core.request.VerifyAssertionRequest;

public class WeiXinMPAuthCredential extends AuthCredential {
    @Override
    public String getProvider() {
        return WeiXinMPAuthProvider.PROVIDER_ID;
    }

    private String accessToken;
    private String openId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    WeiXinMPAuthCredential(String accessToken, String openId) {
        // No check is made, so null or empty values are stored.
        this.accessToken = Utilities.validationStringEmpty(accessToken);
        this.openId = Utilities.validationStringEmpty(openId);
    }

    public static VerifyAssertionRequest toVerifyAssertionRequest(WeiXinMPAuthCredential authCredential) {
        // Throws NullPointerException on a null credential before any getter runs.
        Utilities.validationObjectRefrence(authCredential);
        // Only the access token and provider id go into the request, and openId is left out.
        return new VerifyAssertionRequest((String) null, authCredential.getAccessToken(), authCredential.getProvider(),
                (String) null, (String) null);
    }
}
