/*
 * Unsolicited push of the current stream status. It answers no request, so its request id is 0.
 * The status object is serialised as a nested JSON field.
 */
package com.ralrorix.livestream.command.response.status;

import com.ralrorix.livestream.command.response.CommandResponse;
import com.ralrorix.model.StreamStatus;

public class StateChangeResponse extends CommandResponse {
    public static final String CMD = "stateChange";
    public StreamStatus status = null;

    public StateChangeResponse(StreamStatus s) {
        super(CMD, 0);
        super.reqId = 0;
        this.status = s;
    }
}
