/*
 * Builds the reply to a start request made while the stream is already running, copying the
 * command name and request id from that request.
 */
package com.ralrorix.livestream.command.response.error;

import com.ralrorix.livestream.command.request.CommandRequest;
import com.ralrorix.livestream.command.response.CommandError;

public class StreamAlreadyStartedErrorResponse extends ErrorResponse {

    public StreamAlreadyStartedErrorResponse(CommandRequest req) {
        // The message is empty rather than null, so it still appears in the JSON as an empty
        // string.
        super(req.cmd, req.reqId,CommandError.STREAM_ALREADY_STARTED,"");
    }
}
