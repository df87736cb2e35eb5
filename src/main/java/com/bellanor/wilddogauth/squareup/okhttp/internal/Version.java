/*
 * Supplies a fixed user-agent string; the private constructor blocks instantiation.
 */
package com.bellanor.wilddogauth.squareup.okhttp.internal;

public final class Version {
    public static String userAgent() {
        return "okhttp/2.4.0";
    }

    private Version() {
    }
}
