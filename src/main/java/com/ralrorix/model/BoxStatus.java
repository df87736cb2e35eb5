/*
 * Snapshot of the device's stream, battery and network state, which StatusCommandResponse carries
 * as JSON. Fields left null, including the boxed timestamp, are omitted under Gson's default
 * settings.
 */
package com.ralrorix.model;

import com.google.gson.Gson;

public class BoxStatus {
    public Long timestamp;
    public StreamStatus streamStatus;
    public String battery;
    public NetStatus netStatus;

    @Override
    public String toString() {
        return "BoxStatus{" +
                "timestamp=" + timestamp +
                ", streamStatus=" + streamStatus +
                ", battery='" + battery + '\'' +
                ", netStatus=" + netStatus +
                '}';
    }
    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
