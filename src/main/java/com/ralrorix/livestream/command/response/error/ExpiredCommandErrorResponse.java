package com.ralrorix.livestream.command.response.error;

public class ExpiredCommandErrorResponse extends ErrorResponse{
    public ExpiredCommandErrorResponse(String cmd){
        // Every expired-command error carries code 501 with the given cmd.
        super(cmd, 501);
    }
}
