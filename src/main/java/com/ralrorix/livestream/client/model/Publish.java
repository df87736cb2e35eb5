/*
 * Holds the RTMP publish host that LiveStream puts into its push and base URLs.
 */
package com.ralrorix.livestream.client.model;

public class Publish {
    public String rtmp;

    @Override
    public String toString() {
        return "Publish{" +
                "rtmp='" + rtmp + '\'' +
                '}';
    }
}
