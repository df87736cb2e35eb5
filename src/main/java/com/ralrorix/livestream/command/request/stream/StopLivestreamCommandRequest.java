/*
 * Request with no payload that stops the livestream under the "stopLivestream" cmd name.
 */
package com.ralrorix.livestream.command.request.stream;

import com.ralrorix.livestream.command.request.CommandRequest;

public class StopLivestreamCommandRequest extends CommandRequest {
    public static final String CMD = "stopLivestream";

    public StopLivestreamCommandRequest() {
        super(CMD, null);
    }
}
