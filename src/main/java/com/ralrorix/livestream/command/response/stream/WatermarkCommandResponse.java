/*
 * Builds success replies (code 0, null message) and failure replies (code -1 with a message),
 * using the fixed command name set in its constructor. It adds no fields beyond CommandResponse.
 */
package com.ralrorix.livestream.command.response.stream;

import com.ralrorix.livestream.command.response.CommandResponse;

public class WatermarkCommandResponse extends CommandResponse {
    public WatermarkCommandResponse(int code, long reqId, String message) {
        super("profile", reqId, code, message);
    }

    public static WatermarkCommandResponse succeed(long reqId){
        return new WatermarkCommandResponse(0, reqId, null);
    }

    public static WatermarkCommandResponse error(long reqId, String message){
        return new WatermarkCommandResponse(-1, reqId, message);
    }
}
