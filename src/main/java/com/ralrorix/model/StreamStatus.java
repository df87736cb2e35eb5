/*
 * Describes the current live stream: the activity and stream it belongs to, its lifecycle state,
 * rates and quality level. StateChangeResponse and BoxStatus carry it, and toJson serialises every
 * instance field with Gson.
 */
package com.ralrorix.model;

import com.google.gson.Gson;

public class StreamStatus {
    public long time;
    public String liveStreamId;
    public String liveActivityId;
    public String liveActivityTitle;
    public int state;//0 idle 1 starting 2 started 3 stopping 4 stoped
    public String streamText;
    /**
     * Rates are kept as strings and start at "0", so a status that has never been updated still
     * reports a value instead of dropping the field from the JSON.
     */
    public String audioFps = "0";
    public String videoFps = "0";
    public String totalAVBitrate = "0";
    public String channelId;
    /**
     * 设置编码大小分级（高清、标清等），
     * 0：标清,
     * 1：高清,
     * 2：超清,
     * 未设置为-1
     */
    public int encodingSizeLevel = -1;

    /**
     * Lists identifiers, state and rates but not time, channelId or encodingSizeLevel; use toJson
     * for the full state.
     */
    @Override
    public String toString() {
        return "StreamStatus{" +
                "liveStreamId='" + liveStreamId + '\'' +
                ", liveActivityId='" + liveActivityId + '\'' +
                ", liveActivityName='" + liveActivityTitle + '\'' +
                ", state=" + state +
                ", streamText='" + streamText + '\'' +
                ", audioFps=" + audioFps +
                ", videoFps=" + videoFps +
                ", totalAVBitrate=" + totalAVBitrate +
                '}';
    }
    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
