/*
 * Base for responses that carry a specific error code and message; it passes all four values
 * straight to CommandResponse.
 */
package com.ralrorix.livestream.command.response.error;

import com.ralrorix.livestream.command.response.CommandResponse;

public class ErrorResponse extends CommandResponse {
    public ErrorResponse(String cmd, long reqId,int error,String message) {
        super(cmd, reqId,error,message);
    }

}
