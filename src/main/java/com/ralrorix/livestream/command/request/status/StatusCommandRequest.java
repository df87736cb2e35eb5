/*
 * Request that has no payload and asks for device status under the "deviceStatus" cmd name;
 * newRequest is just a shortcut for the constructor.
 */
package com.ralrorix.livestream.command.request.status;

import com.ralrorix.livestream.command.request.CommandRequest;

public class StatusCommandRequest extends CommandRequest {
    public static final String CMD = "deviceStatus";

    public static StatusCommandRequest newRequest() {

        return new StatusCommandRequest();
    }

    public StatusCommandRequest() {
        super(CMD);
    }
}
