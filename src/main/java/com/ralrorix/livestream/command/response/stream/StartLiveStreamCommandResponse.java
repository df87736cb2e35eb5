/*
 * Replies to startLivestream with code 0 for success, -1 for a generic error, or a CommandError
 * value such as 511.
 */
package com.ralrorix.livestream.command.response.stream;

import com.ralrorix.livestream.command.response.CommandResponse;

public class StartLiveStreamCommandResponse extends CommandResponse {
    public StartLiveStreamCommandResponse(long reqId,int code, String message) {
        super("startLivestream",reqId,code, message);
    }
    /**
     * Sets the request id to -1 and stores errorCode as the code. For example, (511, msg) yields
     * reqId -1 and code 511.
     */
    public StartLiveStreamCommandResponse(int errorCode,String message) {
        this(-1, errorCode,message);
    }
    public static StartLiveStreamCommandResponse succeed(long reqId){
        return new StartLiveStreamCommandResponse(reqId, 0,null);
    }
    public static StartLiveStreamCommandResponse error(long reqId,String message){
        return new StartLiveStreamCommandResponse(reqId, -1,message);
    }
}
