/*
 * Replies to netControl. The static helpers return plain CommandResponse objects with code 0 or
 * -1, while the constructor accepts any code.
 */
package com.ralrorix.livestream.command.response.net;

import com.ralrorix.livestream.command.response.CommandResponse;

public class NetControllCommandResponse extends CommandResponse {
    public NetControllCommandResponse(int code, long reqId, String message) {
        super("netControl",reqId, code, message);
    }
    public static CommandResponse succeed(long reqId){
        return CommandResponse.succeed("netControl", reqId);
    }

    public static CommandResponse error( long reqId, String message){
        return CommandResponse.error("netControl", reqId,message);
    }
}
