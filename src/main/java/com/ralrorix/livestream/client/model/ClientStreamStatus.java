/*
 * Copies a StreamStatus field by field into a subclass that adds an stime value, which starts at
 * -1.
 */
package com.ralrorix.livestream.client.model;

import com.ralrorix.model.StreamStatus;

public class ClientStreamStatus extends StreamStatus {
    public long stime = -1;
    /**
     * The copy is shallow, so reference-typed fields end up shared with the source, and a null
     * argument throws NullPointerException.
     */
    public ClientStreamStatus(StreamStatus mStreamStatus) {
        liveStreamId = mStreamStatus.liveStreamId;
        liveActivityId = mStreamStatus.liveActivityId;
        liveActivityTitle = mStreamStatus.liveActivityTitle;
        streamText = mStreamStatus.streamText;
        audioFps=mStreamStatus.audioFps;
        videoFps=mStreamStatus.videoFps;
        state=mStreamStatus.state;
        totalAVBitrate=mStreamStatus.totalAVBitrate;
        encodingSizeLevel=mStreamStatus.encodingSizeLevel;
        time=mStreamStatus.time;
        channelId = mStreamStatus.channelId;
    }
}
