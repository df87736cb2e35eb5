/*
 * Event object that wraps one StreamStatus snapshot in a public field for whoever receives it.
 */
package com.ralrorix.livestream.client.event;

import com.ralrorix.model.StreamStatus;

public class StreamStatusChangeEvent {
    public StreamStatus streamStatus;
    public StreamStatusChangeEvent(StreamStatus mStreamStatus) {
        streamStatus = mStreamStatus;
    }
}
