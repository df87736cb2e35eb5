/*
 * Holds the auth service's endpoint templates and a version string as static constants. Each
 * endpoint except AUTH_URL has one %s placeholder that must be filled before the string is used as
 * a URL.
 */
package com.telteria.wilddogauth.core;

public class Contants {
    public final static String AUTH_URL = "https://auth.telteria.com";
    //a default url
    public final static String DEFAULT_URL = "testtesttest";
    //CreateNewAccount
    public final static String AUTH_CREATE = "https://auth.telteria.com/v2/%s/auth/signupNewUser";
    //SignWithEmailAndPassword
    public final static String AUTH_VERIFY_PASSWORD = "https://auth.telteria.com/v2/%s/auth/verifyPassword";
    /**
     * Several operations share one endpoint path: the setAccountInfo path serves account updates
     * and both email linking constants, so a change to the path here must be matched in those
     * constants.
     */
    public final static String AUTH_SET_ACCOUNT_INFO = "https://auth.telteria.com/v2/%s/auth/setAccountInfo";
    //SignInWithCredential
    public final static String AUTH_OAUTH = "https://auth.telteria.com/v2/%s/auth/oauth";
    //SignInWithCustomToken
    public final static String AUTH_CUSTOM_TOKEN="https://auth.telteria.com/v2/%s/auth/verifyCustomToken";
    /**
     * AUTH_LINK_AUTH_CREDENTIAL holds the same endpoint as this one, so verifying and linking a
     * credential reach the same path.
     */
    public final static String AUTH_VERIFY_CREDENTIAL = "https://auth.telteria.com/v2/%s/auth/credential";
    //LinkWithCredential
    public final static String AUTH_LINK_AUTH_CREDENTIAL = "https://auth.telteria.com/v2/%s/auth/credential";
    //LinkWithUnAuthEmail
    public final static String AUTH_LINK_UNAUTH_EMAIL_CREDENTIAL = "https://auth.telteria.com/v2/%s/auth/setAccountInfo";
    //LinkWithAuthEmail
    public final static String AUTH_LINK_AUTH_EMAIL_CREDENTIAL = "https://auth.telteria.com/v2/%s/auth/setAccountInfo";
    //UnlinkProvider
    public final static String AUTH_UNLINK_URL = "https://auth.telteria.com/v2/%s/auth/deleteAccount";
    //delete user
    public final static String AUTH_DELETE = "https://auth.telteria.com/v2/%s/auth/deleteAccount";
    /**
     * Unlinking a provider and deleting a user both use the deleteAccount path, as AUTH_UNLINK_URL
     * and AUTH_DELETE show.
     */
    public final static String AUTH_GET_ACCOUNT_INFO = "https://auth.telteria.com/v2/%s/auth/getAccountInfo";
    public final static String AUTH_RESET_PASSWORD = "https://auth.telteria.com/v2/%s/auth/getOobConfirmationCode";
    //get user provider by user email
    public final static String AUTU_GET_PROVIDERS_BY_EMAIL = "https://auth.telteria.com/v2/%s/auth/getProvider";
    /**
     * Plain text value with no placeholder, unlike the endpoint constants above.
     */
    public static final String VERSION = "2.0.0";
}
