/*
 * Replies to connectWifi. The static helpers return plain CommandResponse objects with code 0 or
 * -1, while the constructor accepts any code.
 */
package com.ralrorix.livestream.command.response.wifi;

import com.ralrorix.livestream.command.response.CommandResponse;

public class ConnectWifiCommandResponse extends CommandResponse {
    public ConnectWifiCommandResponse(int code, long reqId, String message) {
        super("connectWifi",reqId, code, message);
    }
    public static CommandResponse succeed(long reqId){
        return CommandResponse.succeed("connectWifi", reqId);
    }

    public static CommandResponse error( long reqId, String message){
        return CommandResponse.error("connectWifi", reqId,message);
    }
}
