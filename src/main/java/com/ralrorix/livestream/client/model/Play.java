/*
 * Value holder for a stream's HTTP and RTMP play endpoints, with a readable toString.
 */
package com.ralrorix.livestream.client.model;

public class Play {
    public String http;
    public String rtmp;

    public Play(String http, String rtmp) {
        this.http = http;
        this.rtmp = rtmp;
    }

    @Override
    public String toString() {
        return "Play{" +
                "http='" + http + '\'' +
                ", rtmp='" + rtmp + '\'' +
                '}';
    }
}
