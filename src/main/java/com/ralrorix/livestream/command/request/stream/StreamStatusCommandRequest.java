/*
 * Request with no payload that asks for the stream's status under the "streamStatus" cmd name.
 */
package com.ralrorix.livestream.command.request.stream;

import com.ralrorix.livestream.command.request.CommandRequest;

public class StreamStatusCommandRequest extends CommandRequest {
    public static final String CMD = "streamStatus";

    public StreamStatusCommandRequest() {
        super(CMD, null);
    }
}
