/*
 * Replies to stopLivestream. succeed returns this subclass with code 0 and no message. error
 * returns a plain CommandResponse with code -1, which serialises to the same fields.
 */
package com.ralrorix.livestream.command.response.stream;

import com.ralrorix.livestream.command.response.CommandResponse;

public class StopLivestreamCommandResponse extends CommandResponse {
    public StopLivestreamCommandResponse(int code, long reqId, String message) {
        super("stopLivestream",reqId, code, message);
    }
    public static StopLivestreamCommandResponse succeed(long reqId){
        return new StopLivestreamCommandResponse(0, reqId,null);
    }
    public static CommandResponse error(long reqId, String message){
        return new CommandResponse("stopLivestream",reqId, -1, message);
    }
}
