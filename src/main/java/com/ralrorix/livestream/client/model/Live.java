/*
 * Holds a stream's live endpoints by protocol, plus a snapshot host. LiveStream.getPlayUrl reads
 * only rtmp, through getRtmp, and yields null when rtmp is null.
 */
package com.ralrorix.livestream.client.model;

public class Live {
    public String hdl;
    public String hls;
    public String http;
    public String rtmp;
    public String snapshot;

    public String getRtmp() {
        return rtmp;
    }

    public Live(String hdl, String hls, String http, String rtmp, String snapshot) {
        this.hdl = hdl;
        this.hls = hls;
        this.http = http;
        this.rtmp = rtmp;
        this.snapshot = snapshot;
    }

    @Override
    public String toString() {
        return "Live{" +
                "hdl='" + hdl + '\'' +
                ", hls='" + hls + '\'' +
                ", http='" + http + '\'' +
                ", rtmp='" + rtmp + '\'' +
                ", snapshot='" + snapshot + '\'' +
                '}';
    }
}
