/*
 * Static upload settings: a fixed host and user-agent string, plus access key, secret key and
 * bucket name, which can be reassigned.
 */
package com.ralrorix.livestream.client.qiniu;

public class Conf {
    public static final String UP_HOST = "http://up.qiniu.com";

    public static String ACCESS_KEY = "YOUR_ACCESS_KEY";
    public static String SECRET_KEY = "YOUR_SECRET_KEY";
    public static String BUCKET_NAME = "YOUR_BUCKET_NAME";

    public static final String USER_AGENT = "qiniu android-sdk v6.0.0";
}
