/*
 * Value holder for a stream's HLS and HTTP playback endpoints, with a readable toString.
 */
package com.ralrorix.livestream.client.model;

public class Playback {
    public String hls;
    public String http;

    public Playback(String hls, String http) {
        this.hls = hls;
        this.http = http;
    }

    @Override
    public String toString() {
        return "Playback{" +
                "hls='" + hls + '\'' +
                ", http='" + http + '\'' +
                '}';
    }
}
