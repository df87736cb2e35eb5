/*
 * Replies to the profile command with code 0 and a null message on success, or code -1 and an
 * explanatory message on failure. It adds no fields beyond CommandResponse.
 */
package com.ralrorix.livestream.command.response.stream;

import com.ralrorix.livestream.command.response.CommandResponse;

public class StreamingProfileResponse extends CommandResponse {

    public StreamingProfileResponse(int code, long reqId, String message) {
        super("profile", reqId, code, message);
    }

    public static StreamingProfileResponse succeed(long reqId){
        return new StreamingProfileResponse(0, reqId, null);
    }

    public static StreamingProfileResponse error(long reqId, String message){
        return new StreamingProfileResponse(-1, reqId, message);
    }
}
