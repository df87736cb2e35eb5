/*
 * Request that carries a network type number and an on or off flag under the "netControl" cmd
 * name.
 */
package com.ralrorix.livestream.command.request.net;

import com.ralrorix.livestream.command.request.CommandRequest;

public class NetControlCommandRequest extends CommandRequest {
    public static final String CMD = "netControl";

    public int netType;
    public boolean isOn;

    public NetControlCommandRequest(int netType, boolean isOn) {
        super(CMD, null);

        this.netType = netType;
        this.isOn = isOn;
    }
}
