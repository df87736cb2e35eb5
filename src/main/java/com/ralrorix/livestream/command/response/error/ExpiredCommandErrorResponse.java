/*
 * Error response for an expired command, passing the command, zero, CommandError.EXPIRED and an
 * empty string to ErrorResponse.
 */
package com.ralrorix.livestream.command.response.error;

import com.ralrorix.livestream.command.response.CommandError;

public class ExpiredCommandErrorResponse extends ErrorResponse{
    public ExpiredCommandErrorResponse(String cmd){
        super(cmd, 0, CommandError.EXPIRED, "");
    }
}
