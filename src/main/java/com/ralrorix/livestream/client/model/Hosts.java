/*
 * Groups the publish, live, playback and play endpoint records of a stream. LiveStream reads live
 * and publish from it to build RTMP URLs.
 */
package com.ralrorix.livestream.client.model;

public class Hosts {
    public Publish publish;
    public Live live;
    public Playback playback;
    public Play play;

    public Live getLive() {
        return live;
    }

    @Override
    public String toString() {
        return "Hosts{" +
                "publish=" + publish +
                ", live=" + live +
                ", playback=" + playback +
                ", play=" + play +
                '}';
    }
}
